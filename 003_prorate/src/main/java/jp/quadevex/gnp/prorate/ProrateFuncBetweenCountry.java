/*
 * Evaluates Between_country with exactly three arguments, wrapping the boolean from the inherited
 * between(runtime) in a ProrateRuleBool that is stored as the evaluated object.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

class ProrateFuncBetweenCountry extends ProrateBetweenFunc
{
	ProrateFuncBetweenCountry(List in_args){
		super(in_args);
	}
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception{
		if(!checkArgnum(3, "Between_country", runtime)) return null;
		ProrateRuleObject ret = new ProrateRuleBool(between(runtime));
		setEvaluatedObject(ret);
		return ret;
	}
	/**
	 * Matches when the country looked up for the place exactly equals the given name; a null
	 * lookup gives false.
	 */
	boolean check1(String country, String place, ProrateRuntime runtime){
		String pCountry = getCountryName(runtime, place);
		return country.equals(pCountry);
	}
	/**
	 * The second test is identical to the first, so both sides are judged by country.
	 */
	boolean check2(String country, String place, ProrateRuntime runtime){
		return check1(country, place, runtime);
	}
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateFuncBetweenCountry(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("Between_country(");
		super.dump();
	}
	public String operatorString() {
		return "Between_country";
	}
}
