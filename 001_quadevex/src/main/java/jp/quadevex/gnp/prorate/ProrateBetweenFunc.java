/*
 * Implements the rule function Between(path, a, b), which is true when the path's two places match
 * a and b in either order. eval checks for three arguments and wraps the result of between in a
 * boolean rule object. between copies and evaluates each argument, then tries place 0 against a
 * with place 1 against b, and if that fails, place 1 against a with place 0 against b.
 * betweenCheck1 and betweenCheck2 expand multi-value places, and check1 decides a single match by
 * exact name, country name or area name.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

class ProrateBetweenFunc extends ProrateFunc {
	ProrateBetweenFunc(List in_args) {
		super(in_args);
	}

	/**
	 * Returns null without evaluating when the argument count is not three; otherwise the boolean
	 * result is also stored as this node's evaluated object.
	 */
	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception {
		if (! checkArgnum(3, "Between", runtime)) return null;

		ProrateRuleObject ret = new ProrateRuleBool(between(runtime));
		setEvaluatedObject(ret);
		return ret;
	}

	boolean between(ProrateRuntime runtime) throws Exception {
			// Each argument is replaced by its copy before evaluation, so evaluation acts on the
			// copy now held in args.
			args.set(0, ((ProrateRuleObject)args.get(0)).copy(runtime));
			ProrateRuleObject pathObj = ((ProrateRuleObject)args.get(0)).eval(runtime);
			if (pathObj == null) {
				setErrorObject();
				return false;
			}

			args.set(1, ((ProrateRuleObject)args.get(1)).copy(runtime));
			ProrateRuleObject between1Obj = ((ProrateRuleObject)args.get(1)).eval(runtime);
			if (between1Obj == null) {
				setErrorObject();
				return false;
			}

			args.set(2, ((ProrateRuleObject)args.get(2)).copy(runtime));
			ProrateRuleObject between2Obj = ((ProrateRuleObject)args.get(2)).eval(runtime);
			if (between2Obj == null) {
				setErrorObject();
				return false;
			}

			// The path check comes after all three evaluations, so a null from any argument leads
			// to setErrorObject before an illegal-argument error is raised.
			if (! pathObj.isPath()) { error(ProrateAudit.ERR_ILLARG, "Between:1", runtime); return false; }

			boolean cmp1 = false;
			boolean cmp2 = false;

			// A multi-value endpoint matches if any one of its values matches, and the scan stops
			// at the first hit; an evaluation returning null ends the whole call with false.
			if (between1Obj.isMultival()) {
				List values = ((ProrateRuleMultival)between1Obj).getValues();
				cmp1 = false;
				for (int i = 0; i < values.size(); i++) {
					ProrateRuleObject pobj = ((ProrateRuleObject)(values.get(i))).copy(runtime);
					values.set(i, pobj.copy(runtime));
					ProrateRuleObject betweenObj = ((ProrateRuleObject)(values.get(i))).eval(runtime);
					if (betweenObj == null) {
						setErrorObject();
						return false;
					}
					if (betweenCheck1(pathObj, betweenObj, 0, runtime)) {
						cmp1 = true;
						break;
					}
				}
			}
			else {
				cmp1 = betweenCheck1(pathObj, between1Obj, 0, runtime);
			}

			if (between2Obj.isMultival()) {
				List values = ((ProrateRuleMultival)between2Obj).getValues();
				cmp2 = false;
				for (int i = 0; i < values.size(); i++) {
					ProrateRuleObject pobj = ((ProrateRuleObject)(values.get(i))).copy(runtime);
					values.set(i, pobj.copy(runtime));
					ProrateRuleObject betweenObj = ((ProrateRuleObject)(values.get(i))).eval(runtime);
					if (betweenObj == null) {
						setErrorObject();
						return false;
					}
					if (betweenCheck2(pathObj, betweenObj, 1, runtime)) {
						cmp2 = true;
						break;
					}
				}
			}
			else {
				cmp2 = betweenCheck2(pathObj, between2Obj, 1, runtime);
			}
			// This is the first orientation, a against place 0 and b against place 1, and both
			// must hold; cmp2 is still computed when cmp1 is false.
			if (cmp1 && cmp2) return true;

			// The second orientation swaps the place indexes, so Between(p, "X", "Y") with place 0
			// = "Y" and place 1 = "X" fails the first pass but passes here.
			if (between1Obj.isMultival()) {
				List values = ((ProrateRuleMultival)between1Obj).getValues();
				cmp1 = false;
				for (int i = 0; i < values.size(); i++) {
					ProrateRuleObject pobj = ((ProrateRuleObject)(values.get(i))).copy(runtime);
					values.set(i, pobj.copy(runtime));
					ProrateRuleObject betweenObj = ((ProrateRuleObject)(values.get(i))).eval(runtime);
					if (betweenObj == null) {
						setErrorObject();
						return false;
					}
					if (betweenCheck1(pathObj, betweenObj, 1, runtime)) {
						cmp1 = true;
						break;
					}
				}
			}
			else {
				cmp1 = betweenCheck1(pathObj, between1Obj, 1, runtime);
			}

			if (between2Obj.isMultival()) {
				List values = ((ProrateRuleMultival)between2Obj).getValues();
				cmp2 = false;
				for (int i = 0; i < values.size(); i++) {
					ProrateRuleObject pobj = ((ProrateRuleObject)(values.get(i))).copy(runtime);
					values.set(i, pobj.copy(runtime));
					ProrateRuleObject betweenObj = ((ProrateRuleObject)(values.get(i))).eval(runtime);
					if (betweenObj == null) {
						setErrorObject();
						return false;
					}
					if (betweenCheck2(pathObj, betweenObj, 0, runtime)) {
						cmp2 = true;
						break;
					}
				}
			}
			else {
				cmp2 = betweenCheck2(pathObj, between2Obj, 0, runtime);
			}

			if (cmp1 && cmp2) return true;
			return false;
	}

	/**
	 * Compares one endpoint string with the path's place at index; a non-string endpoint raises
	 * the error tagged Between:2 and yields false.
	 */
	boolean betweenCheck1(
		ProrateRuleObject pathObj,
		ProrateRuleObject betweenObj,
		int index,
		ProrateRuntime runtime
	) throws Exception {
		boolean cmp = false;

		if (! betweenObj.isString()) { error(ProrateAudit.ERR_ILLARG, "Between:2", runtime); return false; }

		ProrateRuleObject pobj = ((ProrateRulePath)pathObj).getPlace(index);
		cmp = false;
		if (pobj.isMultival()) {
			List values = ((ProrateRuleMultival)pobj).getValues();
			// Place values are replaced by copies in the list and evaluated one by one; the first
			// match returns true, and a null evaluation returns false after setErrorObject.
			for (int j = 0; j < values.size(); j++) {
				ProrateRuleObject pobjEach = ((ProrateRuleObject)(values.get(j))).copy(runtime);
				values.set(j, pobjEach.copy(runtime));
				ProrateRuleObject subobj = ((ProrateRuleObject)(values.get(j))).eval(runtime);
				if (subobj == null) {
					setErrorObject();
					return false;
				}
				if (check1(
					((ProrateRuleString)betweenObj).getValue(),
					((ProrateRuleString)subobj).getValue(),
					runtime
				)) {
					cmp = true;
					return cmp;
				}
			}
			return cmp;
		}

		if (check1(
			((ProrateRuleString)betweenObj).getValue(),
			((ProrateRuleString)pobj).getValue(),
			runtime
		)) {
			cmp = true;
		}
		return cmp;
	}

	/**
	 * Same as betweenCheck1 but for the third argument, so its errors are tagged Between:3 and
	 * matching goes through check2.
	 */
	boolean betweenCheck2(
		ProrateRuleObject pathObj,
		ProrateRuleObject betweenObj,
		int index,
		ProrateRuntime runtime
	) throws Exception {
		boolean cmp = false;
		if (! betweenObj.isString()) { error(ProrateAudit.ERR_ILLARG, "Between:3", runtime); return false; }

		ProrateRuleObject pobj = ((ProrateRulePath)pathObj).getPlace(index);
		cmp = false;
		if (pobj.isMultival()) {
			List values = ((ProrateRuleMultival)pobj).getValues();
			for (int j = 0; j < values.size(); j++) {
				ProrateRuleObject pobjEach = ((ProrateRuleObject)(values.get(j))).copy(runtime);
				values.set(j, pobjEach.copy(runtime));
				ProrateRuleObject subobj = ((ProrateRuleObject)(values.get(j))).eval(runtime);
				if (subobj == null) {
					setErrorObject();
					return false;
				}
				if (check2(
					((ProrateRuleString)betweenObj).getValue(),
					((ProrateRuleString)subobj).getValue(),
					runtime
				)) {
					cmp = true;
					return cmp;
				}
			}
			return cmp;
		}

		if (check2(
			((ProrateRuleString)betweenObj).getValue(),
			((ProrateRuleString)pobj).getValue(),
			runtime
		)) {
			cmp = true;
		}
		return cmp;
	}

	/**
	 * A place matches when it equals the endpoint, when its country name equals the endpoint, or
	 * when it has an area name and multiEq accepts the pair; the lookups run in that order and
	 * stop at the first match.
	 */
	boolean check1(String between, String place, ProrateRuntime runtime) {
		boolean isWithin;
		if (place.equals(between)) return true;

		String pCountry = getCountryName(runtime, place);
		if (isWithin = between.equals(pCountry)) return isWithin;

		String pArea = getAreaName(runtime, place);

		if (pArea != null && multiEq(between, pArea)) return true;
		return false;
	}

	/**
	 * Uses the same matching as check1, so both endpoints follow identical rules.
	 */
	boolean check2(String between, String place, ProrateRuntime runtime) {
		return check1(between, place, runtime);
	}

	/**
	 * Returns this when already a copy; otherwise builds a node over a new Vector of the same
	 * argument objects, marked as copied so a later copy call returns it unchanged.
	 */
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied) return this;
		ProrateRuleObject pobj = new ProrateBetweenFunc(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}

	/**
	 * Prints the function name and opening parenthesis, leaving the arguments to the parent's
	 * dump.
	 */
	public void dump() {
		System.out.print("Between(");
		super.dump();
	}

	String operatorString() {
		return "Between";
	}
}
