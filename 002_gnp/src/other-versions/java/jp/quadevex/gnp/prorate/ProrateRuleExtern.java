/*
 * Calls a named external function stored in the rulebase. eval selects the function by name, then
 * reads its body. It binds each evaluated argument to the auto variable at the same position in
 * argVars, and makes this node the runtime rule scope so those variables resolve here. It then
 * evaluates the body rules in order and restores the caller's scope. The result is the last body
 * rule's value. trace prints name(args), then the arguments, the body and the value.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateSector;
import jp.quadevex.gnp.rulebase.ProrateRulebaseException;

/*
 * external function
 */
class ProrateRuleExtern extends ProrateFunc implements ProrateRule {

	protected String name;
	protected List argVars;

	protected List rules;
	protected List autoVars;

	ProrateRuleExtern(String extfName, List args, List argVars) {
		super(args);
		name = extfName;
		this.args = args;
		this.argVars = argVars;
		rules = null;
		setAutoVars(new Vector());
	}

	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception {

		try {
			// Selection must come before the argument-less read below, which reads the selected
			// function. An unknown name and a rulebase exception both give error 8 and null.
			if (!runtime.getAuditImpl().rulebase.selectEXTF(name)) {
				String str = name + " : undefined EXTF";
				error(8, str, runtime);
				return null;
			}
		} catch (ProrateRulebaseException e) {
			String str = "rulebase error in selecting EXTF " + name;
			error(8, str, runtime);
			return null;
		}

		try {
			rules = runtime.getAuditImpl().rulebase.read();
		} catch (ProrateRulebaseException e) {
			String str = "rulebase error in reading EXTF " + name;
			error(8, str, runtime);
			return null;
		}

		ProrateRuleObject var;
		// argVars needs at least one entry per argument, matched by position. A null entry gives
		// error 3 with the function name.
		for (int i = 0; i < args.size(); i++) {
			var = (ProrateRuleObject) argVars.get(i);
			if (var == null) {
				error(3, name, runtime);
				return this;
			}

			// Each argument is replaced by its copy before it is evaluated, so evaluation state is
			// recorded on the element now stored in args.
			args.set(i,  ( (ProrateRuleObject) args.get(i)).copy(runtime));
			ProrateRuleObject value = ( (ProrateRuleObject) args.get(i)).eval(runtime);
			( (ProrateVarAuto) var).setValue(value);
			// Variables are appended on every call, so evaluating the same instance again adds
			// them again.
			addAutoVar(var);
		}
		ProrateRule scope = runtime.rule;
		runtime.rule = this;
		ProrateRuleObject ret = null;

		// Body rules run in order until one leaves runtime.apply false; ret then holds that rule's
		// result.
		for (int i = 0; i < rules.size(); i++) {
			rules.set(i,  ( (ProrateRuleObject) rules.get(i)).copy(runtime));
			ret = ( (ProrateRuleObject) rules.get(i)).eval(runtime);
			if (!runtime.apply) break;
		}
		runtime.rule = scope;

		// An error object is set only when the body stopped with runtime.apply false and gave
		// null; otherwise ret, even null, becomes the value.
		if (!runtime.apply) {
			if (ret == null) {
				setErrorObject();
			} else setEvaluatedObject(ret);
		} else setEvaluatedObject(ret);

		return evaluatedObject;
	}

	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied) {
			return this;  // already copied
		}
		// New Vectors hold the same elements, so eval can replace entries in the copy's lists
		// without changing this node's lists.
		ProrateRuleObject pobj = new ProrateRuleExtern(name, new Vector(args), new Vector(argVars));
		pobj.isCopied = true;
		return pobj;
	}

	public List getAutoVars() {
		return autoVars;
	}

	public void setAutoVars(List vector) {
		autoVars = vector;
	}

	public ProrateRuleObject getAutoVar(short regist) {
		ProrateRuleObject pobj = null;

		short index = (short) (regist - 0x600);
		if (autoVars.size() > index) {
			pobj = (ProrateRuleObject) autoVars.get(index);
		}
		if (pobj == null || ( (ProrateVarAuto) pobj).getRegist() != regist) {
			for (int i = 0; i < autoVars.size(); i++) {
				pobj = (ProrateRuleObject) autoVars.get(i);
				if ( ( (ProrateVarAuto) pobj).getRegist() == regist) {
					break;
				}
			}
		}
		if (pobj != null && ( (ProrateVarAuto) pobj).getRegist() == regist) {
			return pobj;
		}
		return null;
	}

	public void addAutoVar(ProrateRuleObject pobj) {
		autoVars.add(pobj);
	}

	public void dump() {
		System.out.print("FUNCTION[" + name + "](");
		super.dump();
	}

	public boolean trace(ProrateSector sector, ProrateTrace trace, int level) {

		if (!isEvaluated()) {
			return false;
		}

		StringBuffer traceStr = new StringBuffer();
		if (evaluatedObject != null && evaluatedObject != this) {
			traceStr.append(evaluatedObject.traceStr());
			traceStr.append("<-");
		}
		traceStr.append(traceStr() + "(");
		for (int i = 0; i < args.size(); i++) {
			if (i > 0) {
				traceStr.append(" ");
			}
			traceStr.append( ( (ProrateRuleObject) args.get(i)).traceStr());
			// An argument text ending in an open "(" is closed here.
			if (traceStr.charAt(traceStr.length() - 1) == '(') {
				traceStr.append(")");
			}
		}
		traceStr.append(")");
		trace.trace(traceStr.toString(), sector.getSequenceNo(), level);

		if (!traceArgs(sector, trace, level + 1)) {
			return false;
		}
		// Body rules are traced at this node's level, after the arguments, which are traced one
		// level deeper.
		for (int i = 0; i < rules.size(); i++) {
			if (!trace.trace( (ProrateRuleObject) rules.get(i), sector, level)) {
				return false;
			}
		}

		return traceValue(sector, trace, level + 1);
	}

	/**
	 * The text ends with an open "(". Builders such as the toString methods here append ")" when
	 * an operand's text ends that way.
	 */
	public String operatorString() {
		StringBuffer strbuf = new StringBuffer("FUNCTION[");
		strbuf.append(name);
		strbuf.append("](");

		return strbuf.toString();
	}
}
