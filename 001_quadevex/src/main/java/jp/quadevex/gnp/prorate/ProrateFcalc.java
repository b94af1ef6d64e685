package jp.quadevex.gnp.prorate;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

/**
 * Analyzes the fare calculation of an audit into fare components.
 */
public interface ProrateFcalc {
    public boolean analyze(ProrateAuditImpl auditImpl, ProrateAudit audit);
}
