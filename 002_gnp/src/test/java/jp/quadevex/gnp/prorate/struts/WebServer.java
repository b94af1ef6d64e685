/*
 * Runs the webapp in 002_gnp/src/main/webapp on an embedded Jetty bound to localhost, on a port
 * the system picks. It offers GET and form-POST helpers whose HttpClient keeps cookies, so
 * successive calls share one server session. The constructor returns once the server has started
 * and base holds the bound port. Both get and post go through send, which returns the body only
 * for status 200; stop shuts the server down.
 */
package jp.quadevex.gnp.prorate.struts;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The webapp (002_gnp/src/main/webapp) in an embedded Jetty on a free localhost port, with the
 * classes of the test class path, and a client that keeps the session cookie.
 */
public class WebServer {
    Server server = new Server();
    HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    String base;

    public WebServer() throws Exception {
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        // Port 0 lets the system choose a free port; the actual port is read after start.
        connector.setPort(0);
        server.addConnector(connector);
        // Puts the annotation configuration ahead of the jetty-web.xml step in the server's
        // default configuration list.
        Configuration.ClassList.setServerDefault(server).addBefore(
            "org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
            "org.eclipse.jetty.annotations.AnnotationConfiguration");
        WebAppContext webapp = new WebAppContext("002_gnp/src/main/webapp", "/");
        // Classes are looked up in the parent (test) class path before the webapp's own.
        webapp.setParentLoaderPriority(true);
        // JSP support and the struts tag libraries come from the class path.
        webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
            ".*/apache-jsp-[^/]*\\.jar$|.*/struts-[^/]*\\.jar$");
        server.setHandler(webapp);
        server.start();
        base = "http://localhost:" + connector.getLocalPort();
    }

    public String get(String path) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(base + path)).GET());
    }

    public String post(String path, Map<String, String> fields) throws Exception {
        // Values are URL-encoded as UTF-8 and keys are sent unchanged; for example,
        // {ticketNumber=1 2} gives ticketNumber=1+2.
        String body = fields.entrySet().stream()
            .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
            .collect(Collectors.joining("&"));
        return send(HttpRequest.newBuilder(URI.create(base + path))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(body)));
    }

    String send(HttpRequest.Builder request) throws Exception {
        HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        // Any status other than 200, redirects included (the client does not follow them by
        // default), becomes an IllegalStateException carrying the status and the body.
        if (response.statusCode() != 200) {
            throw new IllegalStateException(response.statusCode() + " " + response.body());
        }
        return response.body();
    }

    public void stop() throws Exception {
        server.stop();
    }
}
