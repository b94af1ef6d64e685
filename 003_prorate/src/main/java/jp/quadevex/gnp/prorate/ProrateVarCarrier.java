/*
 * Variable $CARRIER: eval wraps the current runtime sector's carrier in a ProrateRuleString and
 * keeps it as the evaluated object; copy returns this for an existing copy, else a new instance
 * flagged as copied.
 */
package jp.quadevex.gnp.prorate;

class ProrateVarCarrier extends ProrateVarSector {

    public ProrateRuleObject eval(ProrateRuntime runtime) {

	    setEvaluatedObject(new ProrateRuleString(runtime.sector.getCarrier()));
    	return evaluatedObject;
    }

    public ProrateRuleObject copy(ProrateRuntime runtime) {
     
        if (isCopied)
            return this;

        ProrateRuleObject pobj = new ProrateVarCarrier();
        pobj.isCopied = true;
        return pobj;
    }
    
    public void dump() {
        System.out.print("$CARRIER");
    }

    public String toString() {
        return "$CARRIER";
    }

    String traceStr() {
        return toString();
    }
}
