/*
 * Stand-in for the outside user manager's read-write realm, written for this project from its
 * callers. It keeps users and grants over JDBC on the configured URL and driver, in the tables
 * um_users, um_permissions and um_user_permissions, and supplies their ids itself. It keeps the
 * SQL file setting but runs its own queries. Roles and attributes are not handled.
 */
package org.wso2.usermanager.readwrite;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.wso2.usermanager.Realm;
import org.wso2.usermanager.UserManagerException;

public class DefaultRealm implements Realm {

    private DefaultRealmConfig config = new DefaultRealmConfig();

    public DefaultRealmConfig getRealmConfiguration() {
        return config;
    }

    public void init(DefaultRealmConfig realmConfig) throws UserManagerException {
        config = realmConfig;
        try {
            Class.forName(config.getDriverName());
        } catch (ClassNotFoundException e) {
            throw new UserManagerException("Could not load the driver " + config.getDriverName());
        }
    }

    public void addUser(String userName, String password) throws UserManagerException {
        update("insert into um_users (id, user_name, password) values ("
                + "(select coalesce(max(id), 0) + 1 from um_users), ?, ?)", userName, password);
    }

    public void deleteUser(String userName) throws UserManagerException {
        update("delete from um_users where user_name = ?", userName);
    }

    public String[] getAllUserNames() throws UserManagerException {
        List<String> names = query("select user_name from um_users order by id");
        return names.toArray(new String[names.size()]);
    }

    public void authorizeUser(String userName, String resourceId, String action)
            throws UserManagerException {
        setMark(userName, resourceId, action, "1");
    }

    public void denyUser(String userName, String resourceId, String action)
            throws UserManagerException {
        setMark(userName, resourceId, action, "0");
    }

    public boolean isUserAuthorized(String userName, String resourceId, String action)
            throws UserManagerException {
        return query("select up.is_allowed from um_user_permissions up"
                + " join um_users u on up.user_id = u.id"
                + " join um_permissions p on up.permission_id = p.id"
                + " where u.user_name = ? and p.resource_id = ? and p.action = ?"
                + " and up.is_allowed = 1", userName, resourceId, action).size() > 0;
    }

    /**
     * Records one allowed (1) or denied (0) mark for the user on the permission, creating the
     * permission row first when the (resource, action) pair has none.
     */
    private synchronized void setMark(String userName, String resourceId, String action,
            String allowed) throws UserManagerException {
        List<String> users = query("select id from um_users where user_name = ?", userName);
        if (users.isEmpty()) {
            throw new UserManagerException("No such user: " + userName);
        }
        String permission = "select id from um_permissions where resource_id = ? and action = ?";
        List<String> permissions = query(permission, resourceId, action);
        if (permissions.isEmpty()) {
            update("insert into um_permissions (id, resource_id, action) values ("
                    + "(select coalesce(max(id), 0) + 1 from um_permissions), ?, ?)",
                    resourceId, action);
            permissions = query(permission, resourceId, action);
        }
        String permissionId = permissions.get(0);
        if (update("update um_user_permissions set is_allowed = ?"
                + " where permission_id = ? and user_id = ?",
                allowed, permissionId, users.get(0)) == 0) {
            update("insert into um_user_permissions (id, is_allowed, permission_id, user_id)"
                    + " values ((select coalesce(max(id), 0) + 1 from um_user_permissions),"
                    + " ?, ?, ?)", allowed, permissionId, users.get(0));
        }
    }

    private int update(String sql, String... values) throws UserManagerException {
        try (Connection conn = connect(); PreparedStatement ps = prepare(conn, sql, values)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new UserManagerException(e.getMessage());
        }
    }

    /** Runs the query and returns the first column of each row. */
    private List<String> query(String sql, String... values) throws UserManagerException {
        List<String> result = new ArrayList<String>();
        try (Connection conn = connect(); PreparedStatement ps = prepare(conn, sql, values);
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                result.add(rs.getString(1));
            }
            return result;
        } catch (SQLException e) {
            throw new UserManagerException(e.getMessage());
        }
    }

    private Connection connect() throws SQLException {
        return DriverManager.getConnection(config.getConnectionURL(), "sa", "");
    }

    private PreparedStatement prepare(Connection conn, String sql, String... values)
            throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            ps.setString(i + 1, values[i]);
        }
        return ps;
    }
}
