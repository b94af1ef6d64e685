/*
 * Evaluates an if-then-else rule: the tests run in order, and the last test's result picks whether
 * the then list or the else list is evaluated. When any test reports unification(), the tests are
 * instead rerun for each sector of runtime.fcomp, with runtime.unifiedSector set to it, until a
 * sector makes the last test true. State is shared through the runtime: status records whether any
 * test was false, hops is reset to 2, and a false runtime.apply after any step stops evaluation
 * and returns that step's result. trace() reports the tests and the branch that the stored result
 * selected.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateSector;

/**
 * A function which represents a condition of test.
 */
class ProrateRuleTest extends ProrateRuleObject
{
    /**
     * Test conditions, evaluated in order; an empty list leaves the result null, and eval() then
     * fails on it when runtime.apply is true.
     */
    protected List tests;
    protected List thens;
    protected List elses;

    /**
     * Constructor
     *
     * @param test Test conditions
     * @param then_s Functions evaluated when the tests are true
     * @param else_s Functions evaluated when the tests are false
     */
    ProrateRuleTest(List test, List then_s, List else_s)
    {
        this.tests = test;
        this.thens = then_s;
        this.elses = else_s;
    }

    public ProrateRuleObject eval(ProrateRuntime runtime)
            throws Exception
    {
        ProrateRuleObject ret = null;
        boolean forUnification = false;

        // Reset before the tests so that status reflects only this rule's conditions.
        runtime.status = true;
        runtime.hops = 2;

        /* Are this test function used for the unification? */
        for(int i = 0; i < tests.size(); i++) {
            // A single test asking for unification switches the whole rule to the sector search.
            if(((ProrateRuleObject)tests.get(i)).unification()) {
                forUnification = true;
                break;
            }
        }

        /* process when it is a test of if-then-else */
        if(!forUnification) {
            for(int i = 0; i < tests.size(); i++) {
                ProrateRuleObject pobj = (ProrateRuleObject)tests.get(i);
                // Each test is replaced by its copy before evaluation so that trace() later reads
                // the evaluated instances.
                tests.set(i, pobj.copy(runtime));
                ret = ((ProrateRuleObject)tests.get(i)).eval(runtime);
                /*  process when it is a test of looooking for tables */
                if(!runtime.apply) {
                    // With apply off, the first test's value is the result and the remaining tests
                    // are skipped.
                    if(ret == null) {
                        setErrorObject();
                    } else {
                        setEvaluatedObject(ret);
                    }
                    return ret;
                }
                // Only status remembers an earlier false test; ret keeps the latest, so with tests
                // false then true, status is false but the then branch runs.
                if(ret.isFalse()) {
                    runtime.status = false;
                }
            }
        }

        /* Looking for interim shares */
        else {
            ret = unify(runtime);
        }
        // Repeats the apply check for the unification path, since unify() returns early when apply
        // goes off.
        if(!runtime.apply) {
            if(ret == null) {
                setErrorObject();
            } else {
                setEvaluatedObject(ret);
            }
            return ret;
        }
        setEvaluatedObject(ret);

        /* process when tests are true */
        if(ret.isTrue()) {
            // Each branch function is copied in place before evaluation; if one turns apply off,
            // the branch stops and that function's result is returned.
            for(int i = 0; i < thens.size(); i++) {
                ProrateRuleObject pobj = (ProrateRuleObject)thens.get(i);
                thens.set(i, pobj.copy(runtime));
                ret = ((ProrateRuleObject)thens.get(i)).eval(runtime);
                if(!runtime.apply) {
                    return ret;
                }
            }
        }

        /* process when tests are false */
        else {
            for(int i = 0; i < elses.size(); i++) {
                ProrateRuleObject pobj = (ProrateRuleObject)elses.get(i);
                elses.set(i, pobj.copy(runtime));
                ret = ((ProrateRuleObject)elses.get(i)).eval(runtime);
                if(!runtime.apply) {
                    return ret;
                }
            }
        }

        /* return */
        runtime.hops = 2;
        // The result is the last evaluated branch function, or the test result when the chosen
        // list is empty.
        return ret;
    }

    /**
     * An already copied object returns itself; otherwise the copy gets fresh Vectors holding the
     * same functions, so its own in-place replacements leave this object's lists untouched.
     */
    public ProrateRuleObject copy(ProrateRuntime runtime)
    {
        if(isCopied) {
            return this;
        }
        ProrateRuleObject pobj =
            new ProrateRuleTest(
                    new Vector(tests),
                    new Vector(thens),
                    new Vector(elses));
        pobj.isCopied = true;
        return pobj;
    }

