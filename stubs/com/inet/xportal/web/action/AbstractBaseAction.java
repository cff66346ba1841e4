package com.inet.xportal.web.action;

import com.inet.xportal.web.data.ViolationDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Stand-in for the portal host's per-request action: the request parameters, the violations of a
 * bad request and the page data of the site.
 */
public class AbstractBaseAction {
    private final List<ViolationDTO> violation = new ArrayList<ViolationDTO>();
    private final List<String> inlines = new ArrayList<String>();
    private final List<String> zones = new ArrayList<String>();
    private Map<String, Object> params = new HashMap<String, Object>();
    private HttpServletRequest httpServletRequest;
    private String redirectPage;

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public void setHttpServletRequest(HttpServletRequest httpServletRequest) {
        this.httpServletRequest = httpServletRequest;
    }

    public HttpServletRequest getHttpServletRequest() {
        return httpServletRequest;
    }

    public List<ViolationDTO> getViolation() {
        return violation;
    }

    /**
     * A new model of the given class with the request parameters that match its properties.
     */
    public <T> T getModel(Class<T> clazz) {
        try {
            T model = clazz.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                try {
                    BeanUtils.setProperty(model, entry.getKey(), entry.getValue());
                } catch (Exception ex) {
                    // a parameter that is no property of the model is left out
                }
            }
            return model;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException(clazz.getName(), ex);
        }
    }

    public String getSiteID() {
        return "default";
    }

    public String getCtxPath() {
        return httpServletRequest == null ? "" : httpServletRequest.getContextPath();
    }

    public String getSitePrefix() {
        return "";
    }

    public void addZones(String zoneUri) {
        zones.add(zoneUri);
    }

    public List<String> getZones() {
        return zones;
    }

    public List<String> getInlines() {
        return inlines;
    }

    public PageData getPageData() {
        return new PageData();
    }

    public void setRedirectPage(String redirectPage) {
        this.redirectPage = redirectPage;
    }

    public String getRedirectPage() {
        return redirectPage;
    }

    /**
     * The site's resource paths.
     */
    public static class PageData {
        public String getResourcePath(String ctxPath, String siteId, String path) {
            return ctxPath + "/" + siteId + "/" + path;
        }
    }
}
