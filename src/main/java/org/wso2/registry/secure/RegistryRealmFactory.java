package org.wso2.registry.secure;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.wso2.registry.RegistryException;
import org.wso2.usermanager.Realm;
import org.wso2.usermanager.readwrite.DefaultRealm;
import org.wso2.usermanager.readwrite.DefaultRealmConfig;

/**
 * Responsible for creating a Realm.
 */
public class RegistryRealmFactory {
    private static final Log log = LogFactory.getLog(RegistryRealmFactory.class);

	/**
	 * Creates a new In-memory Registry realm. For this In-memory database, it
	 * is necessary to create all the tables in the memory.
	 * 
	 * @param sqlFilePath
	 *            SQL file containing the queries for the User Manager.
	 * @return The realm created.
	 * @throws RegistryException
	 */
	public Realm newInMemoryRegistryRealm(String sqlFilePath)
			throws RegistryException {
		// create necessary tables in HSQL
		HSQLDBInitializer initializer = new HSQLDBInitializer();
		initializer.createHSQLTables();

		// The tables must exist before init, and this URL must match the one used by
		// HSQLDBInitializer.
		return newRegistryRealm(sqlFilePath, "jdbc:hsqldb:mem:umdb",
				"org.hsqldb.jdbcDriver");
	}

	/**
	 * Creates a realm on the given database and adds the admin and
	 * anonymous users if they are not defined yet. A new admin gets the
	 * password set in the system property "registry.admin.password", or
	 * "admin" when it is not set.
	 */
	public Realm newRegistryRealm(String sqlFilePath, String dbURL,
			String driver) throws RegistryException {
		try {
			DefaultRealm realm = new DefaultRealm();
			DefaultRealmConfig config = (DefaultRealmConfig) realm
					.getRealmConfiguration();
			config.setSqlFile(sqlFilePath);
			config.setConnectionURL(dbURL);
			config.setDriverName(driver);
			realm.init(config);

			// check if admin and anonymous are defined
			boolean adminDefined = false;
			boolean anonymousDefined = false;
			// Null entries are skipped. This scan is what stops repeated calls on the same
			// database from adding "admin" or "anonymous" twice.
			String[] users = realm.getAllUserNames();
			for (int i = 0; i < users.length; i++) {
				if (users[i] != null) {
					if (users[i].equals("admin")) {
						adminDefined = true;
					} else if (users[i].equals("anonymous")) {
						anonymousDefined = true;
					}
				}
			}

			if (!adminDefined) {
				realm.addUser("admin",
						System.getProperty("registry.admin.password", "admin"));
				// These grants on "/" go only to a newly created admin. RegistryUserManager checks
				// addUser and removeUser on "/", so they enable user management.
				realm.authorizeUser("admin", "/",
						"http://www.wso2.org/projects/registry/actions/get");
				realm.authorizeUser("admin", "/",
						"http://www.wso2.org/projects/registry/actions/add");
				realm.authorizeUser("admin", "/",
						"http://www.wso2.org/projects/registry/actions/delete");
				realm.authorizeUser("admin", "/",
						"http://www.wso2.org/projects/registry/actions/authorize");
				realm.authorizeUser("admin", "/",
						"http://www.wso2.org/projects/registry/actions/addUser");
				realm.authorizeUser("admin", "/",
						"http://www.wso2.org/projects/registry/actions/removeUser");
			}

			if (!anonymousDefined) {
				// "anonymous" is created without any grants.
				realm.addUser("anonymous", "guest");
			}
			return realm;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RegistryException(e.getMessage());
		}
	}
}
