/*
 * Evaluates $ISSUE-AGENT to the audit's agent code as a string, stored via setEvaluatedObject and
 * returned through evaluatedObject.
 */
package jp.quadevex.gnp.prorate;

class ProrateVarIssueAgent extends ProrateVar{
	public ProrateRuleObject eval(ProrateRuntime runtime){
		setEvaluatedObject(new ProrateRuleString(runtime.audit.getAgentCode()));
		return evaluatedObject;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime){
		// Copying an already-copied instance returns it; otherwise one new copied instance is
		// made.
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateVarIssueAgent();
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("$ISSUE-AGENT");
	}
	public String toString(){
		return "$ISSUE-AGENT";
	}
	String traceStr(){
		return toString();
	}
}
