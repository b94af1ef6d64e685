/*
 * Variable $CLASS-A: eval wraps the class of service of runtime.unifiedSector in a
 * ProrateRuleString, stores it as the evaluated object and returns that same object; copy returns
 * this for an existing copy, else a new instance flagged as copied.
 */
package jp.quadevex.gnp.prorate;

class ProrateVarClassAny extends ProrateVarAny {

    public ProrateRuleObject eval(ProrateRuntime runtime) {

        // class of service is taken from the unified sector
        ProrateRuleObject ret= new ProrateRuleString(runtime.unifiedSector.getClassOfService());
        setEvaluatedObject(ret);
        return ret;
    }

    public ProrateRuleObject copy(ProrateRuntime runtime) {
     
        if (isCopied)
            return this;

        ProrateRuleObject pobj = new ProrateVarClassAny();
        pobj.isCopied = true;
        return pobj;
    }

    public void dump() {
        System.out.print("$CLASS-A");
    }

    public String toString() {
        return "$CLASS-A";
    }

    String traceStr() {
        return toString();
    }
}
