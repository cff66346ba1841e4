package com.inet.xportal.nosql.web.provider;

/**
 * Stand-in for the portal host's base NoSQL configuration provider, built over a cloud
 * configuration.
 */
public abstract class NoSQLConfigProviderAbstraction implements NoSQLConfigProvider {
    protected final CloudConfigAbstraction cloud;

    protected NoSQLConfigProviderAbstraction(CloudConfigAbstraction cloud) {
        this.cloud = cloud;
    }
}
