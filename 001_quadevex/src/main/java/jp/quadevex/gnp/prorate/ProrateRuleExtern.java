package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateSector;
import jp.quadevex.gnp.rulebase.ProrateRulebaseException;

/**
 * Class ProrateRuleExtern represents EXTERN function of APDP, and implements ProrateRule interface.
 *
 *
 */
class ProrateRuleExtern extends ProrateFunc implements ProrateRule{

    /**
     * Construct instance.
     *
     * @param name	(String) function name (no "[]")
     * @param argsList	(List) function arguments list
     */
	ProrateRuleExtern(String name, List argsList){
		// The same list is kept as args. Evaluation later replaces its elements with copies.
		super(argsList);
		this.name = name;
		args = argsList;
		argVars = null;
		rules = null;
		setAutoVars(new Vector());
	}

	/**
     * Evaluate the object. 
     * Select extern function from rulebase. Evaluate and copy all rules in extern function.
     * 
     * @param runtime	(ProrateRuntime) runtime.
     * @return The evaluated object. return null if fails to select or to read extern rule from rulebase.
     */
    public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception{
	    // Both an unknown name and a rulebase exception report error 8 and return null, not this.
	    try {
			if (!runtime.getAuditImpl().rulebase.selectEXTF(name)) {
			    String str = name + " : undefined EXTF";
			    error(ProrateAudit.ERR_ERROR, str, runtime);			
			    return null;
			}
	    }
	    catch (ProrateRulebaseException e) {
			String str = "rulebase error in selecting EXTF " + name;
			error(ProrateAudit.ERR_ERROR, str, runtime);
			return null;
	    }
	    try {
	    	rules = runtime.getAuditImpl().rulebase.read();
	    }
	    catch (ProrateRulebaseException e) {
			String str = "rulebase error in reading EXTF " + name;
			error(ProrateAudit.ERR_ERROR, str, runtime);
			return null;
	    }
	   
	    // set argument variables
	    argVars = new Vector();
		int rulesStart = rules.size();
	    // Leading SET statements with exactly one argument declare the parameters, in order. The
	    // first statement of any other kind starts the body; with none, the body is empty.
	    for (int i=0; i < rules.size(); i++) {
			ProrateRuleObject obj = (ProrateRuleObject) rules.get(i);		
			if (obj instanceof ProrateFuncSet) {
			    ProrateFuncSet funcSet = (ProrateFuncSet) obj;
			    if (funcSet.args.size() != 1) {
			    	rulesStart = i;
					break;
			    }
			    else {
			    	argVars.add(funcSet.args.get(0));
			    }
			}
			else {
			    rulesStart = i;
			    break;
			}
	    }
		int oldRulesSize = rules.size();
	    List newRules = new Vector();
	    for (int i=rulesStart; i < oldRulesSize; i++) {
	   		newRules.add(rules.get(i));
	    }
	    rules = newRules;
		
		// Arguments bind to the parameters by position. Passing more arguments than declared
		// parameters reports error 3.
		for (int i=0; i < args.size(); i++) {		
		    ProrateRuleObject var = i < argVars.size() ? (ProrateRuleObject) argVars.get(i) : null;		
		    if( var == null) {
				error(ProrateAudit.ERR_FUNC, name, runtime);
				return this;
		    }
		    else {			
		    	// The argument is copied before it is evaluated, and args keeps the copy, so
		    	// tracing later sees the evaluated object.
		    	args.set(i, ((ProrateRuleObject) args.get(i)).copy(runtime));
				ProrateRuleObject value = ((ProrateRuleObject)args.get(i)).eval(runtime);
				((ProrateVarAuto)var).setValue(value);
				addAutoVar(var);
		    }
		}
		
		ProrateRule scope = runtime.rule;
		// The body runs with this function as the current rule, and the caller's rule is restored
		// afterwards.
		runtime.rule = this;
		ProrateRuleObject ret = null;		
		for (int i=0; i < rules.size(); i++) {
		   	rules.set(i, ((ProrateRuleObject)rules.get(i)).copy(runtime));
		    // Each body statement is copied and then evaluated. The first statement that clears
		    // apply ends the body.
		    ret = ((ProrateRuleObject)rules.get(i)).eval(runtime);
		    if (!runtime.apply)
		    	break;
		}
		runtime.rule = scope;
		
		if (!runtime.apply) {
		    // maintainance in error processing
		    if (ret == null)
		    	setErrorObject();
		    else
		    	setEvaluatedObject(ret);
		}
		else
		    setEvaluatedObject(ret);
	
		return evaluatedObject;
	}

