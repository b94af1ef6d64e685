/*
 * Applies the sector's real fare. The current sector's SPA or APDP NUC amount is set to its
 * discount rate times its srpNuc, and its proration type flags are rewritten. In SPA mode the
 * amount goes to spaNuc; otherwise it goes to apdpNuc.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

/**
 リアル運賃を適用..現在のsectorにsector.srpNucの値を設定して、さらに後続処理を禁止する。
 つまり、ActionsをストップしてRLエントリに戻る。

 （今のところ、別のリアル運賃を適用しとか、１０％値引きして、はないと思うけれども、
 そういうのが出てくるならsum.rpから＋−処理を呼び出して、そのあとでここを呼び出すことになるだろう。）
 **/
class ProrateFuncSrp extends ProrateFunc
{
  ProrateFuncSrp( List in_args )
  {
    super( in_args );
  }

  public ProrateRuleObject eval( ProrateRuntime runtime )
  {
    //前処理
    if ( !checkArgnum( 0, "Srp", runtime ) ) return null;

    //演算処理
    if ( runtime.isSPA )
    {
      runtime.sector.setSpaNuc( runtime.sector.getSpaDiscountRate() * runtime.sector.getSrpNuc() );
      // All bits except SPASET and APDPSET are cleared, then SPA and FIXSRP are added. For
      // example, a sector holding SPASET and APDP ends with SPASET, SPA and FIXSRP.
      runtime.sector.setProrationType(
        ( runtime.sector.getProrationType() & ( ProrateAudit.PRT_SPASET | ProrateAudit.PRT_APDPSET ) ) |
        ProrateAudit.PRT_SPA |
        ProrateAudit.PRT_FIXSRP
      );
    }
    else
    {
      // Example: discount rate 0.9 and srpNuc 200 give an APDP NUC of 180.
      runtime.sector.setApdpNuc( runtime.sector.getApdpDiscountRate() * runtime.sector.getSrpNuc() );

      //keep prorateby if any
      runtime.sector.setProrationType( ( ( runtime.sector.getProrationType() & ProrateAudit.PRT_SPA ) != 0 ) ?

                                       ( runtime.sector.getProrationType() | ProrateAudit.PRT_PRVS ) :
                                       ProrateAudit.PRT_APDP | ProrateAudit.PRT_FIXSRP | ProrateAudit.PRT_PRVS

                                     );
    }
    setEvaluatedObject( new ProrateRuleBool( true ) );
    // Returns the function itself; the true result is only in evaluatedObject.
    return this;
  }

  public ProrateRuleObject copy( ProrateRuntime runtime )
  {
    if ( isCopied ) return this;
    ProrateRuleObject pobj = new ProrateFuncSrp( new Vector<ProrateRuleObject>( args ) );
    pobj.isCopied = true;
    return pobj;
  }

  public void dump()
  {
    System.out.print( "Srp(" );
    super.dump();
  }

  public String operatorString()
  {
    return "Srp";
  }
}
