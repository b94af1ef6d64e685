package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateFareComponent;
import jp.quadevex.gnp.prorate.export.ProrateSector;

/**
 * The state in which the rule objects are evaluated: the audit, fare component and sector being
 * prorated, the scope of the user variables, SPA or APDP mode and the flag that goes on with
 * evaluation. The database, rulebase and trace are reached through getAuditImpl().
 */
public class ProrateRuntime {
    ProrateAuditImpl auditImpl;

    public ProrateAudit audit;
    public ProrateFareComponent fcomp;
    public ProrateSector sector;
    public int sectorIndex;
    /** the sector bound while a test unifies over the sectors of the fare component */
    public ProrateSector unifiedSector;
    /** the scope that owns the user variables */
    public ProrateRule rule;
    public boolean isSPA;
    /** the mode of the rule that set the rule being evaluated */
    boolean callerSPA;
    /** false once END, an error or an error object stops the rule */
    public boolean apply = true;
    public boolean status;
    /** places of the last matched path; 2 is one sector */
    public int hops = 2;
    /** keys of the Apply_SPA and Apply_APDP calls in progress */
    public List appliedRules = new Vector();

    public ProrateRuntime(ProrateAuditImpl auditImpl) {
        this.auditImpl = auditImpl;
    }

    public ProrateAuditImpl getAuditImpl() {
        return auditImpl;
    }

    public void setSPA(ProrateAudit audit, ProrateFareComponent fcomp, ProrateSector sector, ProrateRule rule) {
        set(audit, fcomp, sector, rule);
        isSPA = true;
    }

    public void setAPDP(ProrateAudit audit, ProrateFareComponent fcomp, ProrateSector sector, ProrateRule rule) {
        set(audit, fcomp, sector, rule);
        isSPA = false;
    }

    void set(ProrateAudit audit, ProrateFareComponent fcomp, ProrateSector sector, ProrateRule rule) {
        callerSPA = isSPA;
        this.audit = audit;
        this.fcomp = fcomp;
        this.sector = sector;
        this.unifiedSector = sector;
        this.rule = rule;
        apply = true;
        hops = 2;
    }

    /**
     * Evaluates the rule set by setSPA or setAPDP, then goes back to the mode of its caller, so an
     * APDP rule that applies an SPA rule goes on as APDP.
     */
    public void eval() throws Exception {
        boolean caller = callerSPA;
        rule.eval(this);
        isSPA = caller;
    }
}
