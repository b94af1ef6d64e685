/*
 * Checks the proration bean obtained through ProrateEjbClient.makeInstance in two ways. The first
 * test compares it against the ProrateTestFile command-line run on the same sample ticket. The
 * second checks that a settings file naming an unusable database URL makes prorate throw a
 * ProrateException with a fixed message prefix. Both tests change process-wide state (System.out,
 * the PRORATE_PROPERTY_FILE system property) and put it back in finally blocks, so later tests in
 * the same JVM see the original values even when an assertion fails.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import jp.quadevex.gnp.prorate.ejb.client.ProrateEjbClient;
import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The proration bean, reached through ProrateEjbClient in the embedded container, prorates the
 * sample ticket as ProrateTestFile does.
 */
class ProrateEjbTest {
    /**
     * A relative path, so the tests must run from the directory that holds 001_quadevex.
     */
    static final String TICKET = "001_quadevex/src/main/resources/tickets/ticket1.txt";

    /**
     * Like Runnable but allowed to throw checked exceptions, so printed can take
     * ProrateTestFile.main and test::printAudit directly.
     */
    interface Job {
        void run() throws Exception;
    }

    /** What the job prints on System.out. */
    static String printed(Job job) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            job.run();
        } finally {
            // Restored in finally so a failing job does not leave System.out pointing at the
            // buffer.
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    void theBeanProratesTheSampleTicketAsProrateTestFileDoes() throws Exception {
        // ProrateTestFile prints the audit as read, then as prorated.
        String fromMain = printed(() -> ProrateTestFile.main(new String[] {TICKET, "10"}));

        ProrateTestFile test = new ProrateTestFile(TICKET);
        test.inputAudit();
        String read = printed(test::printAudit);
        // Trace level 10 matches the "10" passed to main above, so both runs can print the same
        // trace.
        test.audit.setTraceLevel(10);
        test.audit = ProrateEjbClient.makeInstance().prorate(test.audit);
        String prorated = printed(test::printAudit);

        // Proration must change what printAudit shows; the equality below then shows main prints
        // exactly the read audit followed by the prorated one.
        assertNotEquals(read, prorated);
        assertEquals(fromMain, read + prorated);
    }

    @Test
    void aDatabaseThatCannotBeOpenedFailsTheCallWithAProrateException(@TempDir Path dir) throws Exception {
        Path settings = dir.resolve("prorate.properties");
        Files.write(settings, List.of("GNP_DB_URL=jdbc:none:", "GNP_RULE_DIR=001_quadevex/src/main/resources/rulebase"));
        // Set before makeInstance so the call made inside assertThrows uses these settings.
        System.setProperty("PRORATE_PROPERTY_FILE", settings.toString());
        try {
            ProrateException e = assertThrows(ProrateException.class,
                () -> ProrateEjbClient.makeInstance().prorate(new ProrateAudit()));
            assertTrue(e.getMessage().startsWith("proration service database initialization failed:"));
        } finally {
            // Cleared so tests that run later use the default settings again.
            System.clearProperty("PRORATE_PROPERTY_FILE");
        }
    }
}
