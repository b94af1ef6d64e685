/*
 * Evaluates $FROM-A to the departure point of runtime.unifiedSector, producing a city-and-airport
 * multi-value or a single code exactly as $FROM does for runtime.sector.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

class ProrateVarFromAny extends ProrateVarAny{
	public ProrateRuleObject eval(ProrateRuntime runtime){
		ProrateRuleObject ret = null;
		// The single-code fallback covers equal codes and an empty airport. With an empty city
		// code it returns that empty string even if an airport code exists.
		if (!runtime.unifiedSector.getDepCode().equals(runtime.unifiedSector.getDepAirport()) &&
			!runtime.unifiedSector.getDepCode().equals("") &&
			!runtime.unifiedSector.getDepAirport().equals("")){
			List values = new Vector();
			ProrateRuleObject city = new ProrateRuleString(runtime.unifiedSector.getDepCode());
			values.add(city);
			ProrateRuleObject port = new ProrateRuleString(runtime.unifiedSector.getDepAirport());
			values.add(port);
			ret = new ProrateRuleMultival(values);
		}
		else {
			ret = new ProrateRuleString(runtime.unifiedSector.getDepCode());
		}
		setEvaluatedObject(ret);
		return ret;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime){
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateVarFromAny();
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("$FROM-A");
	}
	public String toString(){
		return "$FROM-A";
	}
	String traceStr(){
		return toString();
	}
}