    /**
     * Tries sectors in array order, resetting status and hops for each, and stops at the first
     * sector whose last test is true, leaving runtime.unifiedSector on it. If none matches, the
     * last sector's result is returned with unifiedSector left on that sector. With no sectors the
     * result is null.
     */
    ProrateRuleObject unify(ProrateRuntime runtime)
            throws Exception
    {
        ProrateRuleObject ret = null;

        for(int i = 0; i < runtime.fcomp.getSectors().length; i++) {
            runtime.unifiedSector = runtime.fcomp.getSectors()[i];
            runtime.status = true;
            runtime.hops = 2;
            for(int j = 0; j < tests.size(); j++) {
                ProrateRuleObject pobj = (ProrateRuleObject)tests.get(j);
                tests.set(j, pobj.copy(runtime));
                ret = ((ProrateRuleObject)tests.get(j)).eval(runtime);
                if(!runtime.apply) {
                    if(ret == null) {
                        setErrorObject();
                    } else {
                        setEvaluatedObject(ret);
                    }
                    return ret;
                }
                if(ret.isFalse()) {
                    runtime.status = false;
                }
            }
            if(ret.isTrue()) {
                return ret;
            }
        }
        return ret;
    }

    /**
     * Prints TEST always, and THEN or ELSE only when that list is non-empty.
     */
    public void dump()
    {
        System.out.print("TEST[");
        for(int i = 0; i < tests.size(); i++) {
            ((ProrateRuleObject)tests.get(i)).dump();
        }
        System.out.println("]");

        if(thens.size() > 0) {
            System.out.print("THEN[");
            for(int i = 0; i < thens.size(); i++) {
                ((ProrateRuleObject)thens.get(i)).dump();
            }
            System.out.println("]");
        }

        if(elses.size() > 0) {
            System.out.print("ELSE[");
            for(int i = 0; i < elses.size(); i++) {
                ((ProrateRuleObject)elses.get(i)).dump();
            }
            System.out.println("]");
        }
    }

    /**
     * Writes nothing before eval(); returns false as soon as the trace rejects a line.
     */
    boolean trace(ProrateSector sector, ProrateTrace trace, int level)
    {
        if(!isEvaluated()) {
            return false;
        }

        /* trace input values */
        StringBuffer traceStr = new StringBuffer("TEST");
        traceStr.append(traceValueStr());
        traceStr.append("(");
        for(int i = 0; i < tests.size(); i++) {
            if(i > 0) {
                traceStr.append(" ");
            }
            ProrateRuleObject pobj = (ProrateRuleObject)tests.get(i);
            if(pobj.isEvaluated()) {
                traceStr.append(pobj.traceStr());
                if(traceStr.charAt(traceStr.length() - 1) == '(') {
                    traceStr.append(")");
                }
            }
        }
        traceStr.append(")");
        // A false return from the trace stops tracing and is passed up to the caller.
        if(!trace.trace(traceStr.toString(), sector.getSequenceNo(), level)) {
            return false;
        }

        /* trace additional information values */
        for(int j = 0; j < tests.size(); j++) {
            trace.trace((ProrateRuleObject)tests.get(j), sector, level + 1);
        }

        /* trace output values */
        if(evaluatedObject.isTrue()) {
            if(thens.size() > 0) {
                traceStr = new StringBuffer("THEN");
                traceStr.append("(");
                for(int i = 0; i < thens.size(); i++) {
                    if(i > 0) {
                        traceStr.append(" ");
                    }
                    traceStr.append(((ProrateRuleObject)thens.get(i)).traceStr());
                    if(traceStr.charAt(traceStr.length() - 1) == '(') {
                        traceStr.append(")");
                    }
                }
                // When the functions give no trace text, for example a single function whose text
                // is empty yields "THEN()", the header is shortened to "THEN".
                if(traceStr.toString().equals("THEN()")) {
                    traceStr = new StringBuffer("THEN");
                } else {
                    traceStr.append(")");
                }
                if(!trace.trace(traceStr.toString(), sector.getSequenceNo(), level)) {
                    return false;
                }

                for(int j = 0; j < thens.size(); j++) {
                    trace.trace((ProrateRuleObject)thens.get(j), sector,
                                level + 1);
                }
            }
        }
        if(evaluatedObject.isFalse()) {
            if(elses.size() > 0) {
                traceStr = new StringBuffer("ELSE");
                traceStr.append("(");
                for(int i = 0; i < elses.size(); i++) {
                    if(i > 0) {
                        traceStr.append(" ");
                    }
                    traceStr.append(((ProrateRuleObject)elses.get(i)).traceStr());
                    if(traceStr.charAt(traceStr.length() - 1) == '(') {
                        traceStr.append(")");
                    }
                }
                // Same shortening as the then branch: "ELSE()" becomes "ELSE".
                if(traceStr.toString().equals("ELSE()")) {
                    traceStr = new StringBuffer("ELSE");
                } else {
                    traceStr.append(")");
                }
                if(!trace.trace(traceStr.toString(), sector.getSequenceNo(), level)) {
                    return false;
                }

                for(int j = 0; j < elses.size(); j++) {
                    trace.trace((ProrateRuleObject)elses.get(j), sector,
                                level + 1);
                }
            }
        }

        return true;
    }
}
