/*
 * Tests single rule functions by evaluating them against a ProrateRuntime built in setUp over the
 * sample database. The runtime holds one TYO-SEL sector in a one-sector fare component of an audit
 * issued 20060401, with US and SW taxes of 10 each. Tests change rt or the sector, then evaluate.
 * The test helper requires rt.apply to stay true and returns the result's truth. The last two
 * tests install the sample XML rulebase, then run whole rule lists through setSPA or setAPDP and
 * rt.eval. A fresh database is opened for every test and closed afterwards.
 */
package jp.quadevex.gnp.prorate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.database.ProrateRdb;
import jp.quadevex.gnp.prorate.export.ProrateAskTable;
import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateFareComponent;
import jp.quadevex.gnp.prorate.export.ProrateSector;
import jp.quadevex.gnp.prorate.export.ProrateTaxData;
import jp.quadevex.gnp.rulebase.xml.XmlRulebaseLru;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rule functions on the sample database, one sector TYO-SEL of an audit issued 20060401. */
class ProrateFuncTest {
    /**
     * Rebuilt for every test by setUp; the audit impl inside rt refers to db, so db stays open
     * until close runs.
     */
    ProrateRdb db;
    ProrateRuntime rt;
    ProrateSector sector;

    @BeforeEach
    void setUp() {
        db = new ProrateRdb();
        // The error message is passed as the failure text, so a failed open reports its reason.
        assertTrue(db.openDatabase(), db.getErrMessage());
        ProrateAudit audit = new ProrateAudit();
        audit.setIssueDate("20060401");
        audit.setInvoiceMonth("200604");
        audit.setAskTable(new ProrateAskTable[0]);
        // SW is the second entry here, and sectorActions expects a tax index of 2 after dividing
        // on SW.
        audit.setTaxMisc(new ProrateTaxData[] { tax("US"), tax("SW") });
        ProrateAuditImpl auditImpl = new ProrateAuditImpl();
        auditImpl.database = db;
        auditImpl.audit = audit;
        sector = new ProrateSector();
        sector.setDepCode("TYO");
        sector.setDestCode("SEL");
        // The runtime fields are filled directly, not through setSPA or setAPDP, so the sector is
        // both current and unified sector and isSPA starts true.
        rt = new ProrateRuntime(auditImpl);
        rt.audit = audit;
        rt.fcomp = new ProrateFareComponent(audit, new ProrateSector[] { sector });
        rt.sector = sector;
        rt.unifiedSector = sector;
        rt.isSPA = true;
    }

    @AfterEach
    void close() {
        db.closeDatabase();
    }

    static ProrateTaxData tax(String type) {
        ProrateTaxData t = new ProrateTaxData();
        t.setType(type);
        t.setAmount(10);
        return t;
    }

    /**
     * Rule function constructors take their arguments as a raw List; a Vector holds them here.
     */
    static List args(Object... a) {
        return new Vector(Arrays.asList(a));
    }

    static ProrateRuleString s(String v) {
        return new ProrateRuleString(v);
    }

    /**
     * Only the cities and the carrier vary between calls; the fare basis and class are always Y
     * and the airports are empty.
     */
    static ProrateSector sector(String from, String to, String carrier) {
        ProrateSector s = new ProrateSector();
        s.setDepCode(from);
        s.setDepAirport("");
        s.setDestCode(to);
        s.setDestAirport("");
        s.setCarrier(carrier);
        s.setFareBasis("Y");
        s.setClassOfService("Y");
        return s;
    }

    static ProrateRulePath path(String... places) {
        List l = new Vector();
        for (String p : places) l.add(s(p));
        return new ProrateRulePath(l);
    }

    /**
     * Fails on any evaluation that clears rt.apply, which is how ProrateFuncError is seen to stop
     * a rule.
     */
    boolean test(ProrateRuleObject f) throws Exception {
        ProrateRuleObject r = f.eval(rt);
        assertTrue(rt.apply, "no error expected");
        return r.isTrue();
    }

    @Test
    void eqAndTypePredicates() throws Exception {
        assertTrue(test(new ProrateFuncEq(args(s("NYC"), s("NYC")))));
        assertFalse(test(new ProrateFuncEq(args(s("NYC"), s("TYO")))));
        assertTrue(test(new ProrateFuncStringP(args(s("A")))));
        assertFalse(test(new ProrateFuncStringP(args(new ProrateRuleNumber(1)))));
        // Component kind 1 counts as mileage and kind 2 does not.
        sector.setComponentKind(1);
        assertTrue(test(new ProrateFuncMileageP(args())));
        sector.setComponentKind(2);
        assertFalse(test(new ProrateFuncMileageP(args())));
        assertTrue(test(new ProrateFuncIntlSectorP(args())));
        // Making the destination OSA turns TYO-SEL into a sector inside one country, so it is no
        // longer international.
        sector.setDestCode("OSA");
        assertFalse(test(new ProrateFuncIntlSectorP(args())));
    }

