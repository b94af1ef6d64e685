package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

class ProrateRuleOr extends ProrateRuleAO {
	ProrateRuleOr(List cl) {
		super(cl);
	}

	/**
	 * Evaluates the clauses as a logical OR.
	 * 
	 * @throws Exception
	 */
	public ProrateRuleObject eval(ProrateRuntime pr) throws Exception {
		// The shared AND/OR evaluator is given false here to obtain OR behaviour.
		return evalAO(pr, false);
	}

	/**
	 * Returns a copy of this OR rule, or this rule itself if it is already a copy.
	 */
	public ProrateRuleObject copy(ProrateRuntime pr) {
		// An object already marked as a copy is returned as is and never copied again.
		if (isCopied)
			return this;

		// The new Vector gives the copy its own list, but the statement objects inside it are
		// still shared.
		ProrateRuleObject pobj = new ProrateRuleOr(new Vector(statements));
		pobj.isCopied = true;
		return pobj;
	}

	/**
	 * Prints this OR rule for debugging.
	 */
	public void dump() {
		System.out.println("OR" + "(");
		super.dump();
		System.out.println(")");

		dumpValue();
	}

	String traceStr() {
		return "OR" + traceAO();
	}
}
