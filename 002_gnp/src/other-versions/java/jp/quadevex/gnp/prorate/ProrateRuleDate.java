/*
 * A constant month and day with no year. Evaluating it returns the object itself. It orders
 * against another date by month first, then day. Against a multi-value or interval operand it
 * hands the test to that operand with the direction reversed; against any other type it gives
 * false.
 */
package jp.quadevex.gnp.prorate;

import jp.quadevex.gnp.prorate.export.ProrateSector;

class ProrateRuleDate extends ProrateRuleObject {

	private short month;
	private short day;

	ProrateRuleDate(short in_month, short in_day) {
		month = in_month;
		day = in_day;
	}

	public ProrateRuleObject eval(ProrateRuntime runtime) {
		return this;
	}

	boolean isDate() {
		return true;
	}

	short getMonth() {
		return month;
	}

	short getDay() {
		return day;
	}

	boolean equal(ProrateRuleObject other) {
		// The set or range decides membership; any non-date, non-set, non-range operand is never
		// equal.
		if (other.isMultival() || other.isInterval()) return other.equal(this);
		else if (other.isDate()) {
			return month == ((ProrateRuleDate)other).getMonth() && day == ((ProrateRuleDate)other).getDay();
		}
		return false;
	}

	boolean gtEq(ProrateRuleObject other) {
		if (other.isMultival() || other.isInterval()) return other.ltEq(this);
		else if (other.isDate()) {
			// Month decides first and day breaks ties: 3/15 gtEq 3/10 is true, while 2/28 gtEq 3/1
			// is false because 2 < 3.
			return month > ((ProrateRuleDate)other).getMonth() ||
				(month == ((ProrateRuleDate)other).getMonth() && day >= ((ProrateRuleDate)other).getDay());
		}
		return false;
	}

	boolean ltEq(ProrateRuleObject other) {
		if (other.isMultival() || other.isInterval()) return other.gtEq(this);
		else if (other.isDate()) {
			return month < ((ProrateRuleDate)other).getMonth() ||
				(month == ((ProrateRuleDate)other).getMonth() && day <= ((ProrateRuleDate)other).getDay());
		}
		return false;
	}

	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied) return this;  // already copied
		ProrateRuleObject pobj = new ProrateRuleDate(month, day);
		pobj.isCopied = true;
		return pobj;
	}

	public void dump() {
		System.out.print(" " + month + "/" + day + " ");
	}

	/**
	 * A date writes no trace line of its own.
	 */
	boolean trace(ProrateSector sector, ProrateTrace trace, int level) {
		return false;
	}

	public String toString() {
		StringBuffer strbuf = new StringBuffer();
		strbuf.append(month);
		strbuf.append("/");
		strbuf.append(day);
		return strbuf.toString();
	}

	String traceStr() {
		return toString();
	}
}
