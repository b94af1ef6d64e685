/*
 * Feeds fare-calculation strings to ProrateFCalcImpl.analyze, together with a ProrateAudit whose
 * sectors come from short "carrier departure destination [fare basis]" specs. The test then checks
 * what analyze wrote back into the audit: fare components per sector, totals, rates, charges and
 * error strings. analyze asserts the boolean result, using the audit's error string as the failure
 * message, and returns the audit for further checks. Within one test the same fcalc serves every
 * call, and its FC_RESULT is read after an analysis.
 */
package jp.quadevex.gnp.prorate.fcalc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import jp.quadevex.gnp.prorate.ProrateAuditImpl;
import jp.quadevex.gnp.prorate.ProrateRuleObject;
import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateSector;

import org.junit.jupiter.api.Test;

class ProrateFCalcImplTest {

    ProrateFCalcImpl fcalc = new ProrateFCalcImpl();

    /** Analyzes fareCalc against sectors given as "carrier dep dest [fare basis]". */
    ProrateAudit analyze(boolean expected, String fareCalc, String... sectors) {
        ProrateSector[] s = new ProrateSector[sectors.length];
        for ( int i = 0; i < sectors.length; i++ ) {
            String[] f = sectors[i].split(" ");
            s[i] = new ProrateSector();
            s[i].setCarrier(f[0]);
            s[i].setDepCode(f[1]);
            s[i].setDestCode(f[2]);
            if ( f.length > 3 ) s[i].setFareBasis(f[3]);
            // -1.0 marks a sector the analysis gave no fare amount; the expected arrays below
            // compare against it.
            s[i].setFareComponent(-1.0);
        }
        ProrateAudit audit = new ProrateAudit();
        audit.setFareCalculation(fareCalc);
        audit.setSectors(s);
        ProrateAuditImpl auditImpl = new ProrateAuditImpl();
        auditImpl.setAudit(audit);
        assertEquals(expected, fcalc.analyze(auditImpl, audit), audit.getErrorString());
        return audit;
    }

    static double[] fares(ProrateAudit audit) {
        double[] d = new double[audit.getSectors().length];
        for ( int i = 0; i < d.length; i++ ) d[i] = audit.getSectors()[i].getFareComponent();
        return d;
    }

    @Test
    void twoComponentsAndStopover() {
        ProrateAudit a = analyze(true,
                "TYO JL LAX M1000.00 UA NYC 1S50.00 NH TYO 1200.00 NUC2250.00END ROE110.00",
                "JL TYO LAX", "UA LAX NYC", "NH NYC TYO");
        // LAX-NYC carries no amount: it opens the second component, which ends at TYO with 1200.
        // The 1S50.00 stopover charge is kept apart, and 1000 + 50 + 1200 = 2250 matches
        // NUC2250.00.
        assertEquals("[1000.0, -1.0, 1200.0]", Arrays.toString(fares(a)));
        // The middle sector belongs to component index 1, the second component.
        assertEquals(1, a.getSectors()[1].getComponentIndex());
        assertEquals(50.0, a.getStopOverCharge());
        assertEquals(2250.0, a.getTotalNuc());
        assertEquals(110.0, a.getRoeRate());
    }

    @Test
    void sideTrip() {
        ProrateAudit a = analyze(true,
                "TYO JL LAX(UA NYC UA LAX M500.00)JL TYO M2000.00 NUC2500.00END ROE110.00",
                "JL TYO LAX", "UA LAX NYC", "UA NYC LAX", "JL LAX TYO");
        // M500.00 inside the parentheses goes to sector 2's sideTripPlus, not to a fare component.
        // The 2000 lands on the last sector, and 500 + 2000 = 2500 NUC.
        assertEquals("[-1.0, -1.0, -1.0, 2000.0]", Arrays.toString(fares(a)));
        assertEquals(500.0, a.getSectors()[2].getSideTripPlus());
        assertEquals(3, a.getSectors()[1].getComponentKind());
        assertEquals(2500.0, a.getTotalNuc());
    }

    @Test
    void surfaceSectorAndTaxesAfterEnd() {
        // Amounts in JPY are turned into NUC by the ROE.
        ProrateAudit a = analyze(true,
                "TYO JL LAX/-NYC NH TYO M220000 JPY220000END ROE110.00 XT 2200US 1000XY",
                "JL TYO LAX", "NH NYC TYO");
        // The single amount, 220000 / 110 = 2000 NUC, lands on the last flown sector; the surface
        // leg LAX-NYC has no sector.
        assertEquals("[-1.0, 2000.0]", Arrays.toString(fares(a)));
        assertEquals(2000.0, a.getTotalNuc());
        // The surface leg and the tax part after XT are each recorded as flags in FC_RESULT.
        assertEquals("ThereIsSurfaceSector,ThereIsFTax", fcalc.makeFcResultStr(fcalc.FC_RESULT));
    }

