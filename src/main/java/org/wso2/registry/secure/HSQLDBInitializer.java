/*
 * Builds the user-manager schema in an in-memory HSQL database: eight tables for users, roles,
 * permissions, their attributes and the user-role and permission link tables, then foreign keys
 * added afterwards. createHSQLTables loads the driver, connects to the database named umdb, and
 * returns early if the users table already exists. Otherwise it runs every create statement and
 * then every alter statement on one Statement. The connection is closed on each exit path.
 * RegistryRealmFactory points its realm at the same in-memory URL, so it must call this first for
 * the realm to find its tables.
 */
package org.wso2.registry.secure;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.wso2.registry.RegistryException;

public class HSQLDBInitializer {	
	private static final Log log = LogFactory.getLog(RegistryRealmFactory.class);
	
	/**
	 * User names are unique, so adding a second user with the same name fails at the database.
	 */
	public static final String UM_USERS_TABLE = "create table um_users (" +
			"id bigint not null, " +
			"user_name varchar(255) not null, " +
			"password varchar(255) not null, " +
			"primary key (id), " +
			"unique(user_name));";
	
	/**
	 * user_id gets its foreign key only later, through ALTER_USER_ATTRIBUTES; until then the
	 * column is a plain number.
	 */
	public static final String UM_USER_ATTRIBUTES = "create table um_user_attributes (" +
			"id bigint not null, " +
			"attr_name varchar(255) not null, " +
			"attr_value varchar(255), " +
			"user_id bigint not null, " +
			"primary key (id));";
	
	public static final String UM_ROLES_TABLE = "create table um_roles (" +
			"id bigint not null, " +
			"role_name varchar(255) not null, " +
			"primary key (id), " +
			"unique(role_name));";
	
	public static final String UM_ROLE_ATTRIBUTES_TABLE = "create table um_role_attributes (" +
			"id bigint not null, " +
			"attr_name varchar(255) not null, " +
			"attr_value varchar(255), " +
			"role_id bigint not null, " +
			"primary key (id));";
	
	public static final String UM_PERMISSIONS_TABLE = "create table um_permissions (" +
			"id bigint not null, " +
			"resource_id varchar(255) not null, " +
			"action varchar(255) not null, " +
			"primary key (id));";
	
	/**
	 * is_allowed is a smallint flag rather than a boolean column; one row links one role to one
	 * permission.
	 */
	public static final String UM_ROLE_PERMISSIONS_TABLE = "create table um_role_permissions (" +
			"id bigint not null, " +
			"permission_id bigint not null, " +
			"is_allowed smallint not null, " +
			"role_id bigint not null, " +
			"primary key (id));";
	
	public static final String UM_USER_PERMISSIONS_TABLE = "create table um_user_permissions (" +
			"id bigint not null, " +
			"is_allowed smallint not null, " +
			"permission_id bigint not null, " +
			"user_id bigint not null, " +
			"primary key (id));";
	
	/**
	 * The composite key (user_id, role_id) stops the same user from being linked to the same role
	 * twice.
	 */
	public static final String UM_USER_ROLES_TABLE = "create table um_user_roles (" +
			"role_id bigint not null, " +
			"user_id bigint not null, " +
			"primary key (user_id, role_id));";
	
	/**
	 * Each alter adds a foreign key with ON DELETE CASCADE, so deleting a user, role or permission
	 * also deletes its attribute, permission-link and role-link rows. These must run after all
	 * eight create statements because they reference the tables by name.
	 */
	public static final String ALTER_ROLE_ATTRIBUTES = "alter table um_role_attributes add " +
			"constraint FKD869ED19F08E7776 foreign key (role_id) references um_roles ON DELETE CASCADE;";
	
	public static final String ALTER_ROLE_PERMISSIONS_1 = "alter table um_role_permissions add " +
			"constraint FK8ADF2902918A81D6 foreign key (permission_id) references um_permissions ON DELETE CASCADE;";
	
	public static final String ALTER_ROLE_PERMISSIONS_2 = "alter table um_role_permissions add " +
			"constraint FK8ADF2902F08E7776 foreign key (role_id) references um_roles ON DELETE CASCADE;";
	
	public static final String ALTER_USER_ATTRIBUTES = "alter table um_user_attributes add " +
			"constraint FK4BE38AA49B0BBA16 foreign key (user_id) references um_users ON DELETE CASCADE;";
	
