package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.web.context.ContentContext;

import javax.inject.Singleton;

/**
 * Stand-in for the portal host's shared key/value store bean, injected as the "CloudPairValue"
 * content context.
 */
@Singleton
@ContentContext(context = "CloudPairValue")
public class CloudPairValueBO extends AbstractPairValueBO {
}
