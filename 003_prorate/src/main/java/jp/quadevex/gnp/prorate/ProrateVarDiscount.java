/*
 * Exposes $DISCOUNT, which reads the current sector's SPA discount rate when runtime.isSPA is true
 * and its APDP rate otherwise. Assignment through set updates whichever rate that same flag
 * selects.
 */
package jp.quadevex.gnp.prorate;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

class ProrateVarDiscount extends ProrateVar{
	public ProrateRuleObject eval(ProrateRuntime runtime){
		ProrateRuleNumber ret = null;
		if (runtime.isSPA){
			ret = new ProrateRuleNumber(runtime.sector.getSpaDiscountRate());
		}
		else {
			ret = new ProrateRuleNumber(runtime.sector.getApdpDiscountRate());
		}
		setEvaluatedObject(ret);
		return ret;
	}

	public ProrateRuleObject copy(ProrateRuntime runtime){
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateVarDiscount();
		pobj.isCopied = true;
		return pobj;
	}

	public void dump(){
		System.out.print("$DISCOUNT");
	}
	public String toString(){
		return "$DISCOUNT";
	}
	String traceStr(){
		return toString();
	}

	/**
	 * 割引率プロパティは、これまでの割引率に対して乗算する。
	 */
	ProrateRuleObject set(ProrateRuleObject value, ProrateRuntime runtime){
		// A non-number value is reported as ERR_VALUE and returned unchanged, leaving the rate as
		// it was.
		if (!value.isNumber()){
			error(ProrateAudit.ERR_VALUE, runtime);
			return value;
		}
		if (runtime.isSPA)
			{
				// Example: a rate of 0.8 set with 0.5 stores 0.4. The value object is then
				// overwritten with 0.4, so the assignment yields the new cumulative rate, not the
				// factor passed in.
				runtime.sector.setSpaDiscountRate(runtime.sector.getSpaDiscountRate() * ((ProrateRuleNumber)value).getValue());
				((ProrateRuleNumber)value).setValue(runtime.sector.getSpaDiscountRate());
			}
		else {
			runtime.sector.setApdpDiscountRate(runtime.sector.getApdpDiscountRate() * ((ProrateRuleNumber)value).getValue());
			((ProrateRuleNumber)value).setValue(runtime.sector.getApdpDiscountRate());
		}
		return value;
	}
}
