/*
 * Evaluates $ISSUE-AREA by asking the database for the issuing agent's area as of the audit's
 * issue date. That area string is then wrapped through makeMulti.
 */
package jp.quadevex.gnp.prorate;

class ProrateVarIssueArea extends ProrateVar{
	public ProrateRuleObject eval(ProrateRuntime runtime){
		// The database comes from runtime.getAuditImpl(), not from runtime.audit.
		ProrateDatabase db = runtime.getAuditImpl().database;
		String area = db.getAgentArea(runtime.audit.getAgentCode(), runtime.audit.getIssueDate());
		ProrateRuleObject ret = makeMulti(area);
		setEvaluatedObject(ret);
		return ret;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime){
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateVarIssueArea();
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("$ISSUE-AREA");
	}
	public String toString(){
		return "$ISSUE-AREA";
	}
	String traceStr(){
		return toString();
	}
}
