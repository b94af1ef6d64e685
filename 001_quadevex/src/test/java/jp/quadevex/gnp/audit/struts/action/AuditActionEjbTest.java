/*
 * Posts an airline ticket form to /auditEjb.do on an embedded WebServer, started once for the
 * class and stopped after all tests, and inspects the returned HTML. One test checks the prorated
 * sector rows and the trace text. The other changes only the ticket number so the engine refuses
 * it, then checks the error paragraph. ticket builds a new mutable map on each call, so a test may
 * change entries without affecting the other.
 */
package jp.quadevex.gnp.audit.struts.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.quadevex.gnp.prorate.struts.WebServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The ticket submitted to /auditEjb.do is prorated through the proration EJB.
 */
class AuditActionEjbTest {
    /**
     * Shared by both tests; start and stop bracket the whole class, not each test.
     */
    static WebServer web;

    @BeforeAll
    static void start() throws Exception {
        web = new WebServer();
    }

    @AfterAll
    static void stop() throws Exception {
        web.stop();
    }

    /**
     * Sample ticket 1 (tickets/ticket1.txt), item by item.
     */
    static Map<String, String> ticket() {
        Map<String, String> ticket = new HashMap<String, String>();
        ticket.put("ticketNumber", "1312400000001");
        ticket.put("endorsement", "NONREF");
        ticket.put("issuePlace", "TYO");
        ticket.put("issueDate", "20060401");
        ticket.put("currency", "JPY");
        ticket.put("ticketFare", "253000");
        ticket.put("totalNuc", "0");
        ticket.put("taxes", "US:2500");
        ticket.put("fareCalculation", "TYO JL LAX UA NYC NH TYO M2300.00 NUC2300.00END ROE110.00");
        ticket.put("sectors", "TYO - LAX Y JL Y 0 4/10 0 0 0 0 62\n"
                   + "LAX - NYC Y UA Y 0 4/12 0 0 0 0 15\n"
                   + "NYC - TYO Y NH Y 0 4/15 0 0 0 0 9\n");
        ticket.put("traceLevel", "10");
        return ticket;
    }

    @Test
    void showsTheProratedSectorsAndTrace() throws Exception {
        String page = web.post("/auditEjb.do", ticket());
        // The 15th cell of a sector row is its prorated value; the three share the fare,
        // NUC 2300 at ROE 110 over the five-day rate 115.
        Matcher row = Pattern.compile("<tr><td>(\\d+)</td>(?:\\s*<td>[^<]*</td>){13}\\s*<td>([^<]*)</td>").matcher(page);
        double total = 0.0;
        int sectors = 0;
        while (row.find()) {
            // Rows must arrive numbered 0, 1, 2: the post-increment compares the current count
            // before advancing it.
            assertEquals(String.valueOf(sectors++), row.group(1), page);
            total += Double.parseDouble(row.group(2));
        }
        assertEquals(3, sectors, page);
        // Worked: NUC 2300 × ROE 110 = 253000, matching ticketFare, and 253000 / 115 = 2200; the
        // 0.001 delta absorbs rounding in the printed cells.
        assertEquals(2200.0, total, 0.001, page);
        assertTrue(page.contains("prorateValue set by SPA"), page);
    }

    @Test
    void showsTheErrorOfATicketTheEngineRefuses() throws Exception {
        Map<String, String> ticket = ticket();
        // The engine reports the leading code 999 as an unknown airway, the same code getAirwayId
        // finds nothing for in ProrateRdbTest.
        ticket.put("ticketNumber", "9992400000001");
        String page = web.post("/auditEjb.do", ticket);
        assertTrue(page.contains("<p>failed in proration error 65 Airway No [999]</p>"), page);
    }
}
