/*
 * Evaluates Between_CA with exactly three arguments, wrapping the boolean from the inherited
 * between(runtime) in a ProrateRuleBool that is stored as the evaluated object.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

class ProrateFuncBetweenCA extends ProrateBetweenFunc
{
	ProrateFuncBetweenCA(List in_args){
		super(in_args);
	}
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception{
		if(!checkArgnum(3, "Between_CA", runtime)) return null;
		ProrateRuleObject ret = new ProrateRuleBool(between(runtime));
		setEvaluatedObject(ret);
		return ret;
	}
	/**
	 * Matches when getCountryName for the place exactly equals the given country; a null lookup
	 * gives false.
	 */
	boolean check1(String country, String place, ProrateRuntime runtime){
		String pCountry = getCountryName(runtime, place);
		return country.equals(pCountry);
	}
	/**
	 * Matches by area instead, through multiEq on the place's looked-up area and the given area.
	 */
	boolean check2(String area, String place, ProrateRuntime runtime){
		String pArea = getAreaName(runtime, place);
		return multiEq(pArea, area);
	}
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateFuncBetweenCA(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("Between_CA(");
		super.dump();
	}
	public String operatorString() {
		return "Between_CA";
	}
}
