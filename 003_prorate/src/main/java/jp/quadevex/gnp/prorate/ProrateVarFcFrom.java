/*
 * Evaluates $FC-FROM to the departure point of the first sector in runtime.fcomp. It returns a
 * city-and-airport multi-value when both codes are non-empty and differ, otherwise just the
 * departure code.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateSector;

class ProrateVarFcFrom extends ProrateVar {
	public ProrateRuleObject eval(ProrateRuntime runtime){
		ProrateRuleObject ret = null;
		ProrateSector sector = runtime.fcomp.getSectors()[0];
		// Equal codes, or either one empty, fall back to the city code alone, which may itself be
		// empty.
		if (!sector.getDepCode().equals(sector.getDepAirport()) &&
			!sector.getDepCode().equals("") &&
			!sector.getDepAirport().equals("")){
			List values = new Vector();
			ProrateRuleObject city = new ProrateRuleString(sector.getDepCode());
			values.add(city);
			ProrateRuleObject port = new ProrateRuleString(sector.getDepAirport());
			values.add(port);
			ret = new ProrateRuleMultival(values);
		}
		else {
			ret = new ProrateRuleString(sector.getDepCode());
		}
		setEvaluatedObject(ret);
		return ret;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime){
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateVarFcFrom();
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("$FC-FROM");
	}
	public String toString(){
		return "$FC-FROM";
	}
	String traceStr(){
		return toString();
	}
}
