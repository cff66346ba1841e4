package com.inet.xportal.web.interfaces;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;

import java.io.Serializable;
import java.util.Map;

/**
 * Stand-in for the portal host's data service base: the host's dispatcher calls
 * {@link #invoke(AbstractBaseAction, Map)} for the request served at the class's
 * XPortalPageRequest uri.
 */
public abstract class DataServiceMarker implements Serializable {
    private static final long serialVersionUID = 1L;

    protected abstract WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException;

    /**
     * Entry point of the host's dispatcher.
     */
    public WebDataService invoke(AbstractBaseAction action, Map<String, Object> params) {
        return service(action, params);
    }
}
