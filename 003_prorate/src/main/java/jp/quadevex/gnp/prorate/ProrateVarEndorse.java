/*
 * Evaluates $ENDORSE to the audit's endorsement text as a string, stored with setEvaluatedObject
 * and returned through evaluatedObject.
 */
package jp.quadevex.gnp.prorate;

class ProrateVarEndorse extends ProrateVar{
	public ProrateRuleObject eval(ProrateRuntime runtime){
		setEvaluatedObject(new ProrateRuleString(runtime.audit.getEndorsement()));
		return evaluatedObject;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime){
		// A copy returns itself; an original makes one new copied instance.
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateVarEndorse();
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("$ENDORSE");
	}
	public String toString(){
		return "$ENDORSE";
	}
	String traceStr(){
		return toString();
	}
}
