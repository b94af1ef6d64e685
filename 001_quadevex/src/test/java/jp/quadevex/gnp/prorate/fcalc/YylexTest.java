package jp.quadevex.gnp.prorate.fcalc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class YylexTest {

    /** Reads the whole string; each token as "code:text". */
    static String[] tokens(Yylex lex) throws Exception {
        List<String> out = new ArrayList<>();
        int code;
        while ( (code = lex.yylex()) >= 0 ) out.add(code + ":" + lex.yytext());
        return out.toArray(new String[0]);
    }

    @Test
    void fareConstructionThenRateAndTaxesAfterEnd() throws Exception {
        Yylex lex = new Yylex(new StringReader(
                "TYO JL(PA) X/LAX M1000.00 UA NYC 1S50.00 Q10.00 NH TYO 1200.00 NUC2260.00END ROE110.00 XT 20.00US"));
        assertArrayEquals(new String[] { "260:TYO", "271:JL(PA)", "261:X/LAX", "281:M1000.00",
                "270:UA", "260:NYC", "300:1S50.00", "301:Q10.00", "270:NH", "260:TYO",
                "280:1200.00", "324:NUC2260.00", "340:END", "342:ROE110.00", "343:XT",
                "344:20.00US" }, tokens(lex));
        assertTrue(lex.hpn_end);
        assertTrue(lex.get_end);
    }

    @Test
    void sideTripSurfaceAndAddOns() throws Exception {
        assertArrayEquals(new String[] { "260:LAX", "40:(", "270:UA", "260:NYC", "281:M500.00",
                "41:)", "257:/", "266:-CHI", "272://", "260:LON", "290:D TYOLAX150.00",
                "310:P TYOLAX100.00", "318:LESS50.00", "331:M/IT", "347:NUCIT" },
                tokens(new Yylex(new StringReader(
                        "LAX(UA NYC M500.00)/-CHI // LON D TYOLAX150.00 P TYOLAX100.00 LESS50.00 M/IT NUCIT"))));
    }

    @Test
    void roeWithoutEndEndsTheFareConstruction() throws Exception {
        Yylex lex = new Yylex(new StringReader("TYO JL LAX M1000.00 NUC1000.00 ROE110.00 END"));
        String[] t = tokens(lex);
        assertEquals("341:ROE110.00", t[5]);
        assertEquals("340:END", t[6]);
    }

    @Test
    void positionsAndEnd() throws Exception {
        Yylex lex = new Yylex(new StringReader("TYO  *JL"));
        assertEquals(260, lex.yylex());
        assertEquals(3, lex.getPos());
        // A character that starts no token comes back alone.
        assertEquals(256, lex.yylex());
        assertEquals("*", lex.yytext());
        assertEquals(6, lex.getPos());
        assertFalse(lex.get_end);
        assertEquals(270, lex.yylex());
        // The last token reaches the end of input.
        assertTrue(lex.get_end);
        assertFalse(lex.hpn_end);
        assertEquals(-1, lex.yylex());
        assertEquals("JL", lex.yytext());
    }
}
