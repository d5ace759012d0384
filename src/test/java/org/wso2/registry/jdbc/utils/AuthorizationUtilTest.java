/*
 * Checks the grants that setDefaultAuthorizations writes for a new path on a fresh in-memory
 * realm. After the call for "/auth" with one author, admin and that author must each hold get,
 * add, delete and authorize there. Another registered user and anonymous must hold none of these,
 * and the author must still lack addUser.
 */
package org.wso2.registry.jdbc.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.wso2.registry.secure.RegistryRealmFactory;
import org.wso2.usermanager.Realm;

public class AuthorizationUtilTest {

    private static final String ACTIONS = "http://www.wso2.org/projects/registry/actions/";

    @Test
    public void adminAndAuthorGetTheDefaultGrantsOnly() throws Exception {
        Realm realm = new RegistryRealmFactory().newInMemoryRegistryRealm(null);
        realm.addUser("auth-author", "secret");
        realm.addUser("auth-other", "secret");

        new AuthorizationUtil().setDefaultAuthorizations(realm, "/auth", "auth-author");

        for (String action : new String[] {"get", "add", "delete", "authorize"}) {
            assertTrue(action, realm.isUserAuthorized("admin", "/auth", ACTIONS + action));
            assertTrue(action, realm.isUserAuthorized("auth-author", "/auth", ACTIONS + action));
            assertFalse(action, realm.isUserAuthorized("auth-other", "/auth", ACTIONS + action));
            assertFalse(action, realm.isUserAuthorized("anonymous", "/auth", ACTIONS + action));
        }
        assertFalse(realm.isUserAuthorized("auth-author", "/auth", ACTIONS + "addUser"));
    }
}
