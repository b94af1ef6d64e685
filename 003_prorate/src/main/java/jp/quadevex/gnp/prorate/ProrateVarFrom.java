/*
 * Evaluates $FROM to the departure point of runtime.sector, using the same city-and-airport form
 * as the other location variables.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

class ProrateVarFrom extends ProrateVarSector{
	public ProrateRuleObject eval(ProrateRuntime runtime){
		ProrateRuleObject ret = null;
		// Both codes must be non-empty and different to form the two-element multi-value; for
		// example, city TYO and airport HND give [TYO, HND]. Otherwise only the city code is
		// returned.
		if (!runtime.sector.getDepCode().equals(runtime.sector.getDepAirport()) &&
			!runtime.sector.getDepCode().equals("") &&
			!runtime.sector.getDepAirport().equals("")){
			List values = new Vector();
			ProrateRuleObject city = new ProrateRuleString(runtime.sector.getDepCode());
			values.add(city);
			ProrateRuleObject port = new ProrateRuleString(runtime.sector.getDepAirport());
			values.add(port);
			ret = new ProrateRuleMultival(values);
		}
		else {
			ret = new ProrateRuleString(runtime.sector.getDepCode());
		}
		setEvaluatedObject(ret);
		return ret;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime){
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateVarFrom();
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("$FROM");
	}
	public String toString(){
		return "$FROM";
	}
	String traceStr(){
		return toString();
	}
}
