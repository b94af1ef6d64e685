/*
 * Represents a closed range between two rule objects as a single value that evaluates to itself.
 * Comparisons count as satisfied when some point of the range would satisfy them: equal checks the
 * other value against both bounds, while gtEq and ltEq test only the far bound. When the other
 * operand is a multi-value, each test is handed to that object so its any-element rule applies.
 * copy and include recurse into both bounds.
 */
package jp.quadevex.gnp.prorate;

import jp.quadevex.gnp.rulebase.ProrateRulebaseElement;

class ProrateRuleInterval extends ProrateRuleObject {
    protected ProrateRuleObject low;
    protected ProrateRuleObject high;

    ProrateRuleInterval(ProrateRuleObject in_low, ProrateRuleObject in_high) {
        super();
        low = in_low;
        high = in_high;
    }

    ProrateRuleInterval(ProrateRulebaseElement in_low,
                        ProrateRulebaseElement in_high) {
        super();
        // Each rulebase element must actually be a ProrateRuleObject, or the cast throws
        // ClassCastException.
        low = (ProrateRuleObject) in_low;
        high = (ProrateRuleObject) in_high;
    }

    @Override
    public ProrateRuleObject eval(ProrateRuntime runtime) {
        evaluatedObject = this;
        return this;
    }

    @Override
    public ProrateRuleObject copy(ProrateRuntime runtime) {
        // An object that copy already produced is returned as it is, so copying a copied tree
        // again does not duplicate it.
        if (isCopied)
            return this;
        ProrateRuleObject pobj =
                new ProrateRuleInterval(low.copy(runtime), high.copy(runtime));
        pobj.isCopied = true;
        return pobj;
    }

    @Override
    public void dump() {
        System.out.print("INTER(");
        low.dump();
        System.out.print("-");
        high.dump();
        System.out.print(")");
    }

    @Override
    public String toString() {
        StringBuffer strbuf = new StringBuffer();
        strbuf.append(low.toString());
        // A bound whose text ends in an open parenthesis gets a closing one, which keeps the
        // output balanced.
        if (strbuf.charAt(strbuf.length() - 1) == '(')
            strbuf.append(")");
        strbuf.append("-");
        strbuf.append(high.toString());
        if (strbuf.charAt(strbuf.length() - 1) == '(')
            strbuf.append(")");
        return (strbuf.toString());
    }

    @Override
    String traceStr() {
        return (toString());
    }

    @Override
    boolean isInterval() {
        return true;
    }

    @Override
    boolean equal(ProrateRuleObject other) {
        if (other.isMultival())
            return (other.equal(this));
        if ((other.gtEq(low)) && (other.ltEq(high)))
            return true;
        return false;
    }

    @Override
    boolean gtEq(ProrateRuleObject other) {
        // The call is mirrored: this >= other is asked as other <= this, so a multi-value can test
        // each of its own elements.
        if (other.isMultival())
            return (other.ltEq(this));
        if (other.ltEq(high))
            return true;
        return false;
    }

    @Override
    boolean ltEq(ProrateRuleObject other) {
        if (other.isMultival())
            return (other.gtEq(this));
        if (other.gtEq(low))
            return true;
        return false;
    }

    @Override
    boolean include(ProrateRuleObject other) {
        // Only the two bounds are tested, never the values between them, and one passing bound is
        // enough.
        if (other.isMultival() || (other.isInterval())) {
            if ((other.isIncluded(low) == true))
                return true;
            if ((other.isIncluded(high) == true))
                return true;
        } else {
            if ((low.include(other) == true))
                return true;
            if ((high.include(other) == true))
                return true;
        }
        return false;
    }

    @Override
    boolean isIncluded(ProrateRuleObject other) {
        if (other.include(low) == true)
            return true;
        if (other.include(high) == true)
            return true;
        return false;
    }
}
