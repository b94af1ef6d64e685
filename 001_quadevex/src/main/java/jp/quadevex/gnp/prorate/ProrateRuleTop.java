package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateSector;

/**
 * The statements of one loaded SPA or APDP rule. It is the scope that owns the rule's user
 * variables.
 */
class ProrateRuleTop extends ProrateRuleObject implements ProrateRule {

	/** statements of the rule */
	protected List rules;
	/** user variables of the rule */
	protected List autoVars;

	ProrateRuleTop(List rules) {
		this.rules = rules;
		setAutoVars(new Vector());
	}

	/**
	 * Each statement is copied, stored back and evaluated; the first one that clears apply ends
	 * the rule. Returns the last result.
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

	/**
	 * The copy has its own statement list, so a cached rule list is never changed.
	 */
	public ProrateRuleTop copy(ProrateRuntime runtime) {
		if (isCopied)
			return this;
		ProrateRuleTop pobj = new ProrateRuleTop(new Vector(rules));
		pobj.isCopied = true;
		return pobj;
	}

	public List getAutoVars() { return autoVars; }
	public void setAutoVars(List vector) { autoVars = vector; }

	/**
	 * Returns the user variable of that name, or null.
	 */
	public ProrateRuleObject getAutoVar(String name) {
		for (int i = 0; i < autoVars.size(); i++) {
			ProrateRuleObject pobj = (ProrateRuleObject)autoVars.get(i);
			if (((ProrateVarAuto)pobj).getName().equals(name))
				return pobj;
		}
		return null;
	}

	public void addAutoVar(ProrateRuleObject pobj) {
		autoVars.add(pobj);
	}

	public void dump() {
		System.out.println("RULE(");
		for (int i = 0; i < rules.size(); i++) {
			((ProrateRuleObject)rules.get(i)).dump();
			System.out.println();
		}
		System.out.println(")");
	}

	/**
	 * Traces the evaluated statements one level deeper.
	 */
	public boolean trace(ProrateSector sector, ProrateTrace trace, int level) {
		for (int i = 0; i < rules.size(); i++) {
			ProrateRuleObject pobj = (ProrateRuleObject)rules.get(i);
			if (pobj.isEvaluated())
				trace.trace(pobj, sector, level);
		}
		return true;
	}
}
