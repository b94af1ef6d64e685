package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateSector;

/**
 * The statements of one loaded SPA or APDP rule, evaluated as those of a PART are. Unlike a PART,
 * it is the scope that owns the rule's user variables.
 */
class ProrateRuleTop extends ProrateRulePart implements ProrateRule {

	/** user variables of the rule */
	protected List autoVars;

	ProrateRuleTop(List rules) {
		super("RULE", rules);
		setAutoVars(new Vector());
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

	public boolean trace(ProrateSector sector, ProrateTrace trace, int level) {
		return super.trace(sector, trace, level);
	}
}
