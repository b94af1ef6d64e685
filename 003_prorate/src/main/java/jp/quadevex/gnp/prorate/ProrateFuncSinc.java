/*
 * Evaluates the binary inclusion operator. Each argument is copied and evaluated in order, and a
 * null from either produces an error object and a null return. The result is a boolean taken from
 * the first value's include test against the second.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

/**
 包含演算子 is included (>= )
 **/
class ProrateFuncSinc extends ProrateFuncMidop
{
  ProrateFuncSinc( List in_args )
  {
    super( in_args );
  }

  public ProrateRuleObject eval( ProrateRuntime runtime ) throws Exception
  {
    //前処理
    if ( !checkArgnum( 2, ">=", runtime ) ) return null;

    //演算処理
    args.set( 0, ( (ProrateRuleObject)args.get( 0 ) ).copy( runtime ) );
    ProrateRuleObject car = ( (ProrateRuleObject)args.get( 0 ) ).eval( runtime );
    if ( car == null )
    {
      setErrorObject();
      return null;
    }

    args.set( 1, ( (ProrateRuleObject)args.get( 1 ) ).copy( runtime ) );
    ProrateRuleObject cdr = ( (ProrateRuleObject)args.get( 1 ) ).eval( runtime );
    if ( cdr == null )
    {
      setErrorObject();
      return null;
    }

    // The meaning of inclusion is defined by the value class of the first argument, not here.
    setEvaluatedObject( new ProrateRuleBool( car.include( cdr ) ) );
    return evaluatedObject;
  }

  public ProrateRuleObject copy( ProrateRuntime runtime )
  {
    if ( isCopied ) return this;
    ProrateRuleObject pobj = new ProrateFuncSinc( new Vector<ProrateRuleObject>( args ) );
    pobj.isCopied = true;
    return pobj;
  }


  /**
   * The dump text "<=(" differs from the " >= " that operatorString returns for the same operator.
   */
  public void dump()
  {
    System.out.print( "<=(" );
    super.dump();
  }

  String operatorString()
  {
    return " >= ";
  }
}
