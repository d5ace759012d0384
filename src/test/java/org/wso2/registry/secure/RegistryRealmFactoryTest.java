/*
 * Builds the in-memory realm twice and checks that the second realm lists admin and anonymous
 * exactly once each. It also checks that admin holds every listed action on "/" and that anonymous
 * holds none of them.
 */
package org.wso2.registry.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.wso2.usermanager.Realm;

public class RegistryRealmFactoryTest {

    private static final String ACTIONS = "http://www.wso2.org/projects/registry/actions/";

    @Test
    public void inMemoryRealmHoldsAdminAndAnonymousOnceAcrossCalls() throws Exception {
        // The first realm is discarded; it is built only so that the second call runs after one
        // setup has already happened.
        new RegistryRealmFactory().newInMemoryRegistryRealm(null);
        Realm realm = new RegistryRealmFactory().newInMemoryRegistryRealm(null);

        List<String> users = Arrays.asList(realm.getAllUserNames());
        assertEquals(1, Collections.frequency(users, "admin"));
        assertEquals(1, Collections.frequency(users, "anonymous"));
        for (String action : new String[] {"get", "add", "delete", "authorize", "addUser",
                "removeUser"}) {
            assertTrue(action, realm.isUserAuthorized("admin", "/", ACTIONS + action));
            assertFalse(action, realm.isUserAuthorized("anonymous", "/", ACTIONS + action));
        }
    }
}
