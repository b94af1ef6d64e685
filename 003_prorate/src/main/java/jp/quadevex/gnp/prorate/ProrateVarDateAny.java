/*
 * Variable $DATE-A: like $DATE but takes the flight date from runtime.unifiedSector, building a
 * ProrateRuleDate from its month and day; copy returns this for an existing copy, else a new
 * flagged copy.
 */
package jp.quadevex.gnp.prorate;

class ProrateVarDateAny extends ProrateVarAny {

    public ProrateRuleObject eval(ProrateRuntime runtime) {

	    // Same slicing as $DATE: characters 4-5 are the month, 6-7 the day, and the first four are
	    // not read; a string shorter than eight characters or non-numeric there throws.
	    short month= (short)Integer.parseInt(runtime.unifiedSector.getFlightDate().substring(4, 6));
	    short day= (short)Integer.parseInt(runtime.unifiedSector.getFlightDate().substring(6, 8));

        setEvaluatedObject(new ProrateRuleDate(month, day));
    	return evaluatedObject;
    }

    public ProrateRuleObject copy(ProrateRuntime runtime) {
     
        if (isCopied)
            return this;

        ProrateRuleObject pobj = new ProrateVarDateAny();
        pobj.isCopied = true;
        return pobj;
    }

    public void dump() {
        System.out.print("$DATE-A");
    }

    public String toString() {
        return "$DATE-A";
    }

    String traceStr() {
        return toString();
    }
}
