/*
 * Builds the registry's schema on a DataSource. Each abstract getter returns one complete CREATE
 * TABLE statement in a given database's form, and createRegistryDatabase collects the 24
 * statements into an array and runs them in array order on one connection. A subclass adds nothing
 * to the run itself; it decides only the SQL text. Any SQLException stops the run at that
 * statement and comes out as a RegistryException carrying the driver's message.
 */
package org.wso2.registry.jdbc.utils.creators;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.wso2.registry.RegistryException;

/**
 * Creates the registry and user-management tables on a DataSource. Subclasses supply the CREATE
 * TABLE statement of each table in their database's form.
 */
public abstract class DatabaseCreator {
    /**
     * Shared by every subclass; it is used only to record a failed schema build, together with the
     * SQLException, before that failure is rethrown.
     */
    private static final Log log = LogFactory.getLog(DatabaseCreator.class);

    /**
     * Supplies the single connection used for the whole build. The creator opens connections from
     * it but never replaces it.
     */
    private DataSource dataSource;

    public DatabaseCreator(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Each getter must return exactly one statement, because createRegistryDatabase passes the
     * text unchanged to executeUpdate.
     */
    public abstract String getResourceTable();

    public abstract String getContentTable();

    public abstract String getDependencyTable();

    public abstract String getPropertyTable();

    public abstract String getAssociationTable();

    public abstract String getTagTable();

    public abstract String getCommentTable();

    public abstract String getRatingTable();

    public abstract String getLogTable();

    public abstract String getResourceVersionTable();

    public abstract String getDependencyVersionTable();

    public abstract String getContentVersionTable();

    public abstract String getPropertyVersionTable();

    public abstract String getAssociationVersionTable();

    public abstract String getSnapshotTable();

    public abstract String getSnapshotResourceVersionTable();

    public abstract String getUserTable();

    public abstract String getUserAttributeTable();

    public abstract String getRoleTable();

    public abstract String getRoleAttributeTable();

    public abstract String getPermissionTable();

    public abstract String getRolePermissionTable();

    public abstract String getUserPermissionTable();

    public abstract String getUserRolesTable();

    /**
     * Creates every table, each one after the tables that it references.
     * @throws RegistryException
     */
    public void createRegistryDatabase() throws RegistryException {
        // The array order, not the order of the getters above, decides the order of execution.
        // Content runs before resource, and content version before resource version. A new table
        // must be placed after any table that its statement references.
        String[] tables = {
                getContentTable(), getResourceTable(), getDependencyTable(),
                getPropertyTable(), getAssociationTable(), getTagTable(),
                getCommentTable(), getRatingTable(), getLogTable(),
                getContentVersionTable(), getResourceVersionTable(),
                getDependencyVersionTable(), getPropertyVersionTable(),
                getAssociationVersionTable(), getSnapshotTable(),
                getSnapshotResourceVersionTable(), getUserTable(),
                getUserAttributeTable(), getRoleTable(), getRoleAttributeTable(),
                getPermissionTable(), getRolePermissionTable(),
                getUserPermissionTable(), getUserRolesTable()};

        // One connection and one Statement serve all 24 statements, and try-with-resources closes
        // both even when a statement fails part way.
        try (Connection conn = dataSource.getConnection();
                Statement s = conn.createStatement()) {
            for (int i = 0; i < tables.length; i++) {
                // A failing statement ends the loop at once, so the tables after it are not
                // attempted. A second run on the same database fails here on the first table,
                // which already exists.
                s.executeUpdate(tables[i]);
            }
        } catch (SQLException e) {
            String msg = "Could not create the registry tables. \nCaused by "
                    + e.getMessage();
            // The log entry keeps the SQLException and its stack trace. The RegistryException
            // thrown next carries only the message text.
            log.fatal(msg, e);
            throw new RegistryException(msg);
        }
    }
}
