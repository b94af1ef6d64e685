/*
 * Evaluates rule-language objects directly against a ProrateRuntime, without reading a rule base.
 * setUp gives each test a fresh runtime in SPA mode whose sector records error flags and proration
 * types. rt.apply starts true and is expected to turn false once an error function runs. eq builds
 * an equality of two strings. error builds an error function with code 9, so the sector's error
 * flag shows whether it was reached.
 */
package jp.quadevex.gnp.prorate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.database.ProrateRdb;
import jp.quadevex.gnp.prorate.export.ProrateSector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** AND/OR, CASE, comparisons and the statement lists of a rule and a PART. */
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

    /**
     * The tests keep a reference to the list they pass, so they can check afterwards that
     * evaluation left its elements alone.
     */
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
        // Neither short-circuit case reached error(): apply is still true and no error flag was
        // written.
        assertTrue(rt.apply);
        assertEquals(0, sector.getErrorFlag());
        // an error inside stops with it
        new ProrateRuleAnd(list(eq("A", "A"), error())).eval(rt);
        // With a true first operand AND goes on to error(), which clears apply and writes its code
        // 9 to the sector.
        assertFalse(rt.apply);
        assertEquals(9, sector.getErrorFlag());
    }

    @Test
    void ruleAndPartStopAtAnErrorAndLeaveTheirListAlone() throws Exception {
        ProrateRuleObject uncertain = new ProrateFuncUncertain(list());
        List rules = list(error(), uncertain);
        // The copy is what gets evaluated, so the objects in rules stay as read, as the checks
        // below confirm.
        new ProrateRuleTop(rules).copy(rt).eval(rt);
        assertFalse(rt.apply);
        // The error came first, so the uncertain function after it never ran and the proration
        // type stays 0.
        assertEquals(0, sector.getProrationType());
        // the list read from the rule base keeps its own objects, unevaluated
        assertSame(uncertain, rules.get(1));
        assertFalse(((ProrateRuleObject) rules.get(0)).isEvaluated());

        // Reset because the rule above left apply false.
        rt.apply = true;
        List part = list(uncertain, error());
        new ProrateRulePart("P", part).copy(rt).eval(rt);
        // Here the uncertain function runs before the error and sets the proration type to
        // 0x100000; the error then stops the list and clears apply.
        assertEquals(0x100000, sector.getProrationType());
        assertFalse(rt.apply);
        assertFalse(((ProrateRuleObject) part.get(1)).isEvaluated());
    }

    @Test
    void aNumberComparedWithTextThatIsNoWholeNumberIsUnequal() throws Exception {
        ProrateRuleNumber three = new ProrateRuleNumber(3);
        // "3" reads as the whole number 3 and matches. "2.5" and the blank text compare unequal
        // without raising an error, so apply stays true.
        assertTrue(new ProrateFuncEq(list(three, new ProrateRuleString("3"))).eval(rt).isTrue());
        assertTrue(new ProrateFuncEq(list(three, new ProrateRuleString("2.5"))).eval(rt).isFalse());
        assertTrue(new ProrateFuncEq(list(three, new ProrateRuleString(""))).eval(rt).isFalse());
        assertTrue(rt.apply);
    }

    @Test
    void eachFareBasisSectionIsJudgedOnItsOwn() {
        ProrateRdb db = new ProrateRdb();
        // identifyFare needs the fare-code tables, so classInitialize is given the open database
        // first; the connection is closed before the lookups below.
        assertTrue(db.openDatabase(), db.getErrMessage());
        ProrateRuleObject.classInitialize(db);
        db.closeDatabase();
        ProrateRuleObject o = new ProrateRuleString("");
        // a last section that runs to the end counts as one followed by punctuation
        assertEquals(ProrateRuleObject.FBT_DISCOUNT_FARE, o.identifyFare("YAP"));
        assertEquals(ProrateRuleObject.FBT_NORMAL_FARE, o.identifyFare("YCD"));
        // a section of no known code makes the fare promotional, after a special one too
        assertEquals(ProrateRuleObject.FBT_PROMOTIONAL_FARE, o.identifyFare("YAP/XX/"));
    }

    @Test
    void aCaseGroupWithoutAResultEndsTheCase() throws Exception {
        // the CASE's argument, a PART with no statements, gives nothing to compare
        ProrateRuleObject group = new ProrateRuleCaseAct(
                list(new ProrateRuleCaseBranch(list(new ProrateRuleString("A")))),
                list(new ProrateFuncUncertain(list())));
        // eval gives null and the proration type stays 0, so the uncertain function in the group's
        // action never ran.
        assertNull(new ProrateRuleCase(list(new ProrateRulePart("P", list())), list(group)).eval(rt));
        assertEquals(0, sector.getProrationType());
    }
}
