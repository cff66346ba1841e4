package com.inet.xportal.nosql.web.provider;

import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;

/**
 * Stand-in for the portal host's cloud configuration of a plug-in: the key it is kept under in
 * the key/value store, and its properties file.
 */
public abstract class CloudConfigAbstraction {
    protected final AbstractPairValueBO store;
    protected final String configKey;
    protected final String propertiesFile;

    protected CloudConfigAbstraction(AbstractPairValueBO store, String configKey, String propertiesFile) {
        this.store = store;
        this.configKey = configKey;
        this.propertiesFile = propertiesFile;
    }
}
