/*
 * Via_area reuses Via's walk over the intermediate places of a path and overrides only check, so a
 * place matches by its area rather than by its own code.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

/**
 * Via_area(path, area): true when an intermediate place of the path lies in the area.
 */
class ProrateFuncViaArea extends ProrateFuncVia
{
	ProrateFuncViaArea(List in_args){
		super(in_args);
	}
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception{
		if(!checkArgnum(2, "Via_area", runtime)) return null;
		ProrateRuleObject ret = new ProrateRuleBool(via(runtime));
		setEvaluatedObject(ret);
		return ret;
	}
	/**
	 * area is the rule's second argument and place is a code from the path, in the order that
	 * Via.placeCheck passes them.
	 */
	boolean check(String area, String place, ProrateRuntime runtime){
		return multiEq(getAreaName(runtime, place), area);
	}
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateFuncViaArea(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("Via_area(");
		super.dump();
	}
	public String operatorString() {
		return "Via_area";
	}
}