    @Test
    void localAmountsAreAllTurnedIntoNuc() {
        // A class differential is divided by the ROE like the fares. Class groups as in the
        // sample database.
        ProrateRuleObject.F_classes = "FAP";
        ProrateRuleObject.C_classes = "CJDIZ";
        ProrateRuleObject.Y_classes = "YBMHQKLVSTUWXNEGO";
        ProrateAudit a = analyze(true,
                "TYO JL LAX M110000 D TYOLAX11000 NH NYC M55000 JPY176000END ROE110.00",
                "JL TYO LAX F", "NH LAX NYC Y");
        // 110000 / 110 = 1000 and 55000 / 110 = 500. D TYOLAX11000 becomes 11000 / 110 = 100 on
        // sector 0. The total works out as 110000 + 11000 + 55000 = 176000 JPY.
        assertEquals("[1000.0, 500.0]", Arrays.toString(fares(a)));
        assertEquals(100.0, a.getSectors()[0].getClassDiffPlus());
        // The only amount ends on a trailing surface leg: sectors made from the fare calculation
        // get the total in NUC.
        a = analyze(true, "TYO JL LAX/-NYC M110000 JPY110000END ROE110.00");
        // One sector only, 110000 / 110 = 1000: the surface leg to NYC adds none.
        assertEquals("[1000.0]", Arrays.toString(fares(a)));
    }

    @Test
    void fareBasisAfterAnAmountIsSkipped() {
        ProrateAudit a = analyze(true,
                "TYO JL LAX M1000.00 YLXAP UA NYC NH TYO 1200.00 NUC2200.00END ROE110.00",
                "JL TYO LAX YLXAP", "UA LAX NYC YLXAP", "NH NYC TYO");
        // YLXAP after M1000.00 is passed over, so UA NYC still starts the next component with no
        // amount of its own.
        assertEquals("[1000.0, -1.0, 1200.0]", Arrays.toString(fares(a)));
    }

    @Test
    void malformed() {
        ProrateAudit a = analyze(false,
                "TYO JL LAX M1000.00 UA NYC * NH TYO 1200.00 NUC2200.00END ROE110.00",
                "JL TYO LAX", "UA LAX NYC", "NH NYC TYO");
        // A parse error sets ERA_FARECALC, and the message carries the rest of the string from the
        // bad token on. Fare components stay at -1.0.
        assertEquals(ProrateAudit.ERA_FARECALC, a.getErrorFlag());
        assertEquals("error in analyzing fare calculation [ParseError]* NH TYO 1200.00 NUC2200.00END ROE110.00",
                a.getErrorString());
        assertEquals(-1.0, a.getSectors()[0].getFareComponent());

        // An ROE before END takes END's place; a later END is an error.
        a = analyze(false, "TYO JL LAX M1000.00 NUC1000.00 ROE110.00 END", "JL TYO LAX");
        assertEquals("error in analyzing fare calculation [ROEDescriptionBeforeEND]END",
                a.getErrorString());
        // Without END or ROE the last point is not closed as a leg.
        a = analyze(false, "TYO JL LAX M1000.00 NUC1000.00", "JL TYO LAX");
        assertEquals("error in analyzing fare calculation [SectorCheckFailed,NoEND]",
                a.getErrorString());
        // A sum that does not match the total.
        a = analyze(false, "TYO JL LAX M1000.00 NUC1100.00END", "JL TYO LAX");
        // 1000 does not match NUC1100.00, so the sum check is among the reasons given.
        assertTrue(a.getErrorString().contains("TotalSumCheckFailed"), a.getErrorString());
        // With surface legs only, no sector is made and the analysis fails.
        a = analyze(false, "TYO // LAX // NYC M1000.00 NUC1000.00END");
        assertEquals(0, a.getSectors().length);
        // More taxes than the table holds.
        a = analyze(false, "TYO JL LAX M1000.00 NUC1000.00END ROE110.00 XT" + " 1.00XY".repeat(33),
                "JL TYO LAX");
        assertEquals("error in analyzing fare calculation [ThereAreTooManyTaxes,ThereIsFTax]",
                a.getErrorString());
    }
}
