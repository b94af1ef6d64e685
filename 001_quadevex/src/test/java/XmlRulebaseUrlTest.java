/*
 * Serves rule folders from an in-process HTTP server on the loopback address and installs them
 * with XmlRulebaseUrl. The tests check that served rules prorate the sample ticket as the local
 * folder does, that an install with nothing listening fails on every try, and that SPA, APDP and
 * EXTF lookups work on served files. XmlRulebase's rule list and skip list are static, so each
 * test saves both before and puts them back after.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.rulebase.ProrateRulebase;
import jp.quadevex.gnp.rulebase.ProrateRulebaseException;
import jp.quadevex.gnp.rulebase.xml.XmlRulebase;
import jp.quadevex.gnp.rulebase.xml.XmlRulebaseLru;
import jp.quadevex.gnp.rulebase.xml.XmlRulebaseLruTest;
import jp.quadevex.gnp.rulebase.xml.XmlRulebaseUrl;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The sample rule folder served over HTTP and read through XmlRulebaseUrl. */
class XmlRulebaseUrlTest {

    /**
     * A relative path, so these tests expect to run from the folder that contains 001_quadevex.
     */
    static final File RULE_DIR = new File("001_quadevex/src/main/resources/rulebase");

    // the rule list is static: put back as found, so that the other tests read the local folder
    List rulebaseList;
    List skipInitializeList;

    @TempDir
    File dir;

    @BeforeEach
    void keepRulebaseList() {
        rulebaseList = XmlRulebase.getRulebaseList();
        skipInitializeList = XmlRulebase.getSkipInitializeList();
    }

    @AfterEach
    void restoreRulebaseList() {
        XmlRulebase.setRulebaseList(rulebaseList);
        XmlRulebase.setSkipInitializeList(skipInitializeList);
    }

    // a listing of the folder, one link a line, or the file itself
    static void serve(HttpExchange exchange, File root) throws java.io.IOException {
        // The request path minus the context prefix is resolved under root: "/rulebase/spa/x.xml"
        // maps to root/spa/x.xml.
        File file = new File(root, exchange.getRequestURI().getPath().substring("/rulebase/".length()));
        byte body[];
        if (file.isDirectory()) {
            // Directories are answered with an HTML page holding one relative link per entry, one
            // per line.
            String listing = "<html><body>\n";
            String names[] = file.list();
            for (int i = 0; i < names.length; i++) {
                listing += "<a href=\"" + names[i] + "\">" + names[i] + "</a>\n";
            }
            body = (listing + "</body></html>\n").getBytes("UTF-8");
        }
        else {
            body = Files.readAllBytes(file.toPath());
        }
        // The length sent is the exact body length, and close ends the exchange.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    // root served on 127.0.0.1 and installed from there with the given kinds skipped
    static HttpServer serve(File root, Integer... skip) throws Exception {
        // Port 0 lets the system choose a free port, which is read back from the server address
        // for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rulebase/", exchange -> serve(exchange, root));
        server.start();
        XmlRulebase.setRulebaseList(null);
        // The skip list holds the rule-kind indices to leave out; with none given it is empty.
        XmlRulebase.setSkipInitializeList(new Vector(Arrays.asList(skip)));
        try {
            XmlRulebaseUrl.initialize("http://127.0.0.1:" + server.getAddress().getPort() + "/rulebase");
        }
        catch (Exception e) {
            // The caller never gets the server when install fails, so it is stopped here before
            // rethrowing.
            server.stop(0);
            throw e;
        }
        return server;
    }

    static double[] prorate(ProrateRulebase rulebase) throws Exception {
        ProrateAudit audit = ProrateTestFileTest.prorate(rulebase);
        assertEquals(0, audit.getErrorFlag(), audit.getErrorString());
        double values[] = new double[audit.getSectors().length];
        for (int i = 0; i < values.length; i++) {
            values[i] = audit.getSectors()[i].getProrateValue();
        }
        return values;
    }

    @Test
    void servedRulesProrateAsTheLocalFolder() throws Exception {
        // The local folder is prorated first, giving the values the served run must match.
        XmlRulebaseLru.initialize();
        double local[] = prorate(new XmlRulebaseLru());

        HttpServer server = serve(RULE_DIR);
        try {
            double served[] = prorate(new XmlRulebaseUrl());
            assertArrayEquals(local, served, 1e-9, Arrays.toString(served));
            // UA's USD 150 comes from SPA, PART and APDP rules, NH's from SPA and EXTF
            assertEquals(150.0, served[1], 1e-9);
            assertEquals(909.8684, served[2], 1e-4);
        }
        finally {
            server.stop(0);
        }
    }

    @Test
    void nothingListeningGivesRulebaseException() throws Exception {
        // Binding port 0 and closing the socket yields a port that nothing is listening on, so the
        // connection is refused.
        ServerSocket socket = new ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        XmlRulebase.setRulebaseList(null);
        // Both lists are reset as in serve, so this install starts from no list.
        XmlRulebase.setSkipInitializeList(new Vector());
        assertThrows(ProrateRulebaseException.class,
            () -> XmlRulebaseUrl.initialize("http://127.0.0.1:" + port + "/rulebase"));
        // the failed install leaves no list behind, so the next call tries again
        assertThrows(ProrateRulebaseException.class,
            () -> XmlRulebaseUrl.initialize("http://127.0.0.1:" + port + "/rulebase"));
    }

    @Test
    void servedRunsSelectTheirFirstFile() throws Exception {
        // three files a carrier, one a year from 2006: the search lands on the middle one
        HttpServer server = serve(XmlRulebaseLruTest.ruleFolder(dir));
        try {
            XmlRulebaseUrl rulebase = new XmlRulebaseUrl();
            assertTrue(rulebase.selectSPA("NH", "JL", "20060401"));
            assertTrue(rulebase.selectAPDP("UA", "20060401"));
            // EXTF B has no extf-args
            assertEquals("[[A, $$X], [B]]", XmlRulebaseUrl.getAllActionExtfs().toString());
        }
        finally {
            server.stop(0);
        }
    }

    @Test
    void skippedExtfsListEmpty() throws Exception {
        // With INDEX_EXTF in the skip list, no EXTF files are installed, so the EXTF listing is
        // empty.
        HttpServer server = serve(RULE_DIR, XmlRulebase.INDEX_EXTF);
        try {
            assertEquals("[]", XmlRulebaseUrl.getAllActionExtfs().toString());
        }
        finally {
            server.stop(0);
        }
    }
}
