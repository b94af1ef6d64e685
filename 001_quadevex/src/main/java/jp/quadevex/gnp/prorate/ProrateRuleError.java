package jp.quadevex.gnp.prorate;

/**
 * Class ProrateRuleError represents the object which has error.
 *
 *
 */
class ProrateRuleError extends ProrateRuleObject {

    /**
     * Construct instance.
     */
    public ProrateRuleError() {
    	// The default error carries flag 0 and an empty string.
    	errorFlag = 0;
    	errorString = "";
    }

    /**
     * Construct instance.
     *
     * @param error_flag	(int) error flag
     * @param error_string	(String) error string
     */
    public ProrateRuleError(int error_flag, String error_string) {
    	errorFlag = error_flag;
    	errorString = error_string;
    }

    /**
     * Override ProrateRuleObject.eval() method.
     */
    public ProrateRuleObject eval(ProrateRuntime runtime) {
    	// Clearing apply stops the statement loops that check it, such as the body loop in
    	// ProrateRuleExtern.
    	runtime.apply = false;
    	setEvaluatedObject(this);
    	return this;
    }

    /**
     * Override ProrateRuleObject.copy().
     */
    public ProrateRuleObject copy(ProrateRuntime runtime) {
    	if (isCopied)
    		return this;
    	
    	ProrateRuleObject pobj = new ProrateRuleError(errorFlag, errorString);
    	pobj.isCopied = true;

    	return pobj;
    }

    /**
     * Format and dump the object.
     */
    public void dump() {
    	System.out.print("ERROR(" + errorFlag + " " + errorString + ")");
    }

    /**
     * Return string for trace.
     * 
     * @return string to be stored in trace.
     */
    String traceStr() {
    	// Matches the dump output, so printed and traced errors read the same.
    	return "ERROR(" + errorFlag + " " + errorString + ")";
    }

    /** flag meaning error */
    int errorFlag;
    /** for clearer error, we have error string */
    String errorString;

    /** 
     * Return true, since this is ProrateRuleError type.
     * 
     * @return true
     */
    boolean isError() {
    	return true;
    }
}
