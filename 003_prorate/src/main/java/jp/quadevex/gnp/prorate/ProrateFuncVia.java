package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

/**
 * Via(path, place): true when the path passes through the place, that is when one of its
 * intermediate places (not the first or the last) matches. A multival place argument matches if
 * any of its values does.
 */
class ProrateFuncVia extends ProrateFunc {

	ProrateFuncVia(List in_args) {
		super(in_args);
	}

	public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception {
		if (!checkArgnum(2, "Via", runtime)) return null;
		ProrateRuleObject ret = new ProrateRuleBool(via(runtime));
		setEvaluatedObject(ret);
		return ret;
	}

	boolean via(ProrateRuntime runtime) throws Exception {
		args.set(0, ((ProrateRuleObject)args.get(0)).copy(runtime));
		ProrateRuleObject pathObj = ((ProrateRuleObject)args.get(0)).eval(runtime);
		if (pathObj == null) {
			setErrorObject();
			return false;
		}
		args.set(1, ((ProrateRuleObject)args.get(1)).copy(runtime));
		ProrateRuleObject viaObj = ((ProrateRuleObject)args.get(1)).eval(runtime);
		if (viaObj == null) {
			setErrorObject();
			return false;
		}
		if (!pathObj.isPath()) {
			error(ProrateAudit.ERR_ILLARG, operatorString() + ":1", runtime);
			return false;
		}

		List values = new Vector();
		if (viaObj.isMultival()) values.addAll(((ProrateRuleMultival)viaObj).getValues());
		else values.add(viaObj);

		ProrateRulePath path = (ProrateRulePath)pathObj;
		for (int v = 0; v < values.size(); v++) {
			ProrateRuleObject value = ((ProrateRuleObject)values.get(v)).eval(runtime);
			if (value == null) {
				setErrorObject();
				return false;
			}
			if (!value.isString()) {
				error(ProrateAudit.ERR_ILLARG, operatorString() + ":2", runtime);
				return false;
			}
			for (int i = 1; i < path.getLength() - 1; i++) {
				if (isPoint(path, i, runtime)
					&& placeCheck(path.getPlace(i), ((ProrateRuleString)value).getValue(), runtime))
					return true;
			}
		}
		return false;
	}

	/**
	 * A multival place ([city, airport]) matches if any of its values does.
	 */
	boolean placeCheck(ProrateRuleObject pobj, String via, ProrateRuntime runtime) {
		if (pobj.isMultival()) {
			List values = ((ProrateRuleMultival)pobj).getValues();
			for (int j = 0; j < values.size(); j++) {
				if (check(via, ((ProrateRuleString)values.get(j)).getValue(), runtime))
					return true;
			}
			return false;
		}
		return check(via, ((ProrateRuleString)pobj).getValue(), runtime);
	}

	/**
	 * The code of the place itself.
	 */
	boolean check(String via, String place, ProrateRuntime runtime) {
		return place.equals(via);
	}

	/**
	 * Which intermediate places count: every one.
	 */
	boolean isPoint(ProrateRulePath path, int index, ProrateRuntime runtime) {
		return true;
	}

	/**
	 * The code of a place; the city of a [city, airport] multival.
	 */
	String placeName(ProrateRuleObject pobj) {
		if (pobj.isMultival())
			pobj = (ProrateRuleObject)((ProrateRuleMultival)pobj).getValues().get(0);
		return ((ProrateRuleString)pobj).getValue();
	}

	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied) return this;
		ProrateRuleObject pobj = new ProrateFuncVia(new Vector(args));
		pobj.isCopied = true;
		return pobj;
	}

	public void dump() {
		System.out.print("Via(");
		super.dump();
	}

	String operatorString() {
		return "Via";
	}
}
