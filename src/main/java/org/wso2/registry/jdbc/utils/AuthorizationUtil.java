/*
 * Grants two users, the fixed "admin" account and the given author, the same four registry actions
 * (get, add, delete, authorize) on one resource path through the user-manager realm, turning any
 * realm failure into a RegistryException.
 */
package org.wso2.registry.jdbc.utils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.wso2.registry.RegistryException;
import org.wso2.usermanager.Realm;
import org.wso2.usermanager.UserManagerException;

public class AuthorizationUtil {
    private static final Log log = LogFactory.getLog(AuthorizationUtil.class);

	/**
	 * Calls run one by one, admin first, so a failure partway leaves the grants already made in
	 * place; this method does not undo them.
	 */
	public void setDefaultAuthorizations(Realm realm,  String resourcePath, String authorUserName)
			throws RegistryException {
		try {
			realm.authorizeUser("admin", resourcePath,
					"http://www.wso2.org/projects/registry/actions/get");
			realm.authorizeUser("admin", resourcePath,
					"http://www.wso2.org/projects/registry/actions/add");
			realm.authorizeUser("admin", resourcePath,
					"http://www.wso2.org/projects/registry/actions/delete");
			realm.authorizeUser("admin", resourcePath,
					"http://www.wso2.org/projects/registry/actions/authorize");

			realm.authorizeUser(authorUserName, resourcePath,
					"http://www.wso2.org/projects/registry/actions/get");
			realm.authorizeUser(authorUserName, resourcePath,
					"http://www.wso2.org/projects/registry/actions/add");
			realm.authorizeUser(authorUserName, resourcePath,
					"http://www.wso2.org/projects/registry/actions/delete");
			realm.authorizeUser(authorUserName, resourcePath,
					"http://www.wso2.org/projects/registry/actions/authorize");
		} catch (UserManagerException e) {
			String msg = "Could not default permissions. \nCaused by: "
					+ e.getMessage();
			log.error(msg, e);
			throw new RegistryException(msg);
		}

	}
}
