/*
 * Dispatches a registry page request to an action: when the request asks to add a collection, it
 * copies the request parameters and the session's current path into an AddCollectionAction, runs
 * it, and passes its result string back; otherwise it reports SUCCESS.
 */
package org.wso2.registry.web.actions.utils;

import javax.servlet.http.HttpServletRequest;

import org.wso2.registry.RegistryException;
import org.wso2.registry.web.actions.AddCollectionAction;

public class ActionInvoker {

	public static final String SUCCESS = "SUCCESS";
    public static final String ERROR = "ERROR";
	public ActionInvoker() {
		super();
	}

	/**
	 * This Methode will check to see threre are actions associated to
	 * the page displayed. Then it will invoke those actions
	 */
	public static String invokeActions(HttpServletRequest request ) {
		getContextRoot(request);
		String regAction = request.getParameter("regAction");
		// The session attribute "path" becomes the parent under which the new collection is
		// created.
		String path = (String)request.getSession().getAttribute("path");
		
		// Only the exact value "addCollection" runs an action; a missing or different regAction
		// falls through to SUCCESS.
		if(regAction!=null && regAction.equals("addCollection")) {
			String collectionName =  request.getParameter("collectionName");
			String mediaType =  request.getParameter("mediaType");
			String description =  request.getParameter("description");
			AddCollectionAction addCollectionAction = new AddCollectionAction();
			addCollectionAction.setParentPath(path);
			addCollectionAction.setCollectionName(collectionName);
			addCollectionAction.setMediaType(mediaType);
			addCollectionAction.setDescription(description);
			try {
				return addCollectionAction.execute(request);
			} catch (RegistryException e) {
				e.printStackTrace();
				
				return ERROR;
			}	
		}
		else return SUCCESS;
		
	}
	
	
	public static String getContextRoot(HttpServletRequest req) {

        String webContext = req.getContextPath();
        // A null context path is returned unchanged.
        if (webContext != null && webContext.length() == 0) {
            // an empty context path stands for the root context
            webContext = "/";
        }
        return webContext;
    }

}
