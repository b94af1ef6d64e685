package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

/**
 * Within_area takes two arguments and is decided by within(). A place matches only when one of
 * its area names equals the given area.
 */
class ProrateFuncWithinArea extends ProrateWithinFunc
{
	ProrateFuncWithinArea(List in_args){
		super(in_args);
	}
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception{
		if(!checkArgnum(2, "Within_area", runtime)) return null;
		ProrateRuleObject ret = new ProrateRuleBool(within(runtime));
		setEvaluatedObject(ret);
		return ret;
	}
	boolean check(String area, String place, ProrateRuntime runtime){
		String pArea = getAreaName(runtime, place);
		return multiEq(pArea, area);
	}
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateFuncWithinArea(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("Within_area(");
		super.dump();
	}
	public String operatorString() {
		return "Within_area";
	}
}
