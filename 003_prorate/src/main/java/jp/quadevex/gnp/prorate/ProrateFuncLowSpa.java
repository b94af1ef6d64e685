package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

/**
 Low_spa(): the SPA amount set by the rule applies only when it is not above the normal prorate
 value. It sets PRT_LOWSPA (0x20000000).
 **/
class ProrateFuncLowSpa extends ProrateFuncHighSpa
{
  ProrateFuncLowSpa( List in_args )
  {
    super( in_args );
  }

  int spaFlag()
  {
    return ProrateAudit.PRT_LOWSPA;
  }

  public ProrateRuleObject copy( ProrateRuntime runtime )
  {
    if ( isCopied ) return this;
    ProrateRuleObject pobj = new ProrateFuncLowSpa( new Vector<ProrateRuleObject>( args ) );
    pobj.isCopied = true;
    return pobj;
  }

  public void dump()
  {
    System.out.print( "Low_spa(" );
    super.dump();
  }

  public String operatorString()
  {
    return "Low_spa";
  }
}
