/*
 * Evaluates the argument-less Sidetrip_p predicate, which is true when the runtime's current
 * sector has the component kind FCT_SIDETRIP. The boolean is stored as the evaluated object and
 * returned. copy returns itself once it is a copy; otherwise it builds a fresh instance over a new
 * list of the same arguments.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

class ProrateFuncSidetripP extends ProrateFunc
{
  ProrateFuncSidetripP( List in_args )
  {
    super( in_args );
  }

  public ProrateRuleObject eval( ProrateRuntime runtime )
  {
    //前処理
    if ( !checkArgnum( 0, "Sidetrip_p", runtime ) ) return null;

    //演算処理
    ProrateRuleObject ret = new ProrateRuleBool( runtime.sector.getComponentKind() == ProrateAudit.FCT_SIDETRIP );
    setEvaluatedObject( ret );
    return ret;
  }

  public ProrateRuleObject copy( ProrateRuntime runtime )
  {
    if ( isCopied ) return this;
    ProrateRuleObject pobj = new ProrateFuncSidetripP( new Vector<ProrateRuleObject>( args ) );
    pobj.isCopied = true;
    return pobj;
  }

  public void dump()
  {
    System.out.print( "Sidetrip_p(" );
    super.dump();
  }

  public String operatorString()
  {
    return "Sidetrip_p";
  }
}
