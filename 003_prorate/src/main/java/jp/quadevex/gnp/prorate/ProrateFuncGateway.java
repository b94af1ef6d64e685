package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

/**
 * Gateway(path, place): true when the place is a gateway of the path, an intermediate place where
 * the path enters or leaves a country (the country of the place before or after it differs).
 */
class ProrateFuncGateway extends ProrateFuncVia
{
	ProrateFuncGateway(List in_args){
		super(in_args);
	}
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception{
		if(!checkArgnum(2, "Gateway", runtime)) return null;
		ProrateRuleObject ret = new ProrateRuleBool(via(runtime));
		setEvaluatedObject(ret);
		return ret;
	}
	boolean isPoint(ProrateRulePath path, int index, ProrateRuntime runtime){
		String country = getCountryName(runtime, placeName(path.getPlace(index)));
		return !country.equals(getCountryName(runtime, placeName(path.getPlace(index - 1))))
			|| !country.equals(getCountryName(runtime, placeName(path.getPlace(index + 1))));
	}
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateFuncGateway(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("Gateway(");
		super.dump();
	}
	public String operatorString() {
		return "Gateway";
	}
}
