/*
 * Variable $DATE: eval builds a ProrateRuleDate from the month and day in the current runtime
 * sector's flight date; copy returns this for an existing copy, else a new flagged copy.
 */
package jp.quadevex.gnp.prorate;

class ProrateVarDate extends ProrateVarSector {

    public ProrateRuleObject eval(ProrateRuntime runtime) {

	    // Characters 4-5 give the month and 6-7 the day, so an eight-character value ending "0612"
	    // gives month 6, day 12; a shorter or non-numeric string throws.
	    short month= (short)Integer.parseInt(runtime.sector.getFlightDate().substring(4, 6));
	    short day= (short)Integer.parseInt(runtime.sector.getFlightDate().substring(6, 8));

        setEvaluatedObject(new ProrateRuleDate(month, day));
    	return evaluatedObject;
    }

    public ProrateRuleObject copy(ProrateRuntime runtime) {
     
        if (isCopied)
            return this;

        ProrateRuleObject pobj = new ProrateVarDate();
        pobj.isCopied = true;
        return pobj;
    }

    public void dump() {
        System.out.print("$DATE");
    }
    
    public String toString() {
        return "$DATE";
    }

    String traceStr() {
        return toString();
    }
}
