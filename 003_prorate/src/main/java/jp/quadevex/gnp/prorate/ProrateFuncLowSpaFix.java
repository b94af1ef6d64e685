package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

/**
 Low_spa_fix(value): the SPA amount set by the rule is lowered to the value when it is above it.
 It sets PRT_LOWSPAFIX (0x80000000) with the sector's fixValue.
 **/
class ProrateFuncLowSpaFix extends ProrateFuncHighSpaFix
{
  ProrateFuncLowSpaFix( List in_args )
  {
    super( in_args );
  }

  int spaFlag()
  {
    return ProrateAudit.PRT_LOWSPAFIX;
  }

  public ProrateRuleObject copy( ProrateRuntime runtime )
  {
    if ( isCopied ) return this;
    ProrateRuleObject pobj = new ProrateFuncLowSpaFix( new Vector<ProrateRuleObject>( args ) );
    pobj.isCopied = true;
    return pobj;
  }

  public void dump()
  {
    System.out.print( "Low_spa_fix(" );
    super.dump();
  }

  public String operatorString()
  {
    return "Low_spa_fix";
  }
}
