/*
 * Stand-in for the outside user manager's realm settings, written for this project from its
 * callers. The SQL file is kept but not read: the stand-in DefaultRealm runs its own queries.
 */
package org.wso2.usermanager.readwrite;

public class DefaultRealmConfig {

    private String sqlFile;
    private String connectionURL;
    private String driverName;

    public void setSqlFile(String sqlFile) {
        this.sqlFile = sqlFile;
    }

    public String getConnectionURL() {
        return connectionURL;
    }

    public void setConnectionURL(String connectionURL) {
        this.connectionURL = connectionURL;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }
}
