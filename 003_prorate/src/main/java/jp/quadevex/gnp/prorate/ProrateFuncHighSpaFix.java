package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

/**
 High_spa_fix(value): the SPA amount set by the rule is raised to the value when it is below it.
 The value is a number (NUC) or an amount, converted like Srp_fix's. It is kept in the sector's
 fixValue with PRT_HIGHSPAFIX (0x40000000) in place of the other three SPA conditions; the fare
 component applies it.
 **/
class ProrateFuncHighSpaFix extends ProrateFunc
{
  ProrateFuncHighSpaFix( List in_args )
  {
    super( in_args );
  }

  public ProrateRuleObject eval( ProrateRuntime runtime )
  {
    if ( !checkArgnum( 1, operatorString(), runtime ) ) return null;

    args.set( 0, ( (ProrateRuleObject)args.get( 0 ) ).copy( runtime ) );
    // Not evaluated: an amount evaluated as a statement would set the SPA amount itself.
    ProrateRuleObject valueObj = (ProrateRuleObject)args.get( 0 );
    if ( !valueObj.isNumber() && !valueObj.isAmount() )
    {
      error( ProrateAudit.ERR_ILLARG, operatorString() + ":1", runtime );
      return null;
    }

    double fixValue = 0d;
    if ( valueObj.isAmount() )
    {
      // Rate lookup as in Srp_fix: the invoice month's mean rate, then its 5-day rate, then the
      // audit's rate.
      ProrateDatabase db = runtime.getAuditImpl().database;
      String currency = ( (ProrateRuleAmount)valueObj ).getCurrency();
      double day5Rate = db.getMeanRate( currency, runtime.audit.getInvoiceMonth() );
      if ( day5Rate <= 0.0d )
      {
        day5Rate = db.get5dayRate( currency, runtime.audit.getInvoiceMonth() );
        if ( day5Rate < 0d )
        {
          if ( runtime.audit.getDay5Rate() > 0 )
            day5Rate = runtime.audit.getDay5Rate();
          else if ( db.getResult() > 1 )
          {
            DBError( runtime, "get5dayRate", currency, runtime.audit.getInvoiceMonth() );
            return null;
          }
          else
          {
            error( ProrateAudit.ASK_5DAYSPA, currency + ":" + runtime.audit.getInvoiceMonth(), runtime );
            return null;
          }
        }
      }
      fixValue = ( (ProrateRuleAmount)valueObj ).getValue() / day5Rate;
    }
    else fixValue = ( (ProrateRuleNumber)valueObj ).getValue();

    runtime.sector.setFixValue( fixValue );
    runtime.sector.setProrationType( ( runtime.sector.getProrationType() & ~0xf0000000 ) | spaFlag() );
    setEvaluatedObject( new ProrateRuleBool( true ) );
    return this;
  }

  int spaFlag()
  {
    return ProrateAudit.PRT_HIGHSPAFIX;
  }

  public ProrateRuleObject copy( ProrateRuntime runtime )
  {
    if ( isCopied ) return this;
    ProrateRuleObject pobj = new ProrateFuncHighSpaFix( new Vector<ProrateRuleObject>( args ) );
    pobj.isCopied = true;
    return pobj;
  }

  public void dump()
  {
    System.out.print( "High_spa_fix(" );
    super.dump();
  }

  public String operatorString()
  {
    return "High_spa_fix";
  }
}
