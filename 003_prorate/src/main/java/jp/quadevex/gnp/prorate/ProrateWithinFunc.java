/*
 * Implements the Within rule operator, which tests whether every place along a path lies in a
 * given country or area and returns the answer as a boolean rule object. eval checks for two
 * arguments and wraps the result of within. within evaluates both arguments and accepts one region
 * or several, succeeding on the first region that matches. withinCheck walks the places of the
 * path, and check compares one place's country name, then its area name, against the region.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

/**
 * Within演算子のクラス
 */
class ProrateWithinFunc extends ProrateFunc {

	ProrateWithinFunc(final List in_args) {
		super(in_args);
	}

	@Override
	public ProrateRuleObject eval(final ProrateRuntime runtime) throws Exception {
		if (!checkArgnum(2, "Within", runtime)) {
			return null;
		}

		final ProrateRuleObject ret = new ProrateRuleBool(within(runtime));
		// Records the result on this node before returning it; with a wrong argument count, null
		// is returned and nothing is recorded.
		setEvaluatedObject(ret);
		return ret;
	}

	boolean within(final ProrateRuntime runtime) throws Exception {
		if (!checkArgnum(2, "Within", runtime)) {
			return false;
		}

		// Each argument is replaced in args by its copy before it is evaluated, so the evaluated
		// node is the one this function keeps.
		args.set(0, ((ProrateRuleObject) args.get(0)).copy(runtime));
		ProrateRuleObject pathObj = ((ProrateRuleObject) args.get(0)).eval(runtime);
		if (pathObj == null) {
			setErrorObject();
			return false;
		}

		args.set(1, ((ProrateRuleObject) args.get(1)).copy(runtime));
		final ProrateRuleObject withinObj = ((ProrateRuleObject) args.get(1)).eval(runtime);
		if (withinObj == null) {
			setErrorObject();
			return false;
		}

		if (!pathObj.isPath()) {
			error(ProrateAudit.ERR_ILLARG, "Within:1", runtime);
			return false;
		}

		// Several regions combine by OR: with regions A and B, the path passes if it lies wholly
		// in A or wholly in B; an empty list gives false.
		if (withinObj.isMultival()) {
			final List<ProrateRuleObject> values = ((ProrateRuleMultival) withinObj).getValues();
			for (int i = 0; i < values.size(); i++) {
				ProrateRuleObject pobj = values.get(i).copy(runtime);
				values.set(i, pobj.copy(runtime));
				pobj = values.get(i).eval(runtime);
				if (pobj == null) {
					setErrorObject();
					return false;
				}

				if (withinCheck(pathObj, pobj, runtime)) {
					return true;
				}
			}

			return false;
		} else {
			return withinCheck(pathObj, withinObj, runtime);
		}
	}

	boolean withinCheck(final ProrateRuleObject pathObj,
			final ProrateRuleObject withinObj,
			final ProrateRuntime runtime)
	throws Exception {

		// Starts false, so a path with zero places returns false.
		boolean cmp = false;
		if (!withinObj.isString()) {
			error(ProrateAudit.ERR_ILLARG, "Within:2", runtime);
			return false;
		}

		// Places combine by AND: the loop stops at the first place that fails, leaving cmp false;
		// a place holding several values passes when any one of them matches.
		for (int i = 0; i < ((ProrateRulePath) pathObj).getLength(); i++) {
			final ProrateRuleObject pobj = ((ProrateRulePath) pathObj).getPlace(i);
			cmp = false;
			if (pobj.isMultival()) {
				final List<ProrateRuleObject> values = ((ProrateRuleMultival) pobj).getValues();
				for (int j = 0; j < values.size(); j++) {
					ProrateRuleObject pobjEach = values.get(j).copy(runtime);
					values.set(j, pobjEach.copy(runtime));
					final ProrateRuleObject subobj = values.get(j).eval(runtime);
					if (subobj == null) {
						setErrorObject();
						return false;
					}

					if (check(((ProrateRuleString) withinObj).getValue(),
							((ProrateRuleString) subobj).getValue(),
							runtime)) {
						cmp = true;
						break;
					}
				}

				if (!cmp) {
					break;
				}
			} else {
				if (check(((ProrateRuleString) withinObj).getValue(),
						((ProrateRuleString) pobj).getValue(),
						runtime)) {
					cmp = true;
					// トリップ内ではANDなので1つでも違えばfalseとする
				}
			}
			if (!cmp) {
				break;
			}
		}
		return cmp;
	}

	boolean check(final String within, final String place, final ProrateRuntime runtime) {
		boolean isWithin;
		// A match on country name returns at once; otherwise the place's area name is tested
		// through multiEq.
		final String pCountry = getCountryName(runtime, place);
		isWithin = within.equals(pCountry);
		if (isWithin) {
			return isWithin;
		}
		final String pArea = getAreaName(runtime, place);
		return multiEq(pArea, within);
	}

	@Override
	public ProrateRuleObject copy(final ProrateRuntime runtime) {
		// A node already made by copy returns itself; a fresh copy gets its own Vector with the
		// same argument objects, so replacing an argument in the copy leaves this node's list
		// unchanged.
		if (isCopied) {
			return this;
		}
		final ProrateRuleObject pobj = new ProrateWithinFunc(new Vector<ProrateRuleObject>(args));
		pobj.isCopied = true;
		return pobj;
	}

	@Override
	public void dump() {
		System.out.print("Within(");
		super.dump();
	}

	@Override
	String operatorString() {
		return "Within";
	}
}
