/*
 * Exercises RegistryUserManager acting as admin and as anonymous on in-memory realms. The admin
 * test adds, lists, grants, denies and removes one user. It also expects refusals when adding a
 * duplicate user, removing admin and denying admin. The anonymous test expects each of the four
 * guarded calls to be refused with the same message and checks that the realm is left unchanged.
 */
package org.wso2.registry.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;
import org.wso2.registry.RegistryException;
import org.wso2.usermanager.Realm;

public class RegistryUserManagerTest {

    private static final String GET = "http://www.wso2.org/projects/registry/actions/get";

    /**
     * Lets a lambda that throws the checked RegistryException be passed to assertRefused, which a
     * Runnable could not carry.
     */
    private interface Call {
        void run() throws RegistryException;
    }

    /**
     * Passes only when the call throws a RegistryException whose message starts with the given
     * text. A call that returns normally fails the test, and any other exception propagates.
     */
    private static void assertRefused(String message, Call call) {
        try {
            call.run();
            fail("expected: " + message);
        } catch (RegistryException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }

    @Test
    public void adminManagesUsersAndGrants() throws Exception {
        Realm realm = new RegistryRealmFactory().newInMemoryRegistryRealm(null);
        RegistryUserManager admin = new RegistryUserManager(realm, "admin");

        admin.addUser("um-alice", "secret");
        assertTrue(Arrays.asList(admin.getAllUsers()).contains("um-alice"));
        // The expected text is a prefix, so whatever cause follows it in the message still
        // matches.
        assertRefused("Could not add the user", () -> admin.addUser("um-alice", "other"));

        admin.authorizeUser("um-alice", "/", GET);
        assertTrue(realm.isUserAuthorized("um-alice", "/", GET));
        admin.denyUser("um-alice", "/", GET);
        assertFalse(realm.isUserAuthorized("um-alice", "/", GET));

        admin.removeUser("um-alice");
        assertFalse(Arrays.asList(admin.getAllUsers()).contains("um-alice"));

        assertRefused("Cannot remove the administrator.", () -> admin.removeUser("admin"));
        assertRefused("Cannot deny access for the administrator.",
                () -> admin.denyUser("admin", "/", GET));
    }

    @Test
    public void anonymousIsRefusedEveryGuardedCall() throws Exception {
        Realm realm = new RegistryRealmFactory().newInMemoryRegistryRealm(null);
        new RegistryUserManager(realm, "admin").addUser("um-bob", "secret");
        RegistryUserManager anonymous = new RegistryUserManager(realm, "anonymous");
        String refused = "Attempted to perform unauthorized operation.";

        assertRefused(refused, () -> anonymous.addUser("um-carol", "secret"));
        assertRefused(refused, () -> anonymous.removeUser("um-bob"));
        assertRefused(refused, () -> anonymous.authorizeUser("anonymous", "/", GET));
        assertRefused(refused, () -> anonymous.denyUser("um-bob", "/", GET));
        // The refused authorizeUser must not have granted anonymous get on "/", and the refused
        // removeUser must have left um-bob in place.
        assertEquals(false, realm.isUserAuthorized("anonymous", "/", GET));
        assertTrue(Arrays.asList(realm.getAllUserNames()).contains("um-bob"));
    }
}
