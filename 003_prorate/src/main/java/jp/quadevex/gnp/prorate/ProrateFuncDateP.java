/*
 * Evaluates the Date_p rule function: with exactly one argument, it evaluates that argument and
 * yields a ProrateRuleBool that tells whether the result is a date. The same boolean is also
 * stored as the evaluated object.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

class ProrateFuncDateP extends ProrateFunc
{
	ProrateFuncDateP(List in_args){
		super(in_args);
	}
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception{
		if(!checkArgnum(1, "Date_p", runtime)) return null;
		// The argument is replaced by its copy before it is evaluated, so evaluation state stays
		// on the copy.
		args.set(0,
				((ProrateRuleObject)args.get(0)).copy(runtime));
		ProrateRuleObject pobj = ((ProrateRuleObject)args.get(0)).eval(runtime);
		if(pobj == null){
			setErrorObject();
			return null;
		}
		setEvaluatedObject(new ProrateRuleBool(pobj.isDate()));
		return evaluatedObject;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateFuncDateP(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("Date_p(");
		super.dump();
	}
	public String operatorString() {
		return "Date_p";
	}
}
