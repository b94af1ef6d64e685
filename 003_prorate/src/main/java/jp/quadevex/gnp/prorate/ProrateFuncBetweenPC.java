/*
 * Evaluates Between_PC with exactly three arguments, wrapping the boolean from the inherited
 * between(runtime) in a ProrateRuleBool that is stored as the evaluated object.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

class ProrateFuncBetweenPC extends ProrateBetweenFunc
{
	ProrateFuncBetweenPC(List in_args){
		super(in_args);
	}
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception{
		if(!checkArgnum(3, "Between_PC", runtime)) return null;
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
	 * Matches when the country looked up for the place exactly equals the given country.
	 */
	boolean check2(String country, String place, ProrateRuntime runtime){
		String pCountry = getCountryName(runtime, place);
		return country.equals(pCountry);
	}
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateFuncBetweenPC(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("Between_PC(");
		super.dump();
	}
	public String operatorString() {
		return "Between_PC";
	}
}
