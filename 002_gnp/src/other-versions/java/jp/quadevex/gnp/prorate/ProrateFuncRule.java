/*
 * Applies a stored SPA or APDP rule set as a nested call from inside a rule. eval guards recursion
 * with runtime.appliedRules and reads the rules for the audit's issue date from the rulebase. It
 * wraps copies of them in a ProrateRuleTop, installs that on the runtime with setSPA or setAPDP,
 * and runs runtime.eval(). It then restores the caller's rule scope. The call's value is a boolean
 * taken from runtime.apply. trace needs a successful eval, because it walks the rules that eval
 * loaded.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateSector;

class ProrateFuncRule extends ProrateFunc implements ProrateRule {

	protected String carrier;
	protected String tkCarrier;
	protected boolean isSPA;
	protected List rules;

	/**
	 * Passed to rulebase.read on each eval, so a change through setSkipToActions only affects
	 * later calls.
	 */
	protected boolean skipToActions = true;

	protected List autoVars;

	ProrateFuncRule(boolean isSPA, String carrier, String tkCarrier) {
		super(new Vector());
		this.carrier = carrier;
		this.tkCarrier = tkCarrier;
		this.isSPA = isSPA;
		rules = null;
		setAutoVars(new Vector());
	}

	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception {

		// With more than three keys already recorded, a fourth nested application is refused. For
		// example, four keys on the stack give error 8 and a null result, and no rules are read.
		if (runtime.appliedRules.size() > 3) {
			String str = null;
			if (isSPA) {
				str = "Apply_SPA(";
				str += carrier;
				str += ",";
				str += tkCarrier;
				str += ")";
			} else {
				str = "Apply_APDP(";
				str += carrier;
				str += ")";
			}
			str += ": call stack overflow";
			error(8, str, runtime);
			return null;
		}

		// The key is carrier followed by tkCarrier; isSPA is not part of it.
		String key = carrier;
		key += tkCarrier;

		// A key already on the stack means this rule is being applied from inside itself, so error
		// 8 is raised instead of recursing.
		for (int i = 0; i < runtime.appliedRules.size(); i++) {
			if ( ((String) runtime.appliedRules.get(i)).equals(key)) {
				String str = null;
				if (isSPA) {
					str = "Apply_SPA(";
					str += carrier;
					str += ",";
					str += tkCarrier;
					str += ")";
				} else {
					str = "Apply_APDP(";
					str += carrier;
					str += ")";
				}
				str += ": call loops";
				error(8, str, runtime);
				return null;
			}
		}
		// Recorded before evaluation so that nested calls to the same rule are caught by the loop
		// check above, and removed when the rule returns.
		runtime.appliedRules.add(key);

		rules = runtime.getAuditImpl().rulebase.read(isSPA, carrier, tkCarrier, runtime.audit.getIssueDate(), skipToActions);
		// On a load failure the key is removed before returning, so later applications of the same
		// pair are not reported as loops.
		if (rules == null || rules.size() == 0) {
			setErrorObject(8, "error in loading SPA rule " + carrier + "/" + tkCarrier + " for " + runtime.audit.getIssueDate());
			runtime.appliedRules.remove(key);
			return evaluatedObject;
		}

		ProrateRule funcCode = new ProrateRuleTop(rules);

		// Copying gives this call its own rule nodes, marked isCopied, so evaluation state does
		// not land on the nodes just read.
		ProrateRule funcRule = (ProrateRule)((ProrateRuleTop)funcCode).copy(runtime);

		// runtime.rule is saved here and put back after the nested evaluation and trace, so the
		// caller's scope is in force again when this call returns.
		ProrateRule scope = runtime.rule;

		if (isSPA) runtime.setSPA(runtime.audit, runtime.fcomp, runtime.sector, funcRule);
		else runtime.setAPDP(runtime.audit, runtime.fcomp, runtime.sector, funcRule);
		runtime.eval();

		runtime.getAuditImpl().trace.trace(runtime, isSPA ? "SPA" : "APDP", carrier, tkCarrier);

		runtime.getAuditImpl().trace.trace(funcRule, runtime.sector, 1);
		runtime.rule = scope;
		runtime.appliedRules.remove(key);

		runtime.getAuditImpl().rulebase.close();

		// The boolean mirrors runtime.apply as left by the nested evaluation.
		if (!runtime.apply) {
			setEvaluatedObject(new ProrateRuleBool(false));
		} else {
			setEvaluatedObject(new ProrateRuleBool(true));
		}
		return evaluatedObject;
	}

	public ProrateRuleObject copy(ProrateRuntime runtime) {
		// The copy keeps isSPA, carrier and tkCarrier only. Loaded rules and auto variables start
		// empty, and skipToActions goes back to its default of true.
		if (isCopied) return this;  // already copied
		ProrateRuleObject pobj = new ProrateFuncRule(isSPA, carrier, tkCarrier);
		pobj.isCopied = true;
		return pobj;
	}

	public List getAutoVars() {
		return autoVars;
	}
	public void setAutoVars(List vector) {
		autoVars = vector;
	}
	/**
	 * Tries the slot at regist minus 0x600 first, then scans the whole list. For regist 0x602 slot
	 * 2 is checked; if that slot holds another regist, the first entry with a matching regist
	 * wins, and null comes back when none matches.
	 */
	public ProrateRuleObject getAutoVar(short regist) {
		ProrateRuleObject pobj = null;

		short index = (short)(regist - 0x600);
		if (autoVars.size() > index) {
			pobj = (ProrateRuleObject)autoVars.get(index);
		}
		if (pobj == null || ((ProrateVarAuto)pobj).getRegist() != regist) {
			for (int i = 0; i < autoVars.size(); i++) {
				pobj = (ProrateRuleObject)autoVars.get(i);
				if (((ProrateVarAuto)pobj).getRegist() == regist) break;
			}
		}
		if (pobj !=null && ((ProrateVarAuto)pobj).getRegist() == regist) {
			return pobj;
		}
		return null;
	}
	public void addAutoVar(ProrateRuleObject pobj) {
		autoVars.add(pobj);
	}

	public void dump() {
		System.out.print("RULE[" + (isSPA ? "SPA" : "APDP") + ":" + carrier + ":" + tkCarrier + " ](");
		super.dump();

	}

	public boolean trace(ProrateSector sector, ProrateTrace trace, int level) {

		if (!isEvaluated()) return false;

		StringBuffer traceStr = new StringBuffer();
		if (evaluatedObject != null && evaluatedObject != this) {
			traceStr.append(evaluatedObject.traceStr());
			traceStr.append("<-");
		}
		traceStr.append(traceStr());
		trace.trace(traceStr.toString(), sector.getSequenceNo(), level);
		// The loaded rules are traced at this node's own level, not one deeper.
		for (int i = 0; i < rules.size(); i++) {
			if (!trace.trace( (ProrateRuleObject) rules.get(i), sector,level)) return false;
		}

		return traceValue(sector, trace, level + 1);
	}

	public String operatorString() {
		StringBuffer strbuf = new StringBuffer("RULE[");
		strbuf.append(isSPA ? "SPA" : "APDP");
		strbuf.append(":");
		strbuf.append(carrier);
		strbuf.append(":");
		strbuf.append(tkCarrier);
		strbuf.append("]");
		return strbuf.toString();
	}

	public boolean isSkipToActions() {
		return skipToActions;
	}

	public void setSkipToActions(boolean skipToActions) {
		this.skipToActions = skipToActions;
	}
}
