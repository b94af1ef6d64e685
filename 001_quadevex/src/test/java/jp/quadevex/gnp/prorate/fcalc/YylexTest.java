/*
 * Checks the fare-calculation lexer by running Yylex to the end of its input and recording each
 * token's numeric code with its matched text. A single string thus shows both how the input is
 * split and which code each piece gets. Blanks never appear in the expected output: they separate
 * tokens without producing any.
 */
package jp.quadevex.gnp.prorate.fcalc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class YylexTest {

    /** Reads the whole string; each token as "code:text", joined by "|". */
    static String tokens(String fareCal) throws Exception {
        Yylex lex = new Yylex(new StringReader(fareCal));
        StringBuffer out = new StringBuffer();
        int code;
        while ( (code = lex.yylex()) >= 0 ) out.append(code + ":" + lex.yytext() + "|");
        return out.toString();
    }

    @Test
    void fareConstructionThenRateAndTaxesAfterEnd() throws Exception {
        // END written straight after NUC2260.00 still comes out as a token of its own, and the
        // rate and tax items after it get distinct codes.
        assertEquals("260:TYO|271:JL(PA)|261:X/LAX|281:M1000.00|270:UA|260:NYC|300:1S50.00|"
                + "301:Q10.00|270:NH|260:TYO|280:1200.00|324:NUC2260.00|340:END|342:ROE110.00|"
                + "343:XT|344:20.00US|",
                tokens("TYO JL(PA) X/LAX M1000.00 UA NYC 1S50.00 Q10.00 NH TYO 1200.00 NUC2260.00END ROE110.00 XT 20.00US"));
    }

    @Test
    void sideTripSurfaceAndAddOns() throws Exception {
        // Single characters come back under their own character codes, 40 for "(" and 41 for ")".
        assertEquals("260:LAX|40:(|270:UA|260:NYC|281:M500.00|41:)|257:/|266:-CHI|272://|"
                + "260:LON|290:D TYOLAX150.00|310:P TYOLAX100.00|318:LESS50.00|331:M/IT|347:NUCIT|",
                tokens("LAX(UA NYC M500.00)/-CHI // LON D TYOLAX150.00 P TYOLAX100.00 LESS50.00 M/IT NUCIT"));
    }
}
