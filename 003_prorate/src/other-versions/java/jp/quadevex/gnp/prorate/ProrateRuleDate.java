/*
 * Holds a month/day date constant with ordering comparisons. Dates are ordered by month first and
 * then by day. When the other operand is a multi-value or interval, the comparison is delegated to
 * that operand with the operator mirrored. Any other kind of operand compares as false.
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

  /**
   * Dates are equal only when both month and day match, so 3/15 equals 3/15 but not 3/16.
   */
  boolean equal(ProrateRuleObject other) {
    if (other.isMultival() || other.isInterval())
      return other.equal(this);
    else if (other.isDate())
      return month == ((ProrateRuleDate)other).getMonth() &&
	     day == ((ProrateRuleDate)other).getDay();
    else
      return false;
  }

  /**
   * Month decides first: 4/1 is at or after 3/31 because 4 > 3, while 3/10 is not at or after
   * 3/15.
   */
  boolean gtEq(ProrateRuleObject other) {
    if (other.isMultival() || other.isInterval())
      return other.ltEq(this);
    else if (other.isDate())
      return (month > ((ProrateRuleDate)other).getMonth()) ||
	     (month == ((ProrateRuleDate)other).getMonth() &&
	      day >= ((ProrateRuleDate)other).getDay());
    else
      return false;
  }

  /**
   * Mirror of gtEq: 3/10 is at or before 3/15, and 5/1 is not at or before 4/30.
   */
  boolean ltEq(ProrateRuleObject other) {
    if (other.isMultival() || other.isInterval())
      return other.gtEq(this);
    else if (other.isDate())
      return (month < ((ProrateRuleDate)other).getMonth()) ||
	     (month == ((ProrateRuleDate)other).getMonth() && 
	      day <= ((ProrateRuleDate)other).getDay());
    else
      return false;
  }

  public ProrateRuleObject copy(ProrateRuntime runtime) {

    if (isCopied)
      return this;

    ProrateRuleObject pobj = (ProrateRuleObject) new ProrateRuleDate(month, day);
    pobj.isCopied = true;
    return pobj;
  }

  public void dump() {
    System.out.print(" " + month + "/" + day + " ");
  }

  /**
   * Nothing is traced for a date, and the walk continues.
   */
  boolean trace(ProrateSector sector, ProrateTrace trace, int level)
  {
    return true;
  }

  /**
   * Neither part is zero-padded, so March 5 prints as "3/5".
   */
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
