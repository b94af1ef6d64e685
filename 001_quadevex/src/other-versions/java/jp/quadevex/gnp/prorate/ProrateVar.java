package jp.quadevex.gnp.prorate;

import jp.quadevex.gnp.prorate.export.ProrateSector;

/**
* Base class of the rule variables; they cannot be assigned to.
*
*/
abstract class ProrateVar extends ProrateRuleObject {

    /**
     * eval
     * 
     * @param runtime
     *            runtime
     * @return evaluated object
     */
    @Override
    public abstract ProrateRuleObject eval(ProrateRuntime runtime);

    @Override
    public abstract void dump();
    
    @Override
    boolean trace(ProrateSector sector, ProrateTrace trace, int level) {
        // An unevaluated variable writes nothing and returns false.
        if (! isEvaluated()) {
            return false;
        }
        String traceStr = traceStr() + traceValueStr();
        // The variable's own line goes at the given level and its value one level deeper.
        trace.trace(traceStr, sector.getSequenceNo(), level);
        return traceValue(sector, trace, level+1);
    }


    @Override
    ProrateRuleObject set(ProrateRuleObject value, ProrateRuntime runtime) {
        // Variables are read-only. Assigning one reports error 2 and returns the value unchanged.
        error(2, "SET:1", runtime);
        return value;
    }
}
