/*
 * Variable $CARRIER-A: like $CARRIER but reads the carrier from runtime.unifiedSector instead of
 * runtime.sector, keeping it as the evaluated object; copy returns this for an existing copy, else
 * a new flagged copy.
 */
package jp.quadevex.gnp.prorate;

class ProrateVarCarrierAny extends ProrateVarAny {

    public ProrateRuleObject eval(ProrateRuntime runtime) {

        setEvaluatedObject(new ProrateRuleString(runtime.unifiedSector.getCarrier()));
        return evaluatedObject;
    }

    public ProrateRuleObject copy(ProrateRuntime runtime) {
     
        if (isCopied)
            return this;

        ProrateRuleObject pobj = new ProrateVarCarrierAny();
        pobj.isCopied = true;
        return pobj;
    }

    public void dump() {
        System.out.print("$CARRIER-A");
    }

    public String toString() {
        return "$CARRIER-A";
    }

    String traceStr() {
        return toString();
    }
}