    @Test
    void viaAndGatewayLookAtIntermediatePlacesOnly() throws Exception {
        ProrateRulePath p = path("TYO", "LAX", "CHI", "NYC", "LON");
        assertTrue(test(new ProrateFuncVia(args(p, s("CHI")))));
        // TYO is the origin, not an intermediate place, so Via rejects it although it is on the
        // path.
        assertFalse(test(new ProrateFuncVia(args(p, s("TYO")))));
        assertTrue(test(new ProrateFuncViaCountry(args(p, s("USA")))));
        assertFalse(test(new ProrateFuncViaCountry(args(p, s("GBR")))));
        assertTrue(test(new ProrateFuncViaArea(args(p, s("TC1")))));
        // TC3 holds only the origin TYO here, so the area check fails for it.
        assertFalse(test(new ProrateFuncViaArea(args(p, s("TC3")))));
        // LAX and NYC border another country, CHI does not
        assertTrue(test(new ProrateFuncGateway(args(p, s("LAX")))));
        assertTrue(test(new ProrateFuncGateway(args(p, s("NYC")))));
        assertFalse(test(new ProrateFuncGateway(args(p, s("CHI")))));
        assertTrue(test(new ProrateFuncGatewayCountry(args(p, s("USA")))));
        // With LAX and NYC as endpoints, CHI is the only intermediate place, and it is no gateway,
        // so USA has no gateway on this path.
        assertFalse(test(new ProrateFuncGatewayCountry(args(path("LAX", "CHI", "NYC"), s("USA")))));
        // a multival names alternatives
        List alt = new Vector(Arrays.asList(s("OSA"), s("NYC")));
        // NYC matches even though OSA is not on the path.
        assertTrue(test(new ProrateFuncVia(args(p, new ProrateRuleMultival(alt)))));
    }

    @Test
    void withinAndExclusive() throws Exception {
        assertTrue(test(new ProrateFuncWithinCountry(args(path("TYO", "OSA"), s("JPN")))));
        assertFalse(test(new ProrateFuncWithinCountry(args(path("TYO", "SEL"), s("JPN")))));
        assertTrue(test(new ProrateFuncWithinArea(args(path("TYO", "SEL"), s("TC3")))));
        assertFalse(test(new ProrateFuncWithinArea(args(path("TYO", "LAX"), s("TC3")))));
        // TYO-SEL never touches USA, while TYO-LAX does.
        assertTrue(test(new ProrateFuncExclusive(args(path("TYO", "SEL"), s("USA")))));
        assertFalse(test(new ProrateFuncExclusive(args(path("TYO", "LAX"), s("USA")))));
        List both = new Vector(Arrays.asList(s("GBR"), s("KOR")));
        // KOR, through SEL, is one of the alternatives, so the path is not exclusive of them.
        assertFalse(test(new ProrateFuncExclusive(args(path("TYO", "SEL"), new ProrateRuleMultival(both)))));
    }

    @Test
    void roundTheWorldComesBackToItsStartAreaAfterTheOtherTwo() throws Exception {
        // The areas run TC3, TC2, TC1 and back to TC3; the second component only goes to TC1 and
        // back, so it fails.
        rt.fcomp = new ProrateFareComponent(rt.audit, new ProrateSector[] {
            sector("TYO", "LON", "JL"), sector("LON", "NYC", "BA"), sector("NYC", "TYO", "JL") });
        assertTrue(test(new ProrateFuncRoundTheWorldP(args())));
        rt.fcomp = new ProrateFareComponent(rt.audit, new ProrateSector[] {
            sector("TYO", "NYC", "JL"), sector("NYC", "TYO", "JL") });
        assertFalse(test(new ProrateFuncRoundTheWorldP(args())));
    }

    @Test
    void aMultiPathCutShortLeavesTheHopsItMade() throws Exception {
        // the next sector is another carrier's, so $MULTI-PATH is TYO SEL only
        sector = sector("TYO", "SEL", "JL");
        rt.sector = sector;
        // Index 0 makes the UA sector the next one, which stops the multi-path after TYO SEL.
        rt.sectorIndex = 0;
        rt.fcomp = new ProrateFareComponent(rt.audit, new ProrateSector[] { sector, sector("SEL", "LAX", "UA") });
        assertFalse(test(new ProrateFuncEq(args(new ProrateVarMultiPath(), path("TYO", "SEL", "LAX")))));
        // rt.hops keeps the 2 of the cut-short path rather than the three places it was compared
        // against.
        assertEquals(2, rt.hops);
    }

