/*
 * Resolves a named PART from the audit's rulebase when evaluated, and stands in for that PART's
 * result. eval selects the PART, reads its rules, and wraps them in a ProrateRulePart, which it
 * copies and evaluates. It stores the outcome as this call's evaluated object and closes the
 * rulebase. trace prints this node and then hands that stored result the next level down.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;

import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateSector;
import jp.quadevex.gnp.rulebase.ProrateRulebaseException;

class ProrateRulePartcall extends ProrateRuleObject {
	
	
	protected String name;
	
	ProrateRulePartcall(String partname) {
		name = partname;
	}
	
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception {
		
		try {
			// selectPART must succeed before read(); a false result means no PART of this name
			// exists, so evaluation reports an error and returns null.
			if(!runtime.getAuditImpl().rulebase.selectPART(name)) {
				String	message = name + " : undefined PART";
				error(ProrateAudit.ERR_ERROR, message, runtime);
				return null;
			}
		}
		catch(ProrateRulebaseException e) {
			String	message = "rulebase error in selecting PART " + name;
			error(ProrateAudit.ERR_ERROR, message, runtime);
			return null;
		}
		List rules = null;
		try {
			rules = runtime.getAuditImpl().rulebase.read();
		}
		catch(ProrateRulebaseException e) {
			String	message = "rulebase error in reading PART " + name;
			error(ProrateAudit.ERR_ERROR, message, runtime);
			// Selection has already succeeded at this point, so the rulebase is closed before
			// giving up.
			runtime.getAuditImpl().rulebase.close();
			return null;
		}
		
		// evaluated object is PART
		ProrateRuleObject code = new ProrateRulePart(name, rules);
		ProrateRuleObject pobj =code.copy(runtime);
		ProrateRuleObject ret = pobj.eval(runtime);
		
		// Only when runtime.apply is false does a null PART result turn this call into an error
		// object; otherwise null is stored as the evaluated value.
		if(runtime.apply==false) {
			if(ret==null)
				// this PARTCALL produces an error object
				setErrorObject();
			else
				setEvaluatedObject(ret);
		}
		else 
			setEvaluatedObject(ret);
		
		// free memory
		runtime.getAuditImpl().rulebase.close();
		pobj = null;
		code = null;
		
		return evaluatedObject;
	}
	
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		
		// A copy returns itself from further copy calls; a fresh copy keeps only the name, since
		// the rules are reloaded on every eval.
		if(isCopied==true)
			return this;
		else
		{
			ProrateRuleObject pobj = new ProrateRulePartcall(name);
			
			pobj.isCopied = true;
			
			return pobj;
		}
	}
	
	public void dump() {
		System.out.print(toString());
	}
	
	public String toString() {
		return "Partcall " + name;
	}
	
	public boolean trace(ProrateSector sector, ProrateTrace trace, int level) {
	
		trace.trace(traceStr(), sector.getSequenceNo(), level);
		
		return evaluatedObject.trace(sector, trace, level+1);
	}
	
	String traceStr() {
		return toString();
	}
}
