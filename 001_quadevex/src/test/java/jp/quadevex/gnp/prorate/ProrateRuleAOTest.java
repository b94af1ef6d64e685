package jp.quadevex.gnp.prorate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateSector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** AND/OR and the statement lists of a rule and a PART. */
class ProrateRuleAOTest {
    ProrateRuntime rt;
    ProrateSector sector;

    @BeforeEach
    void setUp() {
        sector = new ProrateSector();
        rt = new ProrateRuntime(new ProrateAuditImpl());
        rt.sector = sector;
        rt.isSPA = true;
    }

    static List list(Object... a) {
        return new Vector(Arrays.asList(a));
    }

    static ProrateRuleObject eq(String a, String b) {
        return new ProrateFuncEq(list(new ProrateRuleString(a), new ProrateRuleString(b)));
    }

    static ProrateRuleObject error() {
        return new ProrateFuncError(list(new ProrateRuleNumber(9), new ProrateRuleString("reached")));
    }

    @Test
    void andOrStopAtTheDecidingStatement() throws Exception {
        assertTrue(new ProrateRuleAnd(list(eq("A", "A"), eq("B", "B"))).eval(rt).isTrue());
        assertFalse(new ProrateRuleOr(list(eq("A", "B"), eq("B", "C"))).eval(rt).isTrue());
        // the statement after the deciding one is not evaluated
        assertTrue(new ProrateRuleAnd(list(eq("A", "B"), error())).eval(rt).isFalse());
        assertTrue(new ProrateRuleOr(list(eq("A", "A"), error())).eval(rt).isTrue());
        assertTrue(rt.apply);
        assertEquals(0, sector.getErrorFlag());
        // an error inside stops with it
        new ProrateRuleAnd(list(eq("A", "A"), error())).eval(rt);
        assertFalse(rt.apply);
        assertEquals(9, sector.getErrorFlag());
    }

    @Test
    void ruleAndPartStopAtAnErrorAndLeaveTheirListAlone() throws Exception {
        ProrateRuleObject uncertain = new ProrateFuncUncertain(list());
        List rules = list(error(), uncertain);
        new ProrateRuleTop(rules).copy(rt).eval(rt);
        assertFalse(rt.apply);
        assertEquals(0, sector.getProrationType());
        // the list read from the rule base keeps its own objects, unevaluated
        assertSame(uncertain, rules.get(1));
        assertFalse(((ProrateRuleObject) rules.get(0)).isEvaluated());

        rt.apply = true;
        List part = list(uncertain, error());
        new ProrateRulePart("P", part).copy(rt).eval(rt);
        assertEquals(0x100000, sector.getProrationType());
        assertFalse(rt.apply);
        assertFalse(((ProrateRuleObject) part.get(1)).isEvaluated());
    }
}
