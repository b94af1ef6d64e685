/*
 * Evaluates Between_area with exactly three arguments, wrapping the boolean from the inherited
 * between(runtime) in a ProrateRuleBool that is stored as the evaluated object. check1 and check2
 * both ask multiEq whether the area that getAreaName gives for a place matches the given area, so
 * both tests accept the same places.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

class ProrateFuncBetweenArea extends ProrateBetweenFunc
{
	ProrateFuncBetweenArea(List in_args){
		super(in_args);
	}
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception{
		if(!checkArgnum(3, "Between_area", runtime)) return null;
		ProrateRuleObject ret = new ProrateRuleBool(between(runtime));
		setEvaluatedObject(ret);
		return ret;
	}
	boolean check1(String area, String place, ProrateRuntime runtime){
		String pArea = getAreaName(runtime, place);
		return multiEq(pArea, area);
	}
	boolean check2(String area, String place, ProrateRuntime runtime){
		return check1(area, place, runtime);
	}
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateFuncBetweenArea(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("Between_area(");
		super.dump();
	}
	public String operatorString() {
		return "Between_area";
	}
}
