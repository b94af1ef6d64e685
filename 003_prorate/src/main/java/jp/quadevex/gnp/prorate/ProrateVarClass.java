/*
 * Variable $CLASS: eval wraps the current runtime sector's class of service in a ProrateRuleString
 * and keeps it as the evaluated object; copy returns this for an existing copy, else a new flagged
 * copy.
 */
package jp.quadevex.gnp.prorate;

class ProrateVarClass extends ProrateVarSector {

    public ProrateRuleObject eval(ProrateRuntime runtime) {

        setEvaluatedObject(new ProrateRuleString(runtime.sector.getClassOfService()));
        return evaluatedObject;
    }

    public ProrateRuleObject copy(ProrateRuntime runtime) {
     
        if (isCopied)
            return this;

        ProrateRuleObject pobj = new ProrateVarClass();
        pobj.isCopied = true;
        return pobj;
    }

    public void dump() {
        System.out.print("$CLASS");
    }
    
    public String toString() {
        return "$CLASS";
    }

    String traceStr() {
        return toString();
    }
}
