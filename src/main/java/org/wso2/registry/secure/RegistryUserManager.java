/*
 * Wraps a Realm so that every change is checked against the rights of one fixed actor, the user
 * name given at construction. Each changing method asks the realm whether the actor holds the
 * matching action, throws a RegistryException if not, and only then forwards the call to the
 * realm. Adding and removing users is checked against the root path "/". Authorizing and denying
 * are checked against the target resource itself. UserManagerExceptions from either step are
 * logged and rethrown as RegistryException with the cause's message.
 */
package org.wso2.registry.secure;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.wso2.registry.RegistryException;
import org.wso2.usermanager.Realm;
import org.wso2.usermanager.UserManagerException;

/**
 * The interface for user management.
 */
public class RegistryUserManager {
    private static final Log log = LogFactory.getLog(RegistryUserManager.class);

    private Realm realm;
	/**
	 * The user whose rights are checked on every call, as opposed to the userName argument, which
	 * is the user being acted on.
	 */
	private String actor;

	public RegistryUserManager(Realm realm, String userName) {
		this.realm = realm;
		actor = userName;
	}

	public void addUser(String userName, String password)
			throws RegistryException {
		// authorization check
		try {
			// The RegistryException thrown inside this try is not a UserManagerException, so it
			// passes the catch below unchanged and the user is never added.
			if (!realm.isUserAuthorized(actor, "/",
					"http://www.wso2.org/projects/registry/actions/addUser")) {
				String msg = "Attempted to perform unauthorized operation.";
				log.info(msg);
				throw new RegistryException(msg);
			}
		} catch (UserManagerException e) {
			String msg = "Could not check authorization. \nCaused by "
					+ e.getMessage();
			log.error(msg, e);
			throw new RegistryException(msg);
		}

		// add the user
		try {
			realm.addUser(userName, password);
		} catch (UserManagerException e) {
			String msg = "Could not add the user. \nCaused by "
					+ e.getMessage();
			log.error(msg, e);
			throw new RegistryException(msg);
		}
	}

	public void removeUser(String userName) throws RegistryException {
		// check if admin is deleted.
		if (userName.equals("admin")) {
			String msg = "Cannot remove the administrator.";
			log.info(msg);
			throw new RegistryException(msg);
		}
		
		// authorization check
		try {
			if (!realm.isUserAuthorized(actor, "/",
					"http://www.wso2.org/projects/registry/actions/removeUser")) {
				String msg = "Attempted to perform unauthorized operation.";
				log.info(msg);
				throw new RegistryException(msg);
			}
		} catch (UserManagerException e) {
			String msg = "Could not check authorization. \nCaused by "
					+ e.getMessage();
			log.error(msg, e);
			throw new RegistryException(msg);
		}

		// remove the user
		try {
			realm.deleteUser(userName);
		} catch (UserManagerException e) {
			String msg = "Could not delete the user. \nCaused by "
					+ e.getMessage();
			log.error(msg, e);
			throw new RegistryException(msg);
		}
	}

	/**
	 * Unlike the other methods there is no authorization check, so any actor can list every user
	 * name.
	 */
	public String[] getAllUsers() throws RegistryException {
		try {
			return realm.getAllUserNames();
		} catch (UserManagerException e) {
			String msg = "Could not get all users of the Registry. Caused by: "
					+ e.getMessage();
			log.error(msg, e);
			throw new RegistryException(msg);
		}
	}

	public void authorizeUser(String userName, String resourceID, String action)
			throws RegistryException {
		// authorization check
		try {
			// The actor needs the authorize action on this very resourceID, not on "/", so rights
			// to grant are per resource. The granted action itself is passed through unchecked.
			if (!realm.isUserAuthorized(actor, resourceID,
					"http://www.wso2.org/projects/registry/actions/authorize")) {
				String msg = "Attempted to perform unauthorized operation.";
				log.info(msg);
				throw new RegistryException(msg);
			}
		} catch (UserManagerException e) {
			String msg = "Could not check authorization. \nCaused by "
					+ e.getMessage();
			log.error(msg, e);
			throw new RegistryException(msg);
		}

		// call the realm authorize
		try {
			realm.authorizeUser(userName, resourceID, action);
		} catch (UserManagerException e) {
			String msg = "Could not authorize. \nCaused by " + e.getMessage();
			log.error(msg, e);
			throw new RegistryException(msg);
		}
	}

	public void denyUser(String userName, String resourceID, String action)
			throws RegistryException {
		// check if user is admin
		if (userName.equals("admin")) {
			String msg = "Cannot deny access for the administrator.";
			log.info(msg);
			throw new RegistryException(msg);
		}
		
		// authorize check
		try {
			if (!realm.isUserAuthorized(actor, resourceID,
					"http://www.wso2.org/projects/registry/actions/authorize")) {
				String msg = "Attempted to perform unauthorized operation.";
				log.info(msg);
				throw new RegistryException(msg);
			}
		} catch (UserManagerException e) {
			String msg = "Could not check authorization. \nCaused by "
					+ e.getMessage();
			log.error(msg, e);
			throw new RegistryException(msg);
		}

		// deny
		try {
			// Reached only after the actor passed the same per-resource authorize check that
			// authorizeUser uses.
			realm.denyUser(userName, resourceID, action);
		} catch (UserManagerException e) {
			String msg = "Could not deny. \nCaused by " + e.getMessage();
			log.error(msg, e);
			throw new RegistryException(msg);
		}
	}
}
