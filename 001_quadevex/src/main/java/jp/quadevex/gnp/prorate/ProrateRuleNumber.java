package jp.quadevex.gnp.prorate;

import jp.quadevex.gnp.prorate.export.ProrateSector;

/**
 * Class ProrateRuleNumber represents number operand of APDP rule.
 *
 *
 */
class ProrateRuleNumber extends ProrateRuleObject {

    /**
     * Construct instance.
     *
     * @param number	(double) number
     */
    ProrateRuleNumber(double number) {
    	super();
    	value = number;
    }

    /**
     * Evaluate the object.
     * 
     * @param runtime	(ProrateRuntime) runtime.
     * @return The evaluated object.
     */
    public ProrateRuleObject eval(ProrateRuntime runtime) {
    	// Records itself as the evaluated object, so a number is its own value.
    	evaluatedObject = this;
    	return this;
    }

    /**
     * Return true, since this object is ProrateRuleNumber type.
     */
    boolean isNumber() {
    	return true;
    }

    /**
     * Return value.
     */
    double getValue() {
    	return value;
    }

    /**
     * Set value.
     *
     * @param number	(double) number
     */
    void setValue(double number) {
    	// Changes this object in place, so anything that holds it sees the new value.
    	value = number;
    }
    
    /**
     * Overwrite ProrateRuleObject.equal() method. 
     * 
     * @param other operand
     */
    boolean equal(ProrateRuleObject other) {
    	
    	if (other.isMultival() || other.isInterval())
    		return other.equal(this);   	
    	else if (other.isNumber()) {
    		if (value == ((ProrateRuleNumber)other).getValue())
    			return true;
    		else
    			return false;
    	} else if (other.isString()) {
    		String cdrStr = ((ProrateRuleString)other).getValue();
    		// A string operand is parsed as an int, so 3.0 equals "3". Text such as "1.5" or ""
    		// is not an int and compares false.
    		int cdrNum;
    		try {
    			cdrNum = Integer.parseInt(cdrStr);
    		} catch (NumberFormatException e) {
    			return false;
    		}
    		if (value == cdrNum)
    			return true;
    		else
    			return false;
    	} else
    		return false;
    }
    
    /**
     * Overwrite ProrateRuleObject.gtEq() method. 
     */
    boolean gtEq(ProrateRuleObject other) {

    	// A multi-value or interval operand decides the comparison with the direction mirrored.
    	if (other.isMultival() || other.isInterval())
    		return other.ltEq(this); 
    	// Only numbers are ordered here. Strings compare false, although equal accepts them.
    	if (other.isNumber()) {
    		if (value >= ((ProrateRuleNumber)other).getValue())
    			return true;
    		else
    			return false;
    	} else
    		return false;
    }
    
    /**
     * Overwrite ProrateRuleObject.ltEq() method. 
     */
    boolean ltEq(ProrateRuleObject other) {

    	if (other.isMultival() || other.isInterval())
    		return other.gtEq(this);
    	else if (other.isNumber()) {
    		if (value <= ((ProrateRuleNumber)other).getValue())
    			return true;
    		else
    			return false;
    	} else
    		return false;
    }
    
    /**
     * Override ProrateRuleObject.copy().
     */
    public ProrateRuleObject copy(ProrateRuntime runtime) {
    	if (isCopied)
    		return this;
    	
    	ProrateRuleObject pobj = new ProrateRuleNumber(value);
    	pobj.isCopied = true;
    	
    	return pobj;
    }

    /**
     * Format and dump the object.
     */
    public void dump() {
    	System.out.print(" " + value + " ");
    }

    /**
     * Dump value.
     */
    void dumpValue() {
    }

    /**
     * Return boolean true for trace.
     *
     * @param sector sector for this operation.
     * @param trace trace instance.
     * @param level trace level.
     * @return boolean(true)
     */
    boolean trace(ProrateSector sector, ProrateTrace trace, int level) {
    	// A number writes no trace line of its own and never stops tracing.
    	return true;
    }

    /**
     * Return string of this object, value.
     */
    public String toString() {
    	return Double.toString(value);
    }

    /**
     * Return string for trace.
     */
    String traceStr() {
    	return toString();
    }

    /** value */
    protected double value;
}
