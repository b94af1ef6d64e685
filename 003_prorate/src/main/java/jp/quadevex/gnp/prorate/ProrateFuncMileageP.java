/*
 * Mileage_p rule function: eval accepts no arguments and yields a boolean from the component kind
 * of runtime.sector, and copy gives each use its own instance whose argument list is a fresh
 * Vector.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

class ProrateFuncMileageP extends ProrateFunc
{
  ProrateFuncMileageP( List in_args )
  {
    super( in_args );
  }

  /**
   * Takes no arguments. True only when the current sector's component kind is 1 (mileage).
   */
  public ProrateRuleObject eval( ProrateRuntime runtime )
  {
    //前処理
    if ( !checkArgnum( 0, "Mileage_p", runtime ) ) return null;

    //演算処理
    ProrateRuleObject ret = new ProrateRuleBool( runtime.sector.getComponentKind() == ProrateAudit.FCT_MILEAGE );
    setEvaluatedObject( ret );
    return ret;
  }

  public ProrateRuleObject copy( ProrateRuntime runtime )
  {
    // A node already marked as a copy is returned as it is, so copying a copy never makes another
    // one.
    if ( isCopied ) return this;
    ProrateRuleObject pobj = new ProrateFuncMileageP( new Vector<ProrateRuleObject>( args ) );
    pobj.isCopied = true;
    return pobj;
  }

  public void dump()
  {
    System.out.print( "Mileage_p(" );
    super.dump();
  }

  public String operatorString()
  {
    return "Mileage_p";
  }
}
