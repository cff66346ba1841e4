/*
 * Serves the process-definition list endpoint, returning either one graph or a query over many. If
 * a graph uuid is given, it first builds inline CSS for the icons of every cached business node
 * type and adds it to the action, then loads that graph by version or by zone. Without a graph, it
 * queries the zone's processes, narrowed by the apply and version values when present.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.GraphProcessBO;
import com.inet.workflow.web.cache.WorkflowBizNodeManager;
import com.inet.workflow.web.data.BusinessDataDTO;
import com.inet.workflow.web.data.VersionState;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Process graph dataservice.
 */
@Named("cloudwfldefproclist")
@XPortalDataService(roles = "$firm_user", description = "Workflow Process service")
@XPortalPageRequest(uri = "cloud/workflow/defproc/list", inherit = true, result = "json-xstream")
public class GraphProcessDataservice extends DataServiceMarker {

	/**
	 * Icon rule format: class suffix, folder URL, file name; ("start", P, "start.png") gives
	 * .iconstart {background-image:url(P/start.png)}.
	 */
	private static String CSS_WORKFLOW_STATUS = "\n.icon%s {background-image:url(%s/%s)}";
	/**
	 * Same shape under an .img prefix, written once per node with its main icon.
	 */
	private static String CSS_WORKFLOW_IMAGE = "\n.img%s {background-image:url(%s/%s)}";
	@Inject
	private GraphProcessBO processBO;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String version = XParamUtils.getString("version", params);
		String uuid = XParamUtils.getString("graph", params);
		String zone = XParamUtils.getString("zone", params);
		// The CSS is built only when a single graph is asked for; list queries skip it.
		if (StringUtils.hasLength(uuid)) {

			String css = "";
			css += String.format(CSS_WORKFLOW_STATUS, "start", imagePath(action, "workflow"), "start.png");
			css += String.format(CSS_WORKFLOW_STATUS, "process", imagePath(action, "workflow"), "process.png");
			// Each cached node adds four rules; a node named approve with no image, icons or path
			// gets .iconapprove, .iconapprove1, .iconapprove2 and .imgapprove, all pointing at
			// workflow/approve.png.
			for (String key : WorkflowBizNodeManager.INSTANCE.cache().getKeys()) {
				BusinessDataDTO node = WorkflowBizNodeManager.INSTANCE.cache().getItem(key);
				String icon = StringUtils.hasLength(node.getImage()) ? node.getImage() : node.getName() + ".png";
				css += String.format(CSS_WORKFLOW_STATUS, node.getName(), imagePath(action,
						StringUtils.hasLength(node.getPath()) ? node.getPath() : "workflow"), icon);
				// Suffix 1 uses the open icon and suffix 2 below uses the complete icon, each
				// falling back to the main icon when empty.
				css += String.format(CSS_WORKFLOW_STATUS, node.getName() + "1", imagePath(action,
						StringUtils.hasLength(node.getPath()) ? node.getPath() : "workflow"),
						StringUtils.hasLength(node.getOpenIcon()) ? node.getOpenIcon() : icon);
				css += String.format(CSS_WORKFLOW_STATUS, node.getName() + "2", imagePath(action,
						StringUtils.hasLength(node.getPath()) ? node.getPath() : "workflow"),
						StringUtils.hasLength(node.getCompleteIcon()) ? node.getCompleteIcon() : icon);
				css += String.format(CSS_WORKFLOW_IMAGE, node.getName(), imagePath(action,
						StringUtils.hasLength(node.getPath()) ? node.getPath() : "workflow"), icon);
			} // end for
			action.getInlines().add(css);

			// byName is checked first so an empty or unknown version never reaches valueOf; such
			// requests load by zone instead.
			if (StringUtils.hasLength(version) && VersionState.byName(version) != null) {
				return new ObjectWebDataservice(processBO.loadByVersion(uuid, zone, VersionState.valueOf(version)));
			}
			return new ObjectWebDataservice(processBO.loadByZone(uuid, zone));
		}

		String apply = XParamUtils.getString("apply", params);
		if (!StringUtils.hasLength(apply)) {
			// version
			if (StringUtils.hasLength(version) && VersionState.byName(version) != null) {
				return new ObjectWebDataservice(processBO.query(zone, VersionState.valueOf(version)));
			} else {
				return new ObjectWebDataservice(processBO.query(zone));
			}

		} else {
			// version
			if (StringUtils.hasLength(version) && VersionState.byName(version) != null) {
				return new ObjectWebDataservice(processBO.query(zone, apply, VersionState.valueOf(version)));
			} else {
				return new ObjectWebDataservice(processBO.query(zone, apply));
			}
		}

	}

	/**
	 * Builds the folder URL from the context path, site id and folder name; every icon rule uses
	 * it as its base.
	 */
	private String imagePath(AbstractBaseAction action, String path) {
		return action.getPageData().getResourcePath(action.getCtxPath(), action.getSiteID(), path);
	}

}
