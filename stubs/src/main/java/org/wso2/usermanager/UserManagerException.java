/*
 * Stand-in for the outside user manager's exception, written for this project from its callers.
 */
package org.wso2.usermanager;

public class UserManagerException extends Exception {

    public UserManagerException(String message) {
        super(message);
    }
}
