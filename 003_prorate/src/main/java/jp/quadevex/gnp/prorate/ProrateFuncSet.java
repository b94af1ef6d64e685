/*
 * Evaluates the two-argument SET function. The first argument is copied but not evaluated, so it
 * stays a target. The second argument is evaluated, and its value is handed to the target's set
 * method, whose result is returned.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

/**
 唯一の未定義RULEファンクションSet
 **/
class ProrateFuncSet extends ProrateFunc
{
  ProrateFuncSet( List in_args )
  {
    super( in_args );
  }

  public ProrateRuleObject eval( ProrateRuntime runtime ) throws Exception
  {
    //前処理
    evaluatedObject = this;
    if ( !checkArgnum( 2, "Set", runtime ) ) return null;

    //演算処理
    args.set( 0, ( (ProrateRuleObject)args.get( 0 ) ).copy( runtime ) );
    ProrateRuleObject car = (ProrateRuleObject)args.get( 0 );

    args.set( 1, ( (ProrateRuleObject)args.get( 1 ) ).copy( runtime ) );
    // A null value aborts with an error object before the target is touched.
    ProrateRuleObject cdr = ( (ProrateRuleObject)args.get( 1 ) ).eval( runtime );
    if ( cdr == null )
    {
      setErrorObject();
      return null;
    }

    // The result of set is returned without being stored as this function's evaluated object.
    return car.set( cdr, runtime );
  }

  public ProrateRuleObject copy( ProrateRuntime runtime )
  {
    if ( isCopied ) return this;
    ProrateRuleObject pobj = new ProrateFuncSet( new Vector<ProrateRuleObject>( args ) );
    pobj.isCopied = true;
    return pobj;
  }

  public void dump()
  {
    System.out.print( "SET(" );
    super.dump();
  }

  public String operatorString()
  {
    return "SET";
  }
}
