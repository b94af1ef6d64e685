/*
 * A closed range between two rule values. Evaluating it returns the range itself. A value is equal
 * to it when that value is at or above low and at or below high, judged by the value's own
 * comparisons. gtEq and ltEq check only the far endpoint, so they test whether some part of the
 * range is on that side. A multi-value operand takes over each comparison. include and isIncluded
 * look only at the two endpoints.
 */
package jp.quadevex.gnp.prorate;

import jp.quadevex.gnp.rulebase.ProrateRulebaseElement;

class ProrateRuleInterval extends ProrateRuleObject {

	protected ProrateRuleObject low;
	protected ProrateRuleObject high;

	ProrateRuleInterval(ProrateRuleObject in_low, ProrateRuleObject in_high) {
		low = in_low;
		high = in_high;
	}

	ProrateRuleInterval(ProrateRulebaseElement in_low, ProrateRulebaseElement in_high) {
		low = (ProrateRuleObject)in_low;
		high = (ProrateRuleObject)in_high;
	}

	public ProrateRuleObject eval(ProrateRuntime runtime) {
		evaluatedObject = this;
		return this;
	}

	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied) return this;  // already copied
		ProrateRuleObject pobj = new ProrateRuleInterval(
				(ProrateRuleObject)low.copy(runtime), (ProrateRuleObject)high.copy(runtime));
		pobj.isCopied = true;
		return pobj;
	}

	public void dump() {
		System.out.print("INTER(");
		low.dump();
		System.out.print("-");
		high.dump();
		System.out.print(")");
	}

	public String toString() {
		StringBuffer strbuf = new StringBuffer();
		strbuf.append(low.toString());
		if (strbuf.charAt(strbuf.length() - 1) == '(')
			strbuf.append(")");
		strbuf.append("-");
		strbuf.append(high.toString());
		if (strbuf.charAt(strbuf.length() - 1) == '(')
			strbuf.append(")");
		return strbuf.toString();
	}

	String traceStr() {
		return toString();
	}

	boolean isInterval() {
		return true;
	}

	boolean equal(ProrateRuleObject other) {
		if (other.isMultival()) return other.equal(this);
		else {
			// For 3/1-3/31, 3/15 is equal because it is gtEq 3/1 and ltEq 3/31; 4/2 fails the
			// upper test.
			if (other.gtEq(low) && other.ltEq(high)) return true;
		}
		return false;
	}

	boolean gtEq(ProrateRuleObject other) {
		if (other.isMultival()) return other.ltEq(this);
		else {
			// For 10-20, gtEq 15 is true because 15 ltEq 20, and gtEq 25 is false.
			if (other.ltEq(high)) return true;
		}
		return false;
	}

	boolean ltEq(ProrateRuleObject other) {
		if (other.isMultival()) return other.gtEq(this);
		else {
			// For 10-20, ltEq 15 is true because 15 gtEq 10, and ltEq 5 is false.
			if (other.gtEq(low)) return true;
		}
		return false;
	}

	/**
	 * Only the endpoints are tested, never points strictly inside the range.
	 */
	boolean include(ProrateRuleObject other) {
		if (other.isMultival() || other.isInterval()) {
			if (other.isIncluded(low)) return true;
			if (other.isIncluded(high)) return true;
		} else {
			if (low.include(other)) return true;
			if (high.include(other)) return true;
		}
		return false;
	}

	boolean isIncluded(ProrateRuleObject other) {
		if (other.include(low)) return true;
		if (other.include(high)) return true;
		return false;
	}
}
