/*
 * Via_country reuses Via's path walk and overrides only check, which compares the country looked
 * up for each intermediate place with the rule's country.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

/**
 * Via_country(path, country): true when an intermediate place of the path lies in the country.
 */
class ProrateFuncViaCountry extends ProrateFuncVia
{
	ProrateFuncViaCountry(List in_args){
		super(in_args);
	}
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception{
		if(!checkArgnum(2, "Via_country", runtime)) return null;
		ProrateRuleObject ret = new ProrateRuleBool(via(runtime));
		setEvaluatedObject(ret);
		return ret;
	}
	/**
	 * country is the receiver, so a null from getCountryName gives false; for a path A-B-C only
	 * B's country is tested.
	 */
	boolean check(String country, String place, ProrateRuntime runtime){
		return country.equals(getCountryName(runtime, place));
	}
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateFuncViaCountry(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("Via_country(");
		super.dump();
	}
	public String operatorString() {
		return "Via_country";
	}
}
