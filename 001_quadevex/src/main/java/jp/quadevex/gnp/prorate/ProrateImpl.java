package jp.quadevex.gnp.prorate;

import jp.quadevex.gnp.prorate.export.ProrateAskTable;
import jp.quadevex.gnp.prorate.export.Prorate;
import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateException;
import jp.quadevex.gnp.rulebase.ProrateRulebase;

/**
 * The proration service: prorates an audit with the rulebase, fare calculation, database, tax and
 * trace set on it. Without a trace set, the trace lines are collected into the audit.
 */
public class ProrateImpl implements Prorate {

	ProrateRulebase rulebase = null;
	ProrateFcalc fcalc = null;
	ProrateDatabase database = null;
	ProrateTax tax = null;
	ProrateTrace trace = null;

	public ProrateImpl() {
	}

	/**
	 * Errors are left in the audit's or the sectors' error flag and string; an exception is passed
	 * on as a ProrateException.
	 */
	public ProrateAudit prorate(ProrateAudit audit) throws ProrateException {
		ProrateAuditImpl auditImpl = new ProrateAuditImpl(rulebase);
		auditImpl.database = database;
		auditImpl.fcalc = fcalc;
		auditImpl.tax = tax;
		tax.setEngine(auditImpl);

		ProrateTrace auditTrace = trace;
		if (auditTrace == null)
			auditTrace = new ProrateTraceString();
		auditTrace.setData(audit);
		auditImpl.trace = auditTrace;

		if (audit.getAskTable() == null)
			audit.setAskTable(new ProrateAskTable[0]);

		try {
			auditImpl.prorate(audit);
		} catch (Exception e) {
			throw new ProrateException("proration failed: " + e.getMessage(), e);
		} finally {
			if (auditTrace instanceof ProrateTraceString)
				audit.setTraceStrings((String[])((ProrateTraceString)auditTrace).getStrings().toArray(new String[0]));
			auditTrace.close();
		}
		return audit;
	}

	public void setRulebase(ProrateRulebase rulebase) { this.rulebase = rulebase; }
	public void setFcalc(ProrateFcalc fcalc) { this.fcalc = fcalc; }
	public ProrateDatabase getDatabase() { return database; }
	public void setDatabase(ProrateDatabase database) { this.database = database; }
	public void setTax(ProrateTax tax) { this.tax = tax; }
	public void setTrace(ProrateTrace trace) { this.trace = trace; }
}
