/*
 * Binds BigDataModel records to the icloudworkflow-bigdata collection of the WFLContext content
 * store through AbstractionConvertBO, with getClassConvetor naming the model class.
 */
package com.inet.workflow.web.bo;

import com.inet.workflow.web.model.BigDataModel;
import com.inet.xportal.document.bo.AbstractionConvertBO;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

@Named("WFBigDataBO")
public class BigDataBO extends AbstractionConvertBO<BigDataModel> {

	@Inject
	protected BigDataBO(@ContentContext(context = "WFLContext") MagicContentBF configBF) {
		super(configBF, "icloudworkflow-bigdata");
	}

	@Override
	protected Class<BigDataModel> getClassConvetor() {
		return BigDataModel.class;
	}
}