	/**
     * Override ProrateRuleObject.copy().
     */
    public ProrateRuleObject copy(ProrateRuntime runtime) {
	    if (isCopied)
    		return this;
	    
		// The copy gets a new list holding the same argument objects. Rules and parameters are not
		// carried over; they are read again when the copy is evaluated.
		List argsCopied = new Vector();
		for (int i=0; i < args.size(); i++) {
		    argsCopied.add(args.get(i));
		}
		
		ProrateRuleObject pobj = new ProrateRuleExtern(name, argsCopied);
		pobj.isCopied = true;
		
		return pobj;
    }

	// Implemented methods of interface ProrateRule
	public List getAutoVars() {return this.autoVars;}
	public void setAutoVars(List vector) { this.autoVars = vector;}
	/** 
	 * Search i-var of the specified name from this function's local variables. 
	 * 
	 * @param name name of the i-var to retrieve.
	 * @return The i-var, or Null if not found.
	 */
	public ProrateRuleObject getAutoVar(String name) {
	    ProrateRuleObject pobj = null;
	    
	    // The first match wins. The check after the loop is needed because, when nothing matches,
	    // pobj still holds the last element. An empty list returns null.
	    for (int i=0; i < autoVars.size(); i++) {
	    	pobj = (ProrateRuleObject)autoVars.get(i);
	    	if (((ProrateVarAuto)pobj).getName().equals(name)) {
	    		break;
			}
		}
	    
	    if (pobj != null && ((ProrateVarAuto)pobj).getName().equals(name)) {
		    return pobj;
		}
	    else
	    	return null;
	}
	/** 
	 * Add the specified i-var to this function's local variables.
	 * 
	 * @param pobj the i-var to be added.
 	 */
	public void addAutoVar(ProrateRuleObject pobj) {
	    autoVars.add(pobj);
	}

	/**
     * Format and dump the object.
     */
    public void dump() {
    	System.out.print("FUNCTION[" + name + "](");
    	super.dump();
    }

    /**
     * Trace the object.
     * 
     * @param sector sector for this operation.
     * @param trace trace instance.
     * @param level trace level.
     * @return boolean
     */
    public boolean trace(ProrateSector sector, ProrateTrace trace, int level) {
    	StringBuffer traceStr;

    	// An unevaluated function traces nothing and stops the trace.
    	if (!isEvaluated())
    		return false;

    	traceStr = new StringBuffer();
    	// The result is shown before the call, joined by "<-", unless the function evaluated to
    	// itself.
    	if (evaluatedObject != null && evaluatedObject != this) {
    		traceStr.append(evaluatedObject.traceStr());
    		traceStr.append("<-");
    	}
    	traceStr.append(traceStr());

    	trace.trace(traceStr.toString(), sector.getSequenceNo(), level);
    	if (!traceArgs(sector, trace, level))
    		return false;

    	for (int i=0; i < rules.size(); i++) {
    		if (!trace.trace((ProrateRuleObject)rules.get(i), sector, level + 1))
    			return false;
    	}

    	return traceValue(sector, trace, level + 1);
    }

    /**
     * Return string of this object.
     */
    public String operatorString() {
    	StringBuffer strbuf;

    	strbuf = new StringBuffer("FUNCTION[");
    	strbuf.append(name);
    	strbuf.append("]");
    	return strbuf.toString();
    }

    /** name of the extern function to call */
    protected String name;
    /** rules of extern function */
    protected List rules;
    /** The variables of the extern function. */
    protected List argVars;
    /** The local variable list of the extern function. */
    protected List autoVars;
}
