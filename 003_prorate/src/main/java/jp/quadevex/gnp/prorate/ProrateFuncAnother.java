/*
 * Evaluates the zero-argument Another rule function, yielding true exactly when
 * runtime.unifiedSector and runtime.sector are different objects; the comparison is by reference,
 * not by equals.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

class ProrateFuncAnother extends ProrateFunc
{
	ProrateFuncAnother(List in_args){
		super(in_args);
	}

	public ProrateRuleObject eval(ProrateRuntime runtime){
		if(!checkArgnum(0, "Another", runtime)) return null;
		setEvaluatedObject(new ProrateRuleBool(runtime.unifiedSector != runtime.sector));
		return evaluatedObject;
	}
	/**
	 * Answers true unconditionally for this function.
	 */
	boolean unification() {
		return true;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateFuncAnother(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("Another(");
		super.dump();
	}
	public String operatorString() {
		return "Another";
	}
}
