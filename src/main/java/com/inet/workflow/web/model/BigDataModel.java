/*
 * Registers FileDTO's fields, unchanged, as a named XPortalModel returning json-xstream results.
 */
package com.inet.workflow.web.model;

import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.web.annotation.XPortalModel;

@XPortalModel(name = "wflprocinstbigdatamodel", result = "json-xstream")
public class BigDataModel extends FileDTO {



}
