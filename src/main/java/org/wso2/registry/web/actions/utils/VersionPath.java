/*
 * Mutable holder pairing a path string with a long version number; the path starts null and the
 * number starts at zero until set.
 */
package org.wso2.registry.web.actions.utils;

public class VersionPath {
    
    private String completeVersionPath;
    
    private long versionNumber;

    public String getCompleteVersionPath() {
        return completeVersionPath;
    }

    public void setCompleteVersionPath(String completeVersionPath) {
        this.completeVersionPath = completeVersionPath;
    }

    public long getVersionNumber() {
        return versionNumber;
    }

    /**
     * Stores any long unchecked, including negatives.
     */
    public void setVersionNumber(long value) {
        this.versionNumber = value;
    }

}
