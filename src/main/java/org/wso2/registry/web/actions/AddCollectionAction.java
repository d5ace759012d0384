/*
 * Adds one collection to the registry as a RESOURCE row and then writes default grants on it. The
 * fields are filled through the setters before execute runs. execute builds the path from them,
 * inserts the row and, only after a successful insert, calls AuthorizationUtil for that path and
 * user. A failed insert is logged and rethrown as a RegistryException, and in that case no grants
 * are written.
 */
package org.wso2.registry.web.actions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.wso2.registry.RegistryException;
import org.wso2.registry.jdbc.utils.AuthorizationUtil;
import org.wso2.registry.web.actions.utils.ActionInvoker;
import org.wso2.usermanager.Realm;

public class AddCollectionAction {
    private static final Log log = LogFactory.getLog(AddCollectionAction.class);

    /**
     * Must be set before execute runs, which calls endsWith on it without a null check.
     */
    private String parentPath;
    private String collectionName;
    /**
     * mediaType and description are bound as they are, so null values are passed straight to the
     * insert.
     */
    private String mediaType;
    private String description;

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Adds the collection under the parent path as a RESOURCE row, created by the request's
     * remote user or "anonymous", and gives that user and admin the default grants on it. The
     * DataSource and the Realm are taken from the servlet context.
     * @throws RegistryException
     */
    public String execute(HttpServletRequest request) throws RegistryException {
        ServletContext context = request.getServletContext();
        DataSource dataSource = (DataSource) context.getAttribute(DataSource.class.getName());
        Realm realm = (Realm) context.getAttribute(Realm.class.getName());

        // A request without an authenticated user is recorded as "anonymous". That name becomes
        // the creator, the last updater and the user given the default grants.
        String user = request.getRemoteUser();
        if (user == null) {
            user = "anonymous";
        }
        // The parent path and the name are joined with exactly one slash between them. For
        // example, "/" and "docs" give "/docs", and "/docs" and "specs" give "/docs/specs". The
        // name itself is not checked.
        String path = parentPath.endsWith("/") ? parentPath + collectionName
                : parentPath + "/" + collectionName;
        // A single timestamp fills both CREATED_TIME and LAST_UPDATED_TIME, so the two are equal
        // on a new row.
        Timestamp now = new Timestamp(System.currentTimeMillis());

        try (Connection conn = dataSource.getConnection();
                PreparedStatement s = conn.prepareStatement("INSERT INTO RESOURCE (RID, " +
                        "PATH, MEDIA_TYPE, COLLECTION, CREATOR, CREATED_TIME, LAST_UPDATOR, " +
                        "LAST_UPDATED_TIME, DESCRIPTION, EQUIVALENT_VERSION, " +
                        "ASSOCIATED_SNAPSHOT_ID) VALUES (?, ?, ?, 1, ?, ?, ?, ?, ?, 0, 0)")) {
            // The RID is a random UUID string and does not depend on the path. Adding the same
            // path twice therefore produces a different RID each time.
            s.setString(1, UUID.randomUUID().toString());
            s.setString(2, path);
            s.setString(3, mediaType);
            s.setString(4, user);
            s.setTimestamp(5, now);
            s.setString(6, user);
            s.setTimestamp(7, now);
            s.setString(8, description);
            s.executeUpdate();
        } catch (SQLException e) {
            String msg = "Could not add the collection " + path + ". \nCaused by "
                    + e.getMessage();
            log.error(msg, e);
            throw new RegistryException(msg);
        }

        // Runs only after the insert has succeeded. If it throws, the RegistryException propagates
        // and the row stays stored.
        new AuthorizationUtil().setDefaultAuthorizations(realm, path, user);
        return ActionInvoker.SUCCESS;
    }
}
