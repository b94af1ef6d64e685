/*
 * Scales the current sector's discount rate by a percentage and then evaluates the wrapped amount
 * expression. runtime.isSPA chooses whether the SPA rate or the APDP rate is scaled. The value
 * returned is the amount's result, while this node records itself as evaluated so that trace can
 * print it above the amount.
 */
package jp.quadevex.gnp.prorate;

import jp.quadevex.gnp.prorate.export.ProrateSector;
import jp.quadevex.gnp.rulebase.ProrateRulebaseElement;

class ProrateRulePercent extends ProrateRuleObject {
	
	
	protected double percent;
	protected ProrateRuleObject amount;
	
	ProrateRulePercent(double in_percent, ProrateRuleObject obj) {
		percent = in_percent;
		amount = obj;
	}
	
	
	ProrateRulePercent(double in_percent, ProrateRulebaseElement obj) {
		percent = in_percent;
		// The element must really be a ProrateRuleObject, or this cast throws ClassCastException.
		amount = (ProrateRuleObject)obj;
	}
	
	
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception {
		evaluatedObject =  this;

		// The rate is multiplied, not replaced: a rate of 1.0 under 50% becomes 0.5, and a nested
		// 80% then gives 0.4.
		if(runtime.isSPA)
			runtime.sector.setSpaDiscountRate(runtime.sector.getSpaDiscountRate()
							  *percent/100.0);
		else
			runtime.sector.setApdpDiscountRate(runtime.sector.getApdpDiscountRate()
							   *percent/100.0);
		
		
		amount = amount.copy(runtime);

		return amount.eval(runtime);
	}
	
	
	public ProrateRuleObject copy(ProrateRuntime runtime) {

		if(isCopied==true) 
			return this;
		else {
			ProrateRuleObject pobj = new ProrateRulePercent(percent, amount.copy(runtime));
			
			pobj.isCopied = true;
			
			return pobj;
		}
	}

	
	public void dump() {
		System.out.print(percent + "%of ");
		amount.dump();
	}
	
	
	boolean trace(ProrateSector sector, ProrateTrace trace, int level) {
	
		if(!isEvaluated()) 
			return false;
		else {
			trace.trace(traceStr(), sector.getSequenceNo(), level);
			
			trace.trace(amount, sector, level+1);

			return true;
		}
	}
	
	public String toString() {
		StringBuffer strbuf = new StringBuffer();
		strbuf.append(percent);
		strbuf.append("%of ");
		strbuf.append(amount.toString());
		// Closes a trailing open parenthesis left at the end of the amount's text.
		if(strbuf.charAt(strbuf.length()-1)=='(')
			strbuf.append(")");
		return strbuf.toString();
	}
	
	String traceStr() {
		return toString();
	}
}
