/*
 * Evaluates the Amount_p rule function: with exactly one argument, it evaluates that argument and
 * yields a ProrateRuleBool that tells whether the result is an amount. The same boolean is also
 * stored as the evaluated object.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

class ProrateFuncAmountP extends ProrateFunc
{
	ProrateFuncAmountP(List in_args){
		super(in_args);
	}
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception{
		if(!checkArgnum(1, "Amount_p", runtime)) return null;
		// The argument is replaced by its copy before it is evaluated, so evaluation state stays
		// on the copy.
		args.set(0,
				((ProrateRuleObject)args.get(0)).copy(runtime));
		ProrateRuleObject pobj = ((ProrateRuleObject)args.get(0)).eval(runtime);
		if(pobj == null){
			setErrorObject();
			return null;
		}
		setEvaluatedObject(new ProrateRuleBool(pobj.isAmount()));
		return evaluatedObject;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateFuncAmountP(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("Amount_p(");
		super.dump();
	}
	public String operatorString() {
		return "Amount_p";
	}
}
