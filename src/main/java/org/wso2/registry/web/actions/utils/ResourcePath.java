/*
 * Mutable holder for a name string and a path string, with a getter and setter for each; both
 * start null and setters store any value, null included.
 */
package org.wso2.registry.web.actions.utils;

public class ResourcePath {
    
    private String navigateName;
    private String navigatePath;

    public String getNavigateName() {
        return navigateName;
    }

    public void setNavigateName(String navigateName) {
        this.navigateName = navigateName;
    }

    public String getNavigatePath() {
        return navigatePath;
    }

    public void setNavigatePath(String navigatePath) {
        this.navigatePath = navigatePath;
    }
}
