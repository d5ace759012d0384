/*
 * Stand-in for the outside user manager's Realm, written for this project from its callers: only
 * the members that the registry calls. DefaultRealm does the work over JDBC.
 */
package org.wso2.usermanager;

public interface Realm {

    void addUser(String userName, String password) throws UserManagerException;

    void deleteUser(String userName) throws UserManagerException;

    String[] getAllUserNames() throws UserManagerException;

    void authorizeUser(String userName, String resourceId, String action)
            throws UserManagerException;

    void denyUser(String userName, String resourceId, String action)
            throws UserManagerException;

    boolean isUserAuthorized(String userName, String resourceId, String action)
            throws UserManagerException;
}
