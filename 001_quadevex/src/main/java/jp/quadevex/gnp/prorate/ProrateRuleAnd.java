/*
 * AND operator node. eval passes true to evalAO from ProrateRuleAO, and copy builds a new node
 * over a new list holding the same statement objects, flagged as a copy.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

/** 
 * Class ProrateRuleAnd represents AND operator. 
 *
 *
 */ 
class ProrateRuleAnd extends ProrateRuleAO {
	
    /**
     * Construct instance.
     *
     */
	ProrateRuleAnd(List statements) { super(statements); }
	
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception{
		return evalAO(runtime, true);
	}
	
	public ProrateRuleObject copy(ProrateRuntime runtime) {
	    if (isCopied)
	    	return this;
		
		ProrateRuleObject pobj = new ProrateRuleAnd(new Vector(statements));
		pobj.isCopied = true;
		
		return pobj;
	}
	
	public void dump() {
		System.out.println("AND(");
		super.dump();
		System.out.println(")");
		dumpValue();
	}
	
	String traceStr() {
		return new StringBuilder("AND").append(traceAO()).toString();
	}
	
}
