/*
 * Sets up the registry when the servlet starts and hands every request to the action layer. init
 * creates the tables in an HSQLDB in-memory database and builds a realm from the sqlFile init
 * parameter. It stores both in the servlet context under the DataSource and Realm class names,
 * where actions such as AddCollectionAction read them. service stores the request path in the
 * session, runs the actions and writes back their status as plain text.
 */
package org.wso2.registry.web;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.hsqldb.jdbc.JDBCDataSource;
import org.wso2.registry.RegistryException;
import org.wso2.registry.jdbc.utils.creators.HSQLDatabaseCreator;
import org.wso2.registry.secure.RegistryRealmFactory;
import org.wso2.registry.web.actions.utils.ActionInvoker;
import org.wso2.usermanager.Realm;

/**
 * Starts the web part: creates the registry's in-memory database and realm, keeps them in the
 * servlet context, and runs the request's actions at the collection that its path names.
 */
public class RegistryServlet extends HttpServlet {

    public void init() throws ServletException {
        JDBCDataSource dataSource = new JDBCDataSource();
        dataSource.setUrl("jdbc:hsqldb:mem:registry");
        dataSource.setUser("sa");
        dataSource.setPassword("");
        try {
            new HSQLDatabaseCreator(dataSource).createRegistryDatabase();
            Realm realm = new RegistryRealmFactory().newInMemoryRegistryRealm(
                    getInitParameter("sqlFile"));
            getServletContext().setAttribute(DataSource.class.getName(), dataSource);
            getServletContext().setAttribute(Realm.class.getName(), realm);
        } catch (RegistryException e) {
            throw new ServletException(e.getMessage());
        }
    }

    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        String path = request.getPathInfo();
        // A request without path info, for example one to the servlet root, is stored as "/", so
        // the actions always find a path.
        request.getSession().setAttribute("path", path == null ? "/" : path);
        String status = ActionInvoker.invokeActions(request);
        response.setContentType("text/plain");
        response.getWriter().print(status);
    }
}
