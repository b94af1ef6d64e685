package jp.quadevex.gnp.prorate;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

/**
 * Divides the taxes of an audit among its sectors.
 */
public interface ProrateTax {
    public boolean divide(ProrateAudit audit);

    public void setEngine(ProrateAuditImpl engine);
}
