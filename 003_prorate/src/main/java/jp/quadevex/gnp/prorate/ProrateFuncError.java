/*
 * Evaluates the arguments in order, stopping at the first that fails, and only then checks their
 * types. A non-number first argument or a non-string second argument reports ERR_ILLARG, tagged
 * with the argument position, instead of the rule's own error.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

/**
 * Error(number, text): reports the rule error number with the text on the sector and stops the
 * rule. Returns the error object.
 */
class ProrateFuncError extends ProrateFunc
{
	ProrateFuncError(List in_args){
		super(in_args);
	}
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception{
		if(!checkArgnum(2, "Error", runtime)) return null;
		args.set(0, ((ProrateRuleObject)args.get(0)).copy(runtime));
		ProrateRuleObject noObj = ((ProrateRuleObject)args.get(0)).eval(runtime);
		if(noObj == null){
			setErrorObject();
			return null;
		}
		args.set(1, ((ProrateRuleObject)args.get(1)).copy(runtime));
		ProrateRuleObject textObj = ((ProrateRuleObject)args.get(1)).eval(runtime);
		if(textObj == null){
			setErrorObject();
			return null;
		}
		if(!noObj.isNumber()){
			error(ProrateAudit.ERR_ILLARG, "Error:1", runtime);
			return null;
		}
		if(!textObj.isString()){
			error(ProrateAudit.ERR_ILLARG, "Error:2", runtime);
			return null;
		}
		// The int cast truncates toward zero, so a number of 12.9 reports error 12.
		error((int)((ProrateRuleNumber)noObj).getValue(), ((ProrateRuleString)textObj).getValue(), runtime);
		return evaluatedObject;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		// The copy holds the same argument objects in a new Vector; eval replaces each one with
		// its own copy before evaluating it.
		ProrateRuleObject pobj = new ProrateFuncError(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("Error(");
		super.dump();
	}
	public String operatorString() {
		return "Error";
	}
}
