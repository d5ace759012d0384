package org.wso2.registry;

/**
 * The checked exception thrown by the registry, carrying a message that describes the failure.
 */
public class RegistryException extends Exception {

	/**
	 * No cause is attached, so callers log the original exception themselves before throwing this
	 * with its message text.
	 */
	public RegistryException(String message) {
		super(message);
	}
}
