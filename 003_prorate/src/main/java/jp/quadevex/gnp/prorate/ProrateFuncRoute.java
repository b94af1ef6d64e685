/*
 * Evaluates the two-argument Route function, which yields a routing code string for a pair of
 * place codes. Each argument is copied, evaluated, cut down to its first value if it is a
 * multi-value, and must be a string. The current fare component's sectors are scanned for one that
 * joins the two places in either direction, and a non-empty via routing stored on it is returned
 * as is. Otherwise the code comes from the first three characters of both area names: "AT", "PA"
 * or "ZZ". It is written back to the matched sector, if any, and returned.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateSector;

/**
 ルールファンクションRoute
 **/
class ProrateFuncRoute extends ProrateFunc
{
  ProrateFuncRoute( List in_args )
  {
    super( in_args );
  }

  public ProrateRuleObject eval( ProrateRuntime runtime ) throws Exception
  {
    //前処理
	
    if ( !checkArgnum( 2, "Route", runtime ) ) return null;
    // The argument is replaced in args by its copy before evaluation, so the evaluated state lives
    // on the copy held in this function's own list.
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

    // Only the first value of a multi-value result is used; for a list of two place codes, only
    // the first is looked up.
    if ( car.isMultival() ) car = ( (ProrateRuleObject)( (ProrateRuleMultival)car ).getValues().get( 0 ) ).copy( runtime );
    if ( !car.isString() )
    {
      error( ProrateAudit.ERR_ILLARG, "Route:1", runtime );
      return null;
    }

    if ( cdr.isMultival() ) cdr = ( (ProrateRuleObject)( (ProrateRuleMultival)cdr ).getValues().get( 0 ) ).copy( runtime );
    if ( !cdr.isString() )
    {
      error( ProrateAudit.ERR_ILLARG, "Route:2", runtime );
      return null;
    }
    ProrateSector sector = null;
    String carPlace = ((ProrateRuleString)car).getValue();
    String cdrPlace = ((ProrateRuleString)cdr).getValue();
    // Each miss resets sector to null, so after the loop it is either the first matching sector or
    // null. Direction is ignored: places NRT and LAX match a sector stored as LAX-NRT.
    for (int i = 0; i < runtime.fcomp.getSectors().length; i++) {
		sector = runtime.fcomp.getSectors()[i];
		if ((sector.getDepCode().equals(carPlace)
			 && sector.getDestCode().equals(cdrPlace))
			|| (sector.getDepCode().equals(cdrPlace)
				&& sector.getDestCode().equals(carPlace))) {
		  // A non-empty stored routing wins over the area test; an empty one falls through to
		  // derive a code.
		  if (!sector.getViaRouting().equals("")) {
		    setEvaluatedObject( new ProrateRuleString( sector.getViaRouting() ) );
		    return evaluatedObject;
		  }
		  break;
		} else sector = null;
	}
    String carArea = getAreaName(runtime, carPlace);
    String cdrArea = getAreaName(runtime, cdrPlace);
    final int AREA_SZ = 3;
    // && binds tighter than ||, so each half is one ordered pair. TC1/TC2 in either order gives
    // "AT", TC1/TC3 in either order gives "PA", and every other pair gives "ZZ", including TC2/TC3
    // and two places in the same area.
    if (carArea.substring(0, AREA_SZ).equals("TC1")
	    && cdrArea.substring(0, AREA_SZ).equals("TC2") 
	    || carArea.substring(0, AREA_SZ).equals("TC2")
	    && cdrArea.substring(0, AREA_SZ).equals("TC1")) {
	  // Storing the derived code on the sector makes a later Route call for the same pair return
	  // it from the stored-routing check.
	  if (sector != null) sector.setViaRouting("AT");
      setEvaluatedObject( new ProrateRuleString( "AT" ) );
      return evaluatedObject;
    } else if (carArea.substring(0, AREA_SZ).equals("TC1")
    	       && cdrArea.substring(0, AREA_SZ).equals("TC3")
    	       || carArea.substring(0, AREA_SZ).equals("TC3")
    	       && cdrArea.substring(0, AREA_SZ).equals("TC1")) { 
      if (sector != null) sector.setViaRouting("PA");
      setEvaluatedObject(new ProrateRuleString("PA"));
      return evaluatedObject;
    } else {
      if (sector != null) sector.setViaRouting("ZZ");
      setEvaluatedObject(new ProrateRuleString("ZZ"));
      return evaluatedObject;
    }
  }

  /**
   * Returns itself when already a copy; otherwise returns a new instance built over a new list of
   * the same argument objects and marked as a copy.
   */
  public ProrateRuleObject copy( ProrateRuntime runtime )
  {
    if ( isCopied ) return this;
    ProrateRuleObject pobj = new ProrateFuncRoute( new Vector<ProrateRuleObject>( args ) );
    pobj.isCopied = true;
    return pobj;
  }

  public void dump()
  {
    System.out.print( "Route(" );
    super.dump();
  }

  public String operatorString()
  {
    return "Route";
  }
}
