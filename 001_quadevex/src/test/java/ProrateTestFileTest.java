import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import jp.quadevex.gnp.prorate.ProrateImpl;
import jp.quadevex.gnp.prorate.ProrateRuleObjectFactory;
import jp.quadevex.gnp.prorate.ProrateTaxImpl;
import jp.quadevex.gnp.prorate.database.ProrateRdb;
import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateSector;
import jp.quadevex.gnp.prorate.fcalc.ProrateFCalcImpl;
import jp.quadevex.gnp.rulebase.ProrateRulebase;
import jp.quadevex.gnp.rulebase.xml.XmlRulebaseLru;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The sample ticket read and prorated as ProrateTestFile.main does it. */
class ProrateTestFileTest {

    static final String TICKET1 = "001_quadevex/src/main/resources/tickets/ticket1.txt";

    // ticket1 read and prorated with the given rule base, wired as ProrateTestFile.main wires it
    static ProrateAudit prorate(ProrateRulebase rulebase) throws Exception {
        return prorate(rulebase, read(TICKET1));
    }

    static ProrateAudit read(String ticketFile) {
        ProrateTestFile test = new ProrateTestFile(ticketFile);
        test.inputAudit();
        test.audit.setTraceLevel(10);
        return test.audit;
    }

    static ProrateAudit prorate(ProrateRulebase rulebase, ProrateAudit input) throws Exception {
        ProrateImpl prorate = new ProrateImpl();
        rulebase.setElementFactory(new ProrateRuleObjectFactory());
        prorate.setRulebase(rulebase);
        prorate.setFcalc(new ProrateFCalcImpl());
        prorate.setDatabase(new ProrateRdb());
        assertTrue(prorate.getDatabase().openDatabase());
        prorate.setTax(new ProrateTaxImpl());
        ProrateAudit audit = prorate.prorate(input);
        prorate.getDatabase().closeDatabase();
        return audit;
    }

    @Test
    void aClassDifferenceIndicatorAboveOneMarksTheSector(@TempDir Path dir) throws Exception {
        // TYO-LAX with a class difference of 50, indicator 2
        Path ticket = dir.resolve("ticket.txt");
        Files.write(ticket, new String(Files.readAllBytes(Paths.get(TICKET1)))
                .replace("4/10 0 0 0 0 62", "4/10 0 50 2 0 62").getBytes());
        ProrateAudit audit = read(ticket.toString());
        assertEquals(50.0, audit.getSectors()[0].getClassDiffPlus());
        assertEquals('D', audit.getSectors()[0].getClassDiffIndex());
        assertEquals(0, audit.getSectors()[1].getClassDiffIndex());
    }

    @Test
    void ownTicketingCommissionsAddUpToTheAmountTakenFromTheRate() throws Exception {
        // ticket1, with no coupon, is own ticketing. With the rest not prorated JL keeps its SRP,
        // and the sectors' 1919.1 fall short of the ticket's 2200 and exceed a sale of 1739.1.
        XmlRulebaseLru.initialize();
        for (double salesFare : new double[] { 253000, 200000 }) {
            ProrateAudit input = read(TICKET1);
            input.setNonProrateRest(true);
            input.setSalesFare(salesFare);
            ProrateAudit audit = prorate(new XmlRulebaseLru(), input);

            assertEquals(0, audit.getErrorFlag(), audit.getErrorString());
            // 9 % of the sale at 115
            assertEquals(salesFare / 115 * 0.09, audit.getCommissionAmt(), 1e-9);
            double total = 0.0;
            for (ProrateSector sector : audit.getSectors()) {
                total += sector.getCommission();
                assertEquals(sector.getProrateValue() + sector.getTax() - sector.getCommission(),
                        sector.getInvoiceValue(), 1e-9);
            }
            assertEquals(audit.getCommissionAmt(), total, 1e-9);
            String rate = "(" + salesFare / 115 + "*9.0/100)";
            assertTrue(Arrays.stream(audit.getTraceStrings()).anyMatch(
                    t -> t.startsWith("0:1:commission set") && t.contains(rate)));
        }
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
