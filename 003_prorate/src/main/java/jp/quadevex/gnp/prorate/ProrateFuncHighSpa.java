package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

/**
 High_spa(): the SPA amount set by the rule applies only when it is not below the normal prorate
 value; otherwise the sector is prorated normally. It sets PRT_HIGHSPA (0x10000000) in place of
 the other three SPA conditions; the fare component decides once the normal values are known.
 Without an SPA amount the condition is dropped there.
 **/
class ProrateFuncHighSpa extends ProrateFunc
{
  ProrateFuncHighSpa( List in_args )
  {
    super( in_args );
  }

  public ProrateRuleObject eval( ProrateRuntime runtime )
  {
    if ( !checkArgnum( 0, operatorString(), runtime ) ) return null;

    runtime.sector.setProrationType( ( runtime.sector.getProrationType() & ~0xf0000000 ) | spaFlag() );
    setEvaluatedObject( new ProrateRuleBool( true ) );
    return this;
  }

  int spaFlag()
  {
    return ProrateAudit.PRT_HIGHSPA;
  }

  public ProrateRuleObject copy( ProrateRuntime runtime )
  {
    if ( isCopied ) return this;
    ProrateRuleObject pobj = new ProrateFuncHighSpa( new Vector<ProrateRuleObject>( args ) );
    pobj.isCopied = true;
    return pobj;
  }

  public void dump()
  {
    System.out.print( "High_spa(" );
    super.dump();
  }

  public String operatorString()
  {
    return "High_spa";
  }
}
