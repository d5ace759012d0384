/*
 * Runs the HSQLDB creator on an in-memory database and counts the tables in the PUBLIC schema,
 * expecting exactly the 24 that the creator defines. It then runs the creator again and expects a
 * RegistryException whose message starts with DatabaseCreator's text, because the tables already
 * exist.
 */
package org.wso2.registry.jdbc.utils.creators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.Test;
import org.wso2.registry.RegistryException;

public class HSQLDatabaseCreatorTest {

    @Test
    public void createsEveryTableOnceAndFailsOnASecondRun() throws Exception {
        JDBCDataSource dataSource = new JDBCDataSource();
        // A database name of its own keeps this count free of tables made by other tests in the
        // same JVM, such as the registry database.
        dataSource.setUrl("jdbc:hsqldb:mem:schematest");
        dataSource.setUser("sa");
        dataSource.setPassword("");
        HSQLDatabaseCreator creator = new HSQLDatabaseCreator(dataSource);
        creator.createRegistryDatabase();

        int tables = 0;
        try (Connection conn = dataSource.getConnection();
                ResultSet rs = conn.getMetaData().getTables(null, "PUBLIC", "%",
                        new String[] {"TABLE"})) {
            while (rs.next()) {
                tables++;
            }
        }
        assertEquals(24, tables);

        try {
            creator.createRegistryDatabase();
            fail("the tables exist already");
        } catch (RegistryException e) {
            assertEquals(true, e.getMessage().startsWith("Could not create the registry tables."));
        }
    }
}
