/*
 * Starts the registry servlet in an embedded Jetty server and adds collections through HTTP POSTs.
 * It then reads the RESOURCE table and the realm back from the servlet context to check what the
 * requests stored. The posts cover a top-level add, an add below it, a repeated path and a post
 * without an action.
 */
package org.wso2.registry.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.servlet.ServletContext;
import javax.sql.DataSource;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;
import org.wso2.usermanager.Realm;

public class RegistryServletTest {

    /**
     * Sends the body as the POST entity, which HttpURLConnection labels as form data by default,
     * so the servlet sees it as request parameters. getInputStream throws on an error status, so a
     * failed request fails the test instead of returning a body.
     */
    private static String post(int port, String path, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + port + path)
                .openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            in.transferTo(answer);
        }
        return answer.toString("UTF-8");
    }

    @Test
    public void addsCollectionsThroughTheServlet() throws Exception {
        // Port 0 lets the system choose a free port. The port actually bound is read from the
        // first connector after start.
        Server server = new Server(0);
        // Sessions are needed because service stores the path with request.getSession().
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        handler.addServlet(RegistryServlet.class, "/*");
        server.setHandler(handler);
        server.start();
        try {
            int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            // The values are form-encoded: text%2Fplain arrives as "text/plain" and Some+docs as
            // "Some docs", the exact values that the row checks below expect.
            String add = "regAction=addCollection&mediaType=text%2Fplain&description=Some+docs"
                    + "&collectionName=";

            assertEquals("SUCCESS", post(port, "/", add + "docs"));
            // The request path /docs becomes the parent, so this post stores the row
            // "/docs/specs".
            assertEquals("SUCCESS", post(port, "/docs", add + "specs"));
            // Adding "/docs" a second time must answer ERROR, and the rows read below show that no
            // second "/docs" row was stored.
            assertEquals("ERROR", post(port, "/", add + "docs"));
            // Without regAction no action runs, yet the answer is still SUCCESS; the rows read
            // below show that no "/other" row was stored.
            assertEquals("SUCCESS", post(port, "/", "collectionName=other"));

            ServletContext context = handler.getServletContext();
            DataSource dataSource = (DataSource) context.getAttribute(DataSource.class.getName());
            // ORDER BY PATH puts "/docs" before "/docs/specs", and the read expects exactly these
            // two rows.
            try (Connection conn = dataSource.getConnection();
                    ResultSet rs = conn.createStatement().executeQuery("SELECT PATH, "
                            + "COLLECTION, MEDIA_TYPE, DESCRIPTION, CREATOR, LAST_UPDATOR, "
                            + "CREATED_TIME FROM RESOURCE ORDER BY PATH")) {
                assertTrue(rs.next());
                assertEquals("/docs", rs.getString(1));
                assertEquals(1, rs.getInt(2));
                assertEquals("text/plain", rs.getString(3));
                assertEquals("Some docs", rs.getString(4));
                assertEquals("anonymous", rs.getString(5));
                assertEquals("anonymous", rs.getString(6));
                assertTrue(rs.getTimestamp(7) != null);
                assertTrue(rs.next());
                assertEquals("/docs/specs", rs.getString(1));
                assertEquals(false, rs.next());
            }
            Realm realm = (Realm) context.getAttribute(Realm.class.getName());
            // The anonymous creator received get on its new collection through the default grants
            // written after the insert.
            assertTrue(realm.isUserAuthorized("anonymous", "/docs",
                    "http://www.wso2.org/projects/registry/actions/get"));
        } finally {
            server.stop();
        }
    }
}
