/*
 * Holds a list of alternative rule objects and behaves as a value that matches any of them. equal,
 * gtEq, ltEq, include and isIncluded each loop over the elements and return true at the first one
 * that passes the test, so an empty list makes all of them false. Comparisons call the other
 * operand with the element and swap gtEq and ltEq so that the direction is kept. copy builds a new
 * list of copied elements and marks the result as copied.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

class ProrateRuleMultival extends ProrateRuleObject {
    protected List values;/*
                           * List<ProrateRuleObject>
                           */

    ProrateRuleMultival(List in_values) {
        super();
        values = in_values;
    }

    @Override
    public ProrateRuleObject eval(ProrateRuntime runtime) {
        evaluatedObject = this;
        return this;
    }

    @Override
    public ProrateRuleObject copy(ProrateRuntime runtime) {
        if (isCopied) {
            return this;
        }
        // The Vector is a fresh list, so replacing its entries with copies below leaves the
        // original values list untouched.
        ProrateRuleObject pobj = new ProrateRuleMultival(new Vector(values));
        for (int i = 0; i < (((ProrateRuleMultival)pobj).values.size()); i++) {
            ((ProrateRuleMultival)pobj).values.set(i,
                            ((ProrateRuleObject)(((ProrateRuleMultival)pobj).values
                                            .get(i))).copy(runtime));
        }
        pobj.isCopied = true;
        return pobj;
    }

    @Override
    public void dump() {
        System.out.print("MULTI(");
        for (int i = 0; i < values.size(); i++) {
            ((ProrateRuleObject)(values.get(i))).dump();
            // A comma follows every element, including the last, so two values print as
            // MULTI(a,b,).
            System.out.print(",");
        }
        System.out.print(")");
    }

    @Override
    public String toString() {
        StringBuffer strbuf = new StringBuffer("");
        for (int i = 0; i < values.size(); i++) {
            // Separators go only between elements, so two values give a,b and an empty list gives
            // an empty string.
            if (i > 0) {
                strbuf.append(",");
            }
            strbuf.append(((ProrateRuleObject)(values.get(i))).toString());
            if (strbuf.charAt(strbuf.length() - 1) == '(') {
                strbuf.append(")");
            }
        }
        return (strbuf.toString());
    }

    @Override
    String traceStr() {
        return (toString());
    }

    @Override
    boolean isMultival() {
        return true;
    }

    List getValues() {
        // The live list is returned rather than a copy, so changes made through it alter this
        // object.
        return values;
    }

    @Override
    boolean equal(ProrateRuleObject other) {
        for (int i = 0; i < values.size(); i++) {
            if (other.equal(((ProrateRuleObject)(values.get(i)))))
                return true;
        }
        return false;
    }

    @Override
    boolean gtEq(ProrateRuleObject other) {
        for (int i = 0; i < values.size(); i++) {
            if (other.ltEq(((ProrateRuleObject)(values.get(i)))))
                return true;
        }
        return false;
    }

    @Override
    boolean ltEq(ProrateRuleObject other) {
        for (int i = 0; i < values.size(); i++) {
            if (other.gtEq(((ProrateRuleObject)(values.get(i)))))
                return true;
        }
        return false;
    }

    @Override
    boolean include(ProrateRuleObject other) {
        for (int i = 0; i < values.size(); i++) {
            ProrateRuleObject obj = (ProrateRuleObject)(values.get(i));
            // For a multi-value or interval operand, the test is asked from that side through
            // isIncluded, so its own elements or bounds are checked.
            if (other.isMultival() || (other.isInterval())) {
                if ((other.isIncluded(obj) == true))
                    return true;
            } else {
                if ((obj.include(other) == true))
                    return true;
            }
        }
        return false;
    }

    @Override
    boolean isIncluded(ProrateRuleObject other) {
        for (int i = 0; i < values.size(); i++) {
            ProrateRuleObject obj = (ProrateRuleObject)(values.get(i));
            if ((other.include(obj) == true))
                return true;
        }
        return false;
    }
}
