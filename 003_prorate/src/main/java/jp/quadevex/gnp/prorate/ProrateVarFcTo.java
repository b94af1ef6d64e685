/*
 * Evaluates $FC-TO to the arrival point of the last sector in runtime.fcomp. It returns a
 * multi-value of city and airport codes when both are non-empty and differ, otherwise the single
 * destination code.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateFareComponent;
import jp.quadevex.gnp.prorate.export.ProrateSector;

class ProrateVarFcTo extends ProrateVar {
	public ProrateRuleObject eval(ProrateRuntime runtime){
		ProrateFareComponent fcomp = runtime.fcomp;
		// An empty sector array makes endS -1, and the index on the next line throws.
		final int endS = runtime.fcomp.getSectors().length - 1;
		ProrateSector sector = fcomp.getSectors()[endS];
		ProrateRuleObject ret = null;
		// Example: city OSA and airport ITM give [OSA, ITM]; OSA and OSA give just OSA.
		if (!sector.getDestCode().equals(sector.getDestAirport()) &&
			!sector.getDestCode().equals("") &&
			!sector.getDestAirport().equals("")){
			List values = new Vector();
			ProrateRuleObject city = new ProrateRuleString(sector.getDestCode());
			values.add(city);
			ProrateRuleObject port = new ProrateRuleString(sector.getDestAirport());
			values.add(port);
			ret = new ProrateRuleMultival(values);
		}
		else {
			ret = new ProrateRuleString(sector.getDestCode());
		}
		setEvaluatedObject(ret);
		return ret;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime){
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateVarFcTo();
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("$FC-TO");
	}
	public String toString(){
		return "$FC-TO";
	}
	String traceStr(){
		return toString();
	}
}
