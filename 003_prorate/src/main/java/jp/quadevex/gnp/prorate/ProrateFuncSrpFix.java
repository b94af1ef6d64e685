/*
 * Applies a fixed fare, given as a plain number in NUC or as an amount with a currency, to the
 * current sector. An amount is first converted to NUC with the invoice month's rate. The fixed
 * value is then shared across the fare component's sectors in proportion to their prorate factors.
 * The current sector's share times its discount rate becomes its SPA or APDP NUC amount, and the
 * proration flags are updated.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

/**
 固定されたリアル運賃を適用..現在のsectorにsector.srpNucの値を設定して、さらに後続処理を禁止する。
 つまり、ActionsをストップしてRLエントリに戻る。

 （今のところ、別のリアル運賃を適用しとか、１０％値引きして、はないと思うけれども、
 そういうのが出てくるならsum.rpから＋−処理を呼び出して、そのあとでここを呼び出すことになるだろう。）
 **/
class ProrateFuncSrpFix extends ProrateFunc
{
  ProrateFuncSrpFix( List in_args )
  {
    super( in_args );
  }

  public ProrateRuleObject eval( ProrateRuntime runtime )
  {
    //前処理
    if ( !checkArgnum( 1, "Srp_fix", runtime ) ) return null;

    //演算処理
    args.set( 0, ( (ProrateRuleObject)args.get( 0 ) ).copy( runtime ) );
    // The argument is copied but not evaluated, so it must itself be a number or an amount
    // literal.
    ProrateRuleObject valueObj = (ProrateRuleObject)args.get( 0 );
    if ( valueObj == null )
    {
      setErrorObject();
      return null;
    }

    if ( !valueObj.isNumber() && !valueObj.isAmount() )
    {
      error( ProrateAudit.ERR_ILLARG, "Srp_fix:1", runtime );
      return null;
    }

    double fixValue = 0d;
    //金額対応
    if ( valueObj.isAmount() )
    {
      double day5Rate = 0d;
      ProrateDatabase db = runtime.getAuditImpl().database;
      String currency = ( (ProrateRuleAmount)valueObj ).getCurrency();
      //Get Mean Rate of current month.
      day5Rate = db.getMeanRate( currency, runtime.audit.getInvoiceMonth() );
      // Rate fallback: the month's mean rate is used when positive, otherwise the five-day rate. A
      // negative five-day rate means no rate exists.
      if ( day5Rate <= 0.0d )
      { 
        //Get month 5 day rate.
        day5Rate = db.get5dayRate( currency, runtime.audit.getInvoiceMonth() );
        if ( day5Rate < 0d ) //レートがそもそも存在しない
        {
          // In that case a positive day-5 rate given on the audit is used. Failing that, a
          // database result above 1 is reported as a database error, and any other result raises
          // ASK_5DAYSPA with "currency:month".
          if ( runtime.audit.getDay5Rate() > 0 ) //パラメータに指定がある場合はそれを優先
            day5Rate = runtime.audit.getDay5Rate();
          //DBエラー
          else if ( db.getResult() > 1 )
          {
            DBError( runtime, "get5dayRate", currency, runtime.audit.getInvoiceMonth() );
            return null;
          }
          else
          {
            StringBuffer errorMessage = new StringBuffer( currency );
            errorMessage.append( ":" );
            errorMessage.append( runtime.audit.getInvoiceMonth() );
            error( ProrateAudit.ASK_5DAYSPA, errorMessage.toString(), runtime );
            return null;
          }
        }
      }
      // Example: an amount of 1000 at a rate of 125 gives 8 NUC.
      fixValue = ( (ProrateRuleAmount)valueObj ).getValue() / day5Rate;
    }
    else fixValue = ( (ProrateRuleNumber)valueObj ).getValue();
    double srpValue = 0;
    double totalProrateFactor = 0;
    for ( int i = 0; i < runtime.fcomp.getSectors().length; i++ )
    {
      totalProrateFactor += runtime.fcomp.getSectors()[ i ].getProrateFactor();
    }
    // Example: a fixed value of 300 over sectors with factors 1 and 2 (total 3) gives 200 to the
    // factor-2 sector.
    srpValue = fixValue * runtime.sector.getProrateFactor() / totalProrateFactor;
    if ( runtime.isSPA )
    {
      runtime.sector.setSpaNuc( runtime.sector.getSpaDiscountRate() * srpValue );
      // Same flag handling as Srp, except that PRT_FIXSRP is not added.
      runtime.sector.setProrationType(
        ( runtime.sector.getProrationType() & ( ProrateAudit.PRT_SPASET | ProrateAudit.PRT_APDPSET ) ) |
        ProrateAudit.PRT_SPA );
    }
    else
    {
      runtime.sector.setApdpNuc( runtime.sector.getApdpDiscountRate() * srpValue );
      // With SPA already set, every bit is kept and PRVS is added; otherwise the type becomes APDP
      // and PRVS only.
      runtime.sector.setProrationType( ( ( runtime.sector.getProrationType() & ProrateAudit.PRT_SPA ) != 0 ) ?
                                       ( runtime.sector.getProrationType() | ProrateAudit.PRT_PRVS ) :
                                       ProrateAudit.PRT_APDP | ProrateAudit.PRT_PRVS );
    }
    setEvaluatedObject( new ProrateRuleBool( true ) );
    // Returns the function itself; the true result is only in evaluatedObject.
    return this;
  }

  public ProrateRuleObject copy( ProrateRuntime runtime )
  {
    if ( isCopied ) return this;
    ProrateRuleObject pobj = new ProrateFuncSrpFix( new Vector<ProrateRuleObject>( args ) );
    pobj.isCopied = true;
    return pobj;
  }

  public void dump()
  {
    System.out.print( "SrpFix(" );
    super.dump();
  }

  public String operatorString()
  {
    return "SrpFix";
  }
}