	public static final String ALTER_USER_PERMISSIONS_1 = "alter table um_user_permissions add " +
			"constraint FK86993CD7918A81D6 foreign key (permission_id) references um_permissions ON DELETE CASCADE;";
	
	public static final String ALTER_USER_PERMISSIONS_2 = "alter table um_user_permissions add " +
			"constraint FK86993CD79B0BBA16 foreign key (user_id) references um_users ON DELETE CASCADE;";
	
	public static final String ALTER_USER_ROLES_1 = "alter table um_user_roles add " +
			"constraint FKFCA65150A3D254B4 foreign key (user_id) references um_users ON DELETE CASCADE;";
	
	public static final String ALTER_USER_ROLES_2 = "alter table um_user_roles add " +
			"constraint FKFCA65150F08E7776 foreign key (role_id) references um_roles ON DELETE CASCADE;";
		
	/**
	 * Creates the HSQL DB tables needed by the User Manager.
	 * @throws RegistryException
	 */
	public void createHSQLTables() throws RegistryException {
		// load the HSQL JDBC driver
		try {
			// Loading the class registers the HSQL driver with DriverManager, which the
			// getConnection call below needs in order to resolve the jdbc:hsqldb URL.
			Class.forName("org.hsqldb.jdbcDriver" );		
		} catch (ClassNotFoundException e) {
			String msg = "Could not load the HSQL driver.";
			log.fatal(msg, e);
			throw new RegistryException(msg);
		}
		
		// get connection to create tables
		Connection conn = null;
		try {
			 // An in-memory database is reached by name within the JVM, so later connections to
			 // the same URL, including the realm's, see the tables created here.
			 conn = DriverManager.getConnection("jdbc:hsqldb:mem:umdb", "sa", "");
		} catch (SQLException e) {
			String msg = "Could not get the HSQL DB connection for creating tables.";
			log.fatal(msg, e);
			throw new RegistryException(msg);
		}
		
		// get the metadata and check if the tables are already created.
		try {
			DatabaseMetaData metaData = conn.getMetaData();
			// The name is given in upper case because HSQL stores unquoted identifiers that way.
			// Only this one table is checked: if it exists, the whole schema is treated as present
			// and nothing else is created, as happens when a second in-memory realm is built in
			// the same JVM.
			ResultSet result = metaData.getTables(null, null, "UM_USERS", null);
			if (result.next()) {
				log.info("User Manager tables were already created.");
				result.close();
				conn.close();
				return;
			}			
			result.close();
		} catch (SQLException e) {
			String msg = "Could not get the metadata of the User Manager database.";
			log.fatal(msg, e);
			// This block is outside the later try/finally, so the connection has to be closed here
			// before throwing; a failure to close is ignored so that the metadata error is the one
			// reported.
			try {
				conn.close();
			} catch (SQLException ex) {}
			throw new RegistryException(msg);
		}
		
		// creates tables and relations
		try {
			// Creates come before alters in a fixed order; an alter that runs before the table it
			// references exists fails with an SQLException.
			Statement s = conn.createStatement();
			s.executeUpdate(UM_USERS_TABLE);
			s.executeUpdate(UM_USER_ATTRIBUTES);
			s.executeUpdate(UM_ROLES_TABLE);
			s.executeUpdate(UM_ROLE_ATTRIBUTES_TABLE);
			s.executeUpdate(UM_PERMISSIONS_TABLE);
			s.executeUpdate(UM_ROLE_PERMISSIONS_TABLE);
			s.executeUpdate(UM_USER_PERMISSIONS_TABLE);
			s.executeUpdate(UM_USER_ROLES_TABLE);
			
			s.executeUpdate(ALTER_ROLE_ATTRIBUTES);
			s.executeUpdate(ALTER_ROLE_PERMISSIONS_1);
			s.executeUpdate(ALTER_ROLE_PERMISSIONS_2);
			s.executeUpdate(ALTER_USER_ATTRIBUTES);
			s.executeUpdate(ALTER_USER_PERMISSIONS_1);
			s.executeUpdate(ALTER_USER_PERMISSIONS_2);
			s.executeUpdate(ALTER_USER_ROLES_1);
			s.executeUpdate(ALTER_USER_ROLES_2);
			s.close();
		} catch (SQLException e) {
			String msg = "Could not create tables for the User Manager.";
			log.fatal(msg, e);
			throw new RegistryException(msg);
		} finally {
			// Runs on both success and failure of the create block; an error while closing is
			// swallowed so that it cannot hide the original exception.
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {}
		}		
	}
}
