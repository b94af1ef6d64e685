/*
 * Evaluates the argument-less Sia predicate, which applies a domestic special rule only while an
 * SPA rule is running. The database is asked whether the current sector's carrier, flight number
 * and flight date qualify. If they do, a nested SPA rule for carrier ZZ and the audit's airway id
 * runs with skipToActions off. The result is true, and PRT_SIA is added to the proration type,
 * only when the sector carries PRT_SPA afterwards. Outside SPA, or for a flight that does not
 * qualify, the result is false.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateSector;

/**
 ルールファンクションSia(SPAのみ) ＝国内線特則
 **/
class ProrateFuncSia extends ProrateFunc{
  /**
   * Carrier code under which the domestic rule set is read from the rulebase.
   */
  static public final String SIA_CARRIER = "ZZ"; //国内線特則ルールを定義しているキャリア
  ProrateFuncSia( List in_args )
  {
    super( in_args );
  }
  
  public ProrateRuleObject eval( ProrateRuntime runtime ) throws Exception{
    //前処理
    if ( !checkArgnum( 0, "Sia", runtime ) ) return null;
    if ( runtime.isSPA ) {
      //Siaチェック
      ProrateDatabase db = runtime.getAuditImpl().database;
      ProrateSector sector = runtime.sector;
      if ( !db.checkSia( sector.getCarrier(), sector.getFlightNo(), sector.getFlightDate() ) )
      {
        setEvaluatedObject( new ProrateRuleBool( false ) );
        return evaluatedObject;
      }
    
      ProrateFuncRule siaRule = new ProrateFuncRule( true, SIA_CARRIER, runtime.audit.getAirwayId() );
      // Makes the rulebase read receive false instead of the default true.
      siaRule.setSkipToActions( false );

      ProrateRuleObject pobj = siaRule.eval( runtime );
      // A null result from the nested rule (depth, loop or argument error) is passed up as null,
      // and an error object is returned as is.
      if ( pobj == null ) return null;
      if ( pobj.isError() ) return pobj;
      
      // PRT_SIA is added on top of the existing flags only when the nested rule left PRT_SPA set.
      if ( ( sector.getProrationType() & ProrateAudit.PRT_SPA ) != 0 )
      {
        sector.setProrationType( sector.getProrationType() | ProrateAudit.PRT_SIA );
        setEvaluatedObject( new ProrateRuleBool( true ) );
        return evaluatedObject;
      } else {
    	setEvaluatedObject( new ProrateRuleBool( false ) );
        return evaluatedObject;
      }
    } else {
        setEvaluatedObject( new ProrateRuleBool( false ) );
        return evaluatedObject;
    }
  }

  public ProrateRuleObject copy( ProrateRuntime runtime )
  {
    if ( isCopied ) return this;
    ProrateRuleObject pobj = new ProrateFuncSia( new Vector<ProrateRuleObject>( args ) );
    pobj.isCopied = true;
    return pobj;
  }

  public void dump()
  {
    System.out.print( "Sia(" );
    super.dump();
  }

  public String operatorString()
  {
    return "Sia";
  }
}
