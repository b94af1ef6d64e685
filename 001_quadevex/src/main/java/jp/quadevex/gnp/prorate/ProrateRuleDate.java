package jp.quadevex.gnp.prorate;

import jp.quadevex.gnp.prorate.export.ProrateSector;

/**
 * Class ProrateRuleDate represents date operand of APDP rule.
 *
 *
 */
class ProrateRuleDate extends ProrateRuleObject {

    /**
     * Construct instance.
     *
     * @param in_month (short) month
     * @param in_day (short) day
     */
    ProrateRuleDate(short in_month, short in_day) {
    	super();
    	month = in_month;
    	day = in_day;
    }

    /**
     * Override ProrateRuleObject.eval() method.
     */
    public ProrateRuleObject eval(ProrateRuntime runtime) {
    	return this;
    }

    /**
     * Return true, since this object is ProrateRuleDate type.
     */
    boolean isDate() {
    	return true;
    }

    /**
     * Return month.
     */
    short getMonth() {
    	return month;
    }

    /**
     * Return day.
     */
    short getDay() {
    	return day;
    }
    
    /**
     * Overwrite ProrateRuleObject.equal() method. 
     * 
     * @param other operand
     */
    boolean equal(ProrateRuleObject other) {
    	
    	// A multi-value or interval operand decides the comparison itself. Any operand that is not
    	// a date compares false.
    	if (other.isMultival() || other.isInterval())
    		return other.equal(this);   	
    	else if (other.isDate()) {
    		if (month == ((ProrateRuleDate)other).getMonth() &&
    			day == ((ProrateRuleDate)other).getDay())
    			return true;
    		else
    			return false;
    	} else
    		return false;
    }
    
    /**
     * Override ProrateRuleObject.gtEq() method. 
     */
    boolean gtEq(ProrateRuleObject other) {

    	// The direction is mirrored when delegating: this >= other is asked as other <= this.
    	if (other.isMultival() || other.isInterval())
    		return other.ltEq(this); 
    	else if (other.isDate()) {
    		// Dates compare by month, then by day, with no year. For example, 3/1 is gtEq 2/28,
    		// and 1/5 is not gtEq 12/31.
    		if ((month > ((ProrateRuleDate)other).getMonth()) ||
    				(month == ((ProrateRuleDate)other).getMonth() &&
    					day >= ((ProrateRuleDate)other).getDay()))
    			return true;
    		else
    			return false;
    	} else
    		return false;
    }
    
    /**
     * Override ProrateRuleObject.ltEq() method. 
     */
    boolean ltEq(ProrateRuleObject other) {

    	// The direction is mirrored when delegating: this <= other is asked as other >= this.
    	if (other.isMultival() || other.isInterval())
    		return other.gtEq(this);
    	else	if (other.isDate()) {
    		if ((month < ((ProrateRuleDate)other).getMonth()) ||
    				(month == ((ProrateRuleDate)other).getMonth() &&
    					day <= ((ProrateRuleDate)other).getDay()))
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
    	
    	ProrateRuleObject pobj = new ProrateRuleDate(month, day);
    	pobj.isCopied = true;
    	
    	return pobj;
    }

    /**
     * Format and dump the object.
     */
    public void dump() {
    	System.out.print(" " + month + "/" + day + " ");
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
    	// A date operand writes no trace line of its own and never stops tracing.
    	return true;
    }

    /**
     * Return string of this object.
     */
    public String toString() {
    	StringBuffer strbuf;

    	strbuf = new StringBuffer();
    	strbuf.append(month);
    	strbuf.append("/");
    	strbuf.append(day);
    	return strbuf.toString();
    }

    /**
     * Return string for trace.
     */
    String traceStr() {
    	return toString();
    }

    /** month */
    private short month;
    /** day */
    private short day;
}
