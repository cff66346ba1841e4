package com.inet.xportal.web.host;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Part of the portal host stand-in: the dispatcher servlet. "/uri" runs the data service served at
 * that uri for the user named by HTTP Basic auth (sign-in stand-in: the password is not checked)
 * and writes its result as JSON, or the download for a "stream-cache" result.
 */
final class Dispatcher extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger("portal.host");

    private final transient Map<String, Bean<?>> services;
    private final transient BeanManager bm;

    Dispatcher(Map<String, Bean<?>> services, BeanManager bm) {
        this.services = services;
        this.bm = bm;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String user = basicUser(request);
        if (!PortalUsers.exists(user)) {
            response.setHeader("WWW-Authenticate", "Basic realm=\"portal\"");
            reply(response, 401, message("Sign in as a known user"));
            return;
        }
        // Leading slashes are stripped, so a request to /a/b looks up the uri "a/b" and the root
        // path looks up "".
        String uri = request.getPathInfo() == null ? "" : request.getPathInfo().replaceFirst("^/+", "");
        Bean<?> bean = services.get(uri);
        if (bean == null) {
            reply(response, 404, message("No data service at " + uri));
            return;
        }
        Class<?> type = bean.getBeanClass();
        XPortalDataService roles = type.getAnnotation(XPortalDataService.class);
        if (roles != null && roles.roles().length > 0
                && Collections.disjoint(PortalUsers.roles(user), Arrays.asList(roles.roles()))) {
            reply(response, 403, message("No role of " + Arrays.toString(roles.roles())));
            return;
        }
        XPortalPageRequest page = type.getAnnotation(XPortalPageRequest.class);
        CreationalContext<?> cc = bm.createCreationalContext(bean);
        AbstractBaseAction action = null;
        SecurityUtil.setUser(user, PortalUsers.displayName(user));
        try {
            action = page.action().isEmpty() ? new AbstractBaseAction()
                    : (AbstractBaseAction) Class.forName(page.action()).getDeclaredConstructor().newInstance();
            Map<String, Object> params = params(request, action);
            action.setParams(params);
            action.setHttpServletRequest(request);
            DataServiceMarker service = (DataServiceMarker) bm.getReference(bean, type, cc);
            WebDataService result = service.invoke(action, params);
            if ("stream-cache".equals(page.result())) {
                download(response, (FileDownloadAction) action);
            } else {
                reply(response, 200, Json.write(result == null ? null : result.getData()));
            }
        } catch (WebOSBOException ex) {
            JSONObject body = message(ex.getMessage());
            body.element("violations", JSONArray.fromObject(action.getViolation(), Json.config()));
            reply(response, 400, body.toString());
        } catch (Exception ex) {
            logger.error("Data service {} failed", uri, ex);
            reply(response, 500, message(String.valueOf(ex)).toString());
        } finally {
            SecurityUtil.setUser(null, null);
            cc.release();
        }
    }

    /**
     * The user name of the Authorization: Basic header, or null.
     */
    private static String basicUser(HttpServletRequest request) {
        String header = request.getHeader("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        try {
            String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            return pair.split(":", 2)[0];
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * The request parameters (one value: a String, several: a String[]); the files of a multipart
     * request go to the upload action as temporary files.
     */
    private static Map<String, Object> params(HttpServletRequest request, AbstractBaseAction action) throws Exception {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        String contentType = request.getContentType();
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            for (Part part : request.getParts()) {
                String name = part.getSubmittedFileName();
                if (name != null && !name.isEmpty() && action instanceof FileUploadAction) {
                    File file = File.createTempFile("upload-", "-" + new File(name).getName());
                    file.deleteOnExit();
                    try (InputStream in = part.getInputStream()) {
                        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    ((FileUploadAction) action).addFile(file, name, part.getContentType());
                }
            }
        }
        for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
            String[] values = entry.getValue();
            params.put(entry.getKey(), values.length == 1 ? values[0] : values);
        }
        return params;
    }

    private static void download(HttpServletResponse response, FileDownloadAction action) throws IOException {
        if (action.getContent() == null) {
            reply(response, 404, message("No content"));
            return;
        }
        String name = action.getFileName() == null ? "download" : action.getFileName();
        response.setStatus(200);
        response.setContentType(action.getContentType() == null ? "application/octet-stream" : action.getContentType());
        response.setHeader("Content-Disposition", "attachment; filename=\"" + name.replaceAll("[^\\x20-\\x7e]|\"", "_")
                + "\"; filename*=UTF-8''" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
        response.setContentLength(action.getContent().length);
        response.getOutputStream().write(action.getContent());
    }

    private static JSONObject message(String message) {
        JSONObject body = new JSONObject();
        body.element("message", message == null ? "" : message);
        return body;
    }

    private static void reply(HttpServletResponse response, int status, Object json) throws IOException {
        response.setStatus(status);
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(json.toString());
    }
}
