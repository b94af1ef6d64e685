/*
 * A numeric constant kept as a double. Evaluating it returns the number itself. Equality accepts
 * another number or a string that parses as an int. Ordering works only against numbers.
 * Multi-value and interval operands take over each comparison with the direction reversed.
 */
package jp.quadevex.gnp.prorate;

import jp.quadevex.gnp.prorate.export.ProrateSector;

class ProrateRuleNumber extends ProrateRuleObject {

	protected double value;

	ProrateRuleNumber(double number) {
		value = number;
	}

	public ProrateRuleObject eval(ProrateRuntime runtime) {
		evaluatedObject = this;
		return this;
	}

	boolean isNumber() {
		return true;
	}

	double getValue() {
		return value;
	}

	void setValue(double number) {
		value = number;
	}

	boolean equal(ProrateRuleObject other) {
		if (other.isMultival() || other.isInterval()) return other.equal(this);
		else if (other.isNumber()) {
			// Exact double equality, so 0.1 + 0.2 does not equal 0.3.
			return value == ((ProrateRuleNumber)other).getValue();
		} else if (other.isString()) {

			// The string is parsed as an int: "12" equals 12.0. A string that is not an integer,
			// such as "12.5", compares false.
			String cdrStr = ((ProrateRuleString)other).getValue();
			int cdrNum;
			try {
				// Integer.parseInt does not trim, so " 12" also fails and compares false.
				cdrNum = Integer.parseInt(cdrStr);	// it is not always valid
			} catch (NumberFormatException e) {
				return false;
			}
			return value == cdrNum;
		}
		return false;

	}

	boolean gtEq(ProrateRuleObject other) {
		if (other.isMultival() || other.isInterval()) return other.ltEq(this);
		else if (other.isNumber()) {
			// Strings are never ordered: 12 equals "12", but gtEq "12" is false.
			return value >= ((ProrateRuleNumber) other).getValue();
		}
		return false;
	}

	boolean ltEq(ProrateRuleObject other) {
		if (other.isMultival() || other.isInterval()) return other.gtEq(this);
		else if (other.isNumber()) {
			return value <= ((ProrateRuleNumber) other).getValue();
		}
		return false;
	}

	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if (isCopied) return this;  // already copied
		ProrateRuleObject pobj = new ProrateRuleNumber(value);
		pobj.isCopied = true;
		return pobj;
	}

	public void dump() {
		System.out.print(" " + value + " ");
	}

	void dumpValue() {
	}

	boolean trace(ProrateSector sector, ProrateTrace trace, int level) {
		return false;
	}

	public String toString() {
		// Double.toString keeps the fraction, so 12 prints as "12.0".
		return Double.toString(value);
	}

	String traceStr() {
		return toString();
	}
}
