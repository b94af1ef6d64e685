/*
 * Opens /audit.do on a fresh embedded server and checks that the page posts to /auditEjb.do with
 * an empty ticket number and an empty sectors textarea; the server is stopped in finally.
 */
package jp.quadevex.gnp.prorate.struts.action;

import static org.junit.jupiter.api.Assertions.assertTrue;

import jp.quadevex.gnp.prorate.struts.WebServer;

import org.junit.jupiter.api.Test;

class AuditActionTest {

    @Test
    void opensTheEmptyInputPage() throws Exception {
        WebServer web = new WebServer();
        try {
            String page = web.get("/audit.do");
            assertTrue(page.contains("action=\"/auditEjb.do"), page);
            assertTrue(page.contains("name=\"ticketNumber\" value=\"\""), page);
            assertTrue(page.contains("<textarea name=\"sectors\" cols=\"100\" rows=\"6\"></textarea>"), page);
        } finally {
            web.stop();
        }
    }
}
