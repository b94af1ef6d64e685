package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateSector;

/**
 * The statements of a PART, called by PARTCALL. It runs in the caller's variable scope.
 */
class ProrateRulePart extends ProrateRuleObject {

	protected String name;
	protected List rules;

	ProrateRulePart(String name, List rules) {
		this.name = name;
		this.rules = rules;
	}

	/**
	 * Each statement is copied, stored back and evaluated; the first one that clears apply ends
	 * the PART. Returns the last result.
	 */
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception {
		ProrateRuleObject ret = null;
		for (int i = 0; i < rules.size(); i++) {
			rules.set(i, ((ProrateRuleObject)rules.get(i)).copy(runtime));
			ret = ((ProrateRuleObject)rules.get(i)).eval(runtime);
			if (!runtime.apply)
				break;
		}
		if (ret == null)
			setErrorObject();
		else
			setEvaluatedObject(ret);
		return ret;
	}

	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleObject pobj = new ProrateRulePart(name, new Vector(rules));
		pobj.isCopied = true;
		return pobj;
	}

	public void dump() {
		System.out.println("PART[" + name + "](");
		for (int i = 0; i < rules.size(); i++) {
			((ProrateRuleObject)rules.get(i)).dump();
			System.out.println();
		}
		System.out.println(")");
	}

	/**
	 * Traces the evaluated statements at the given level.
	 */
	boolean trace(ProrateSector sector, ProrateTrace trace, int level) {
		for (int i = 0; i < rules.size(); i++) {
			ProrateRuleObject pobj = (ProrateRuleObject)rules.get(i);
			if (pobj.isEvaluated())
				trace.trace(pobj, sector, level);
		}
		return true;
	}

	String traceStr() {
		return "PART[" + name + "]";
	}
}
