/*
 * Evaluates Bi_proviso, which takes no arguments and always yields false once the argument count
 * is accepted. That false is also stored as the evaluated object, and the runtime is not
 * consulted.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

class ProrateFuncBiProviso extends ProrateFunc
{
	ProrateFuncBiProviso(List in_args){
		super(in_args);
	}
	public ProrateRuleObject eval(ProrateRuntime runtime) {
		if(!checkArgnum(0, "Bi_proviso", runtime)) return null;
		ProrateRuleObject ret = new ProrateRuleBool(false);
		setEvaluatedObject(ret);
		return ret;
	}
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateFuncBiProviso(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}
	public void dump(){
		System.out.print("Bi_proviso(");
		super.dump();
	}
	public String operatorString() {
		return "Bi_proviso";
	}
}
