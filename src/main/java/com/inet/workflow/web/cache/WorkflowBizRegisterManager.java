package com.inet.workflow.web.cache;

import com.inet.xportal.web.cache.LocalCacheManager;

/**
 * Keeps the business class are registered in workflow
 *
 */
public enum WorkflowBizRegisterManager {
    INSTANCE;

    /**
     * One registry is built when the enum is initialised, and register() always returns that same
     * instance.
     */
    private final WorkflowBizRegisterCacheManager instance = new WorkflowBizRegisterCacheManager();

    public WorkflowBizRegisterCacheManager register() {
        return instance;
    }

    /**
     * Keeps the registered business classes in the local cache.
     *
     */
    public class WorkflowBizRegisterCacheManager extends LocalCacheManager<Class<?>> {

        private WorkflowBizRegisterCacheManager() {
            // The cache name differs from the node and rule caches, and each manager passes its
            // own.
            super("workflow-bizregister-definition");
        }

    }
}
