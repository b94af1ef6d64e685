package jp.quadevex.gnp.prorate;

import java.util.List;

import jp.quadevex.gnp.prorate.export.ProrateSector;

/**
 * Common part of the AND and OR operators: the statements are evaluated in order, AND stops at
 * the first false one and OR at the first true one.
 */
abstract class ProrateRuleAO extends ProrateRuleObject {

	protected List statements;

	ProrateRuleAO(List statements) {
		this.statements = statements;
	}

	/**
	 * Each statement is replaced by its copy and evaluated. A null result or a cleared apply ends
	 * the evaluation with that result (or an error object).
	 */
	ProrateRuleObject evalAO(ProrateRuntime runtime, boolean isAnd) throws Exception {
		boolean result = isAnd;
		for (int i = 0; i < statements.size(); i++) {
			statements.set(i, ((ProrateRuleObject)statements.get(i)).copy(runtime));
			ProrateRuleObject ret = ((ProrateRuleObject)statements.get(i)).eval(runtime);
			if (ret == null || !runtime.apply) {
				if (ret == null)
					setErrorObject();
				else
					setEvaluatedObject(ret);
				return ret;
			}
			if (isAnd && ret.isFalse()) {
				result = false;
				break;
			}
			if (!isAnd && ret.isTrue()) {
				result = true;
				break;
			}
		}
		setEvaluatedObject(new ProrateRuleBool(result));
		return evaluatedObject;
	}

	/**
	 * True as soon as one statement unifies.
	 */
	boolean unification() {
		for (int i = 0; i < statements.size(); i++) {
			if (((ProrateRuleObject)statements.get(i)).unification())
				return true;
		}
		return false;
	}

	boolean trace(ProrateSector sector, ProrateTrace trace, int level) {
		if (!isEvaluated())
			return false;
		trace.trace(traceStr() + traceValueStr(), sector.getSequenceNo(), level);
		for (int i = 0; i < statements.size(); i++) {
			ProrateRuleObject pobj = (ProrateRuleObject)statements.get(i);
			if (pobj.isEvaluated())
				trace.trace(pobj, sector, level + 1);
		}
		return true;
	}

	/**
	 * "(" + the statements' trace strings joined by " " + ")".
	 */
	String traceAO() {
		StringBuffer strbuf = new StringBuffer("(");
		for (int i = 0; i < statements.size(); i++) {
			if (i > 0)
				strbuf.append(" ");
			strbuf.append(((ProrateRuleObject)statements.get(i)).traceStr());
			if (strbuf.charAt(strbuf.length() - 1) == '(')
				strbuf.append(")");
		}
		strbuf.append(")");
		return strbuf.toString();
	}

	public void dump() {
		for (int i = 0; i < statements.size(); i++) {
			((ProrateRuleObject)statements.get(i)).dump();
			System.out.print(" ");
		}
	}
}
