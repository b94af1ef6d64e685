/*
 * Base for rule variables: trace writes the variable's trace and value strings only when
 * isEvaluated() is true, using the sector's sequence number, then traces the value one level
 * deeper; set reports ERR_ILLARG with "SET:1" and returns the value unchanged.
 */
package jp.quadevex.gnp.prorate;

import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateSector;

abstract class ProrateVar extends ProrateRuleObject {

    abstract public ProrateRuleObject eval(ProrateRuntime runtime);
    abstract public void dump();

    ProrateVar() {
        super();
    }
    
    boolean trace(ProrateSector sector, ProrateTrace trace, int level) {
     
        if (!isEvaluated())
            return false;

        String traceStr= traceStr() + traceValueStr();

        trace.trace(traceStr, sector.getSequenceNo(), level);

        return traceValue(sector, trace, level+1);
    }
    
    ProrateRuleObject set(ProrateRuleObject value, ProrateRuntime runtime) {

        error(ProrateAudit.ERR_ILLARG, "SET:1", runtime);
        return value;
    }
}
