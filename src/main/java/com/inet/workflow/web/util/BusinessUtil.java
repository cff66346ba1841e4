/*
 * Static helpers that carry workflow variables between forms: request parameters and uploaded
 * files become VariableProxy maps, proxies turn back into plain values, and proxies plus author
 * and today's date are packed into one JSON process variable stored under a fixed key. They also
 * read loosely typed integers and convert time amounts using unit codes, where 0 or less means
 * minutes, 1 means hours and 2 or more means days. The class holds no state, and each method works
 * only on its arguments.
 */
package com.inet.workflow.web.util;

import com.inet.base.util.FileUtils;
import com.inet.workflow.web.GlobalVariable;
import com.inet.workflow.web.ProcessConstant;
import com.inet.workflow.web.data.VariableProxy;
import com.inet.workflow.web.model.ProcessInstanceModel;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.util.BeanUtil;
import com.inet.xportal.web.util.MimeTypeUtil;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class BusinessUtil {
	
	/**
	 * Rebuilds each value of the instance's variable map in place as a VariableProxy from its JSON
	 * form. A null instance, or a null or empty map, is left untouched. Only existing keys are
	 * overwritten, so the key set does not grow while it is iterated.
	 */
	public static void variableTransfer(ProcessInstanceModel instance) {
		if (instance == null || instance.getVariables() == null || instance.getVariables().isEmpty()) {
			return;
		}
		for (String field : instance.getVariables().keySet()) {
			Object object = instance.getVariables().get(field);
			JSONObject json = JSONObject.fromObject(object);
			instance.getVariables().put(field, (VariableProxy) JSONObject.toBean(json, VariableProxy.class));
		}
	}
	
	/**
	 * Copies into result only the request entries whose key starts with "_" and whose value is not
	 * null, dropping the underscore, so "_amount"=5 becomes "amount". Entries already in result
	 * under the same key are overwritten.
	 */
	public static void variableBuilder(Map<String, VariableProxy> result, Map<String, Object> request) {
		if (CollectionUtils.isEmpty(request)) {
			return;
		}
		for (String field : request.keySet()) {
			// start with _ will regards as a business variable
			if (field.startsWith("_") && request.get(field) != null) {
				result.put(field.substring(1), new VariableProxy(request.get(field)));
			}
		}
	}

	/**
	 * Adds one file proxy per non-null uploaded file, keyed by file name. The index i keeps the
	 * file aligned with getFileName(i) and getFileType(i). A later file with the same name
	 * replaces an earlier one, and a file whose proxy construction throws is skipped.
	 */
	public static void variableBuilder(Map<String, VariableProxy> result, FileUploadAction upload) {
		if (CollectionUtils.isEmpty(upload.getFileUpload())) {
			return;
		}
		for (int i = 0; i < upload.getFileUpload().size(); i++) {
			File file = upload.getFileUpload().get(i);
			if (file == null) {
				continue;
			}
			String filename = upload.getFileName(i);
			if (!StringUtils.hasLength(filename)) {
				filename = file.getName();
			}
			// The type is taken from the file extension first, and the upload's declared type is
			// used only when the extension gives nothing.
			String mime = MimeTypeUtil.getMimeTypeByExtention(FileUtils.getExtension(filename));
			if (!StringUtils.hasLength(mime)) {
				mime = upload.getFileType(i);
			}
			try {
				VariableProxy vpo = new VariableProxy(file, mime, filename);
				result.put(filename, vpo);
			} catch (Throwable th) {
				continue;
			}
		}
	}
	
	/**
	 * Returns a new map of the raw proxy values under the same keys, which is empty for null or
	 * empty input.
	 */
	public static Map<String, Object> proxyVariables(Map<String, VariableProxy> variables) {
		Map<String, Object> result = new HashMap<>();
		if (CollectionUtils.isEmpty(variables)) {
			return result;
		}
		for (String field: variables.keySet()) {
			VariableProxy proxy = variables.get(field);
			result.put(field, proxy.getValue());
		}
		return result;
	}
	
	/*
	 * yyyyMMdd as datetime.
	 */
	public static void extendVariables(JSONObject processVariable, String code, String name) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH counts from zero, hence the +1. With month 3 and day 7, datetime is
		// year*10000 + 307.
		int year = calendar.get(Calendar.YEAR), month = calendar.get(Calendar.MONTH) + 1, day = calendar.get(Calendar.DAY_OF_MONTH);
		processVariable.element("datetime", year * 10000 + month * 100 + day);
		processVariable.element("year", year);
		processVariable.element("month", month);
		processVariable.element("day", day);
		processVariable.element(ProcessConstant.AUTHOR_CODE, code);
		processVariable.element(ProcessConstant.AUTHOR_NAME, name);
	}
	
	/**
	 * Returns a map with one entry: the JSON process variable holding author, date fields and
	 * usable variables. Proxies that are empty, lazy or proxies themselves are left out.
	 */
	public static Map<String, Object> processVariableBuilder(GlobalVariable gvar) {
		Map<String, Object> extend = new HashMap<>();
		// wfval is the process variable
		JSONObject processVariable = new JSONObject();
		extendVariables(processVariable, gvar.getAuthor(), gvar.getAuthorName());

		// The variables are written after extendVariables, so a variable named "year" or "day"
		// replaces the generated value.
		if (!CollectionUtils.isEmpty(gvar.getVariables())) {
			for (String name : gvar.getVariables().keySet()) {
				VariableProxy vproxy = gvar.getVariables().get(name);
				if (vproxy.emptyVariable() || vproxy.lazyProxy() || vproxy.isProxy()) {
					continue;
				}
				processVariable.element(name, vproxy.getValue());
			}
		}
		extend.put(ProcessConstant.WORKFLOW_VARIABLE_NAME, processVariable);
		return extend;
	}

	public static List<String> getProperties(Class<?> clazz) {
		return BeanUtil.getProperties(clazz, new String[] {"idGenerator", "graph", "definingGraph", "id",
				"originatingExternalNode", "external", "externalEnv", "guard",
				"importedFromExternal", "joinParam", "joinType", "name", 
				"start", "type", "taskBO", "taskNodeBO", "actorMapBO", "logBO", "processBO",
				"graphBO", "bigdataBO", "arcBO", "pushBO",
				"actors", "users", "bizVars", "procVariables", "processVariable", "variables"});
	}

	/**
	 * An Integer is returned as is and a String is parsed. Null, unparseable text and any other
	 * type give 0: "12" gives 12, while "1.5" and a Long 12 give 0.
	 */
	public static int getInteger(Object object) {
		if (object != null) {
			if (object instanceof Integer) {
				return (int) object;
			} else if (object instanceof String) {
				try {
					return Integer.parseInt((String) object);
				} catch (Exception e) {
					return 0;
				}
			}
		}
		return 0;
	}

	/**
	 * Divides the milliseconds by a minute (60000), times 60 for unit 1 or more, times 24 for unit 2
	 * or more: minutes, hours or days, the units of getUnitTimeInMinute.
	 */
	public static int getMilisecondInUnit(long milisecond, int unit) {
		int base = 1000 * 60;
		if (unit >= 1) {
			base *= 60;
		}
		if (unit >= 2) {
			base *= 24;
		}
		// Integer division truncates, so 90000 ms in unit 0 gives 1 minute, and 5000000 ms in unit
		// 1 gives 1 hour.
		return (int) (milisecond / base);
	}

	/**
	 * Get unit time in minutes.
	 */
	public static int getUnitTimeInMinute(int unitCode) {
		// Unit 0 or a negative unit gives 1, unit 1 gives 60 and unit 2 or more gives 1440.
		int unitInMinutes = 1;
		if (unitCode >= 1) {
			unitInMinutes *= 60;
		}
		if (unitCode >= 2) {
			unitInMinutes *= 24;
		}
		return unitInMinutes;
	}

	/**
	 * Get unit time in miliseconds.
	 */
	public static long getUnitTimeInMilisecond(int unitCode) {
		// The cast to long comes before the multiplication, so the whole product is a long: for
		// days this is 1440*60000 = 86400000.
		return (long) BusinessUtil.getUnitTimeInMinute(unitCode) * 1000 * 60;
	}

	/**
	 * Get process time in miliseconds.
	 */
	public static long getProcessTimeInMilisecond(int process, int unitCode) {
		// The int is widened to long by the multiplication, so 3 hours gives 3*3600000 = 10800000.
		return process * BusinessUtil.getUnitTimeInMilisecond(unitCode);
	}

	/**
	 * Get process time in minutes.
	 */
	public static int getProcessTimeInMinute(int process, int unitCode) {
		// Plain int arithmetic, so 2 days gives 2*1440 = 2880.
		return process * BusinessUtil.getUnitTimeInMinute(unitCode);
	}
}
