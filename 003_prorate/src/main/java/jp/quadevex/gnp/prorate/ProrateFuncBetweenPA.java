/*
 * Evaluates Between_PA with exactly three arguments, wrapping the boolean from the inherited
 * between(runtime) in a ProrateRuleBool that is stored as the evaluated object.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

class ProrateFuncBetweenPA extends ProrateBetweenFunc
{
	ProrateFuncBetweenPA(List in_args){
		super(in_args);
	}
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception{
		if(!checkArgnum(3, "Between_PA", runtime)) return null;
		ProrateRuleObject ret = new ProrateRuleBool(between(runtime));
		setEvaluatedObject(ret);
		return ret;
	}
	/**
	 * Compares the place code itself with the given value, with no lookup.
	 */
	boolean check1(String between, String place, ProrateRuntime runtime){
		return place.equals(between);
	}
	/**
	 * Matches when multiEq accepts the area looked up for the place against the given area.
	 */
	boolean check2(String area, String place, ProrateRuntime runtime){
		String pArea = getAreaName(runtime, place);
		return multiEq(pArea, area);
	}
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateFuncBetweenPA(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("Between_PA(");
		super.dump();
	}
	public String operatorString() {
		return "Between_PA";
	}
}
