package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

/**
 * Within_country takes two arguments and is decided by within(). A place matches only when its
 * country name equals the given country.
 */
class ProrateFuncWithinCountry extends ProrateWithinFunc
{
	ProrateFuncWithinCountry(List in_args){
		super(in_args);
	}
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception{
		if(!checkArgnum(2, "Within_country", runtime)) return null;
		ProrateRuleObject ret = new ProrateRuleBool(within(runtime));
		setEvaluatedObject(ret);
		return ret;
	}
	boolean check(String country, String place, ProrateRuntime runtime){
		String pCountry = getCountryName(runtime, place);
		return country.equals(pCountry);
	}
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateFuncWithinCountry(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("Within_country(");
		super.dump();
	}
	public String operatorString() {
		return "Within_country";
	}
}
