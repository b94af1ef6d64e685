import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import jp.quadevex.gnp.prorate.ProrateImpl;
import jp.quadevex.gnp.prorate.ProrateRuleObjectFactory;
import jp.quadevex.gnp.prorate.ProrateTaxImpl;
import jp.quadevex.gnp.prorate.database.ProrateRdb;
import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.fcalc.ProrateFCalcImpl;
import jp.quadevex.gnp.rulebase.ProrateRulebase;
import jp.quadevex.gnp.rulebase.xml.XmlRulebaseLru;

import org.junit.jupiter.api.Test;

/** J1: the sample ticket read and prorated as ProrateTestFile.main does it. */
class ProrateTestFileTest {

    // ticket1 read and prorated with the given rule base, wired as ProrateTestFile.main wires it
    static ProrateAudit prorate(ProrateRulebase rulebase) throws Exception {
        ProrateTestFile test = new ProrateTestFile("001_quadevex/src/main/resources/tickets/ticket1.txt");
        test.inputAudit();
        test.audit.setTraceLevel(10);
        ProrateImpl prorate = new ProrateImpl();
        rulebase.setElementFactory(new ProrateRuleObjectFactory());
        prorate.setRulebase(rulebase);
        prorate.setFcalc(new ProrateFCalcImpl());
        prorate.setDatabase(new ProrateRdb());
        assertTrue(prorate.getDatabase().openDatabase());
        prorate.setTax(new ProrateTaxImpl());
        ProrateAudit audit = prorate.prorate(test.audit);
        prorate.getDatabase().closeDatabase();
        return audit;
    }

    @Test
    void sampleTicketIsProratedByTheSampleRules() throws Exception {
        XmlRulebaseLru.initialize();
        ProrateAudit audit = prorate(new XmlRulebaseLru());

        assertEquals(0, audit.getErrorFlag(), audit.getErrorString());
        // NUC 2300 is USD 2200 at ROE 110 and the mean rate 115; the factors share it
        // 5451:2475:6739 (SRP 817.74, 371.29, 1010.96). NH takes 90 % of its SRP (SPA by the
        // EXTF), UA USD 150 (SPA by the PART, with its APDP); JL, with no rule, keeps the rest.
        assertEquals(909.8684, audit.getSectors()[2].getProrateValue(), 1e-4);
        assertEquals(150.0, audit.getSectors()[1].getProrateValue(), 1e-9);
        assertEquals(2200.0 - 150.0 - 909.8684, audit.getSectors()[0].getProrateValue(), 1e-4);
        // the US tax (JPY 2500 at 115) goes to the sector that lands in the USA
        assertEquals(2500.0 / 115.0, audit.getSectors()[0].getTax(), 1e-9);
        assertTrue(Arrays.asList(audit.getTraceStrings()).contains(
                "0:1:SPA applied on [LAX - NYC UA/JL (20060401)] 50.0%of USD300.0(NUC)150.0"));
        assertTrue(Arrays.asList(audit.getTraceStrings()).contains(
                "1:0:ERROR(8 Apply_SPA(JL,JL,20060401): undefined SPA rule)"));
    }
}
