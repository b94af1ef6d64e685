package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

/**
 * Uncertain(): marks the amount the rule set as uncertain, PRT_USPA (0x100000) under SPA and
 * PRT_UAPDP (0x200000) under APDP. Srp and the amounts clear the mark, so it comes after them.
 */
class ProrateFuncUncertain extends ProrateFunc
{
  ProrateFuncUncertain( List in_args )
  {
    super( in_args );
  }

  public ProrateRuleObject eval( ProrateRuntime runtime )
  {
    if ( !checkArgnum( 0, "Uncertain", runtime ) ) return null;

    runtime.sector.setProrationType( runtime.sector.getProrationType() |
                                     ( runtime.isSPA ? ProrateAudit.PRT_USPA : ProrateAudit.PRT_UAPDP ) );
    setEvaluatedObject( new ProrateRuleBool( true ) );
    return this;
  }

  public ProrateRuleObject copy( ProrateRuntime runtime )
  {
    if ( isCopied ) return this;
    ProrateRuleObject pobj = new ProrateFuncUncertain( new Vector<ProrateRuleObject>( args ) );
    pobj.isCopied = true;
    return pobj;
  }

  public void dump()
  {
    System.out.print( "Uncertain(" );
    super.dump();
  }

  public String operatorString()
  {
    return "Uncertain";
  }
}