    @Test
    void sectorActions() throws Exception {
        assertTrue(test(new ProrateFuncTaxDivid(args(s("SW")))));
        assertEquals(2, sector.getTaxIndex());
        // An unknown tax type gives false and leaves the index from the SW call in place.
        assertFalse(test(new ProrateFuncTaxDivid(args(s("XT")))));
        assertEquals(2, sector.getTaxIndex());

        new ProrateFuncUncertain(args()).eval(rt);
        assertEquals(0x100000, sector.getProrationType());
        rt.isSPA = false;
        new ProrateFuncUncertain(args()).eval(rt);
        // 0x300000 is the earlier 0x100000 plus 0x200000 when the runtime is not under SPA.
        assertEquals(0x300000, sector.getProrationType());
    }

    @Test
    void spaConditionsReplaceEachOther() throws Exception {
        // Bit 0x1000000 survives every call below. Each SPA condition replaces the previous one in
        // the top nibble: high 0x1, low 0x2, high fix 0x4, low fix 0x8.
        sector.setProrationType(0x1000000);
        new ProrateFuncHighSpa(args()).eval(rt);
        assertEquals(0x11000000, sector.getProrationType());
        new ProrateFuncLowSpa(args()).eval(rt);
        assertEquals(0x21000000, sector.getProrationType());
        // JPY 11500 at the April mean rate 115.0 is 100 USD
        new ProrateFuncHighSpaFix(args(new ProrateRuleAmount("JPY", 11500))).eval(rt);
        assertEquals(0x41000000, sector.getProrationType());
        assertEquals(100.0, sector.getFixValue(), 1e-9);
        // A plain number is taken as the fix value without currency conversion, giving 80.
        new ProrateFuncLowSpaFix(args(new ProrateRuleNumber(80))).eval(rt);
        assertEquals(0x81000000, sector.getProrationType());
        assertEquals(80.0, sector.getFixValue());
        // an amount given is not applied as the SPA amount itself
        assertEquals(0.0, sector.getSpaNuc());
    }

    @Test
    void errorStopsTheRuleWithItsNumberAndText() throws Exception {
        // The error number and text are stored on the current sector, and apply is cleared so the
        // rule stops.
        new ProrateFuncError(args(new ProrateRuleNumber(52), s("no tax"))).eval(rt);
        assertFalse(rt.apply);
        assertEquals(52, sector.getErrorFlag());
        assertEquals("no tax", sector.getErrorString());
    }

    /**
     * Installs the sample XML rulebase and a string trace of rt's audit into the audit impl that
     * rt uses; call it after setUp.
     */
    void useSampleRules() throws Exception {
        XmlRulebaseLru.initialize();
        XmlRulebaseLru rulebase = new XmlRulebaseLru();
        rulebase.setElementFactory(new ProrateRuleObjectFactory());
        rt.getAuditImpl().rulebase = rulebase;
        ProrateTraceString trace = new ProrateTraceString();
        trace.setData(rt.audit);
        rt.getAuditImpl().trace = trace;
    }

    @Test
    void anApdpRuleGoesOnAsApdpAfterApplyingAnSpaRule() throws Exception {
        useSampleRules();
        List rules = args(new ProrateFuncRule(true, "NH", "JL"), new ProrateFuncSrp(args()));
        rt.isSPA = false;
        // The rule list is copied against rt before setAPDP attaches it to this sector.
        rt.setAPDP(rt.audit, rt.fcomp, sector, new ProrateRuleTop(rules).copy(rt));
        rt.eval();
        // Applying the SPA rule does not switch the runtime into SPA mode.
        assertFalse(rt.isSPA);
        // the SPA rule's JPY 15000 stays, and the Srp after it counts as APDP
        assertEquals(0x1000100, sector.getProrationType() & 0x1000100);
    }

    @Test
    void theSameSpaRuleAppliedTwiceInTurnIsNoLoop() throws Exception {
        useSampleRules();
        // The same rule named twice in a row, run under SPA.
        List rules = args(new ProrateFuncRule(true, "NH", "JL"), new ProrateFuncRule(true, "NH", "JL"));
        rt.setSPA(rt.audit, rt.fcomp, sector, new ProrateRuleTop(rules).copy(rt));
        rt.eval();
        // The error string becomes the failure text if a loop error is flagged.
        assertEquals(0, sector.getErrorFlag(), sector.getErrorString());
        // the else branch's amount
        assertEquals(15000.0, sector.getSpaBaseAmt());
    }
}
