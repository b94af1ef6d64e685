/*
 * Runs the command-line client once per command and checks the last line it prints, which holds
 * either the answer or the usage text.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * GetDataClientEjb asks the data-search bean in the embedded container for the sample data.
 */
class GetDataClientEjbTest {

    /** Runs the client and returns the last line it printed. */
    static String run(String... args) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        // Both streams go into one buffer, so an error printed last is what run returns. The
        // finally block puts the real streams back even if main throws.
        System.setErr(new PrintStream(buf, true));
        try {
            GetDataClientEjb.main(args);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // split drops trailing empty strings, so a final newline does not make the last element
        // empty.
        String[] lines = buf.toString().split("\n");
        return lines[lines.length - 1];
    }

    @Test
    void answersFromTheSampleData() {
        assertEquals("getProrateFactor for TYO-LAX : 5451.0", run("factor", "TYO", "LAX", "20060401"));
        assertEquals("getCityName for NRT : TYO", run("city", "NRT"));
        assertEquals("getAirwayId for 131 : JL", run("airway", "131", "20060401"));
        assertEquals("getClassesForMainClass for C : CJDIZ", run("classes", "C"));
    }

    @Test
    void unknownCityIsEmptyAndAMissingArgumentPrintsTheUsage() {
        // An unknown city prints nothing after the colon.
        assertEquals("getCityName for XXX : ", run("city", "XXX"));
        assertEquals("usage : java GetDataClientEjb command(factor|city|airway|classes) arg [date]", run("city"));
    }
}
