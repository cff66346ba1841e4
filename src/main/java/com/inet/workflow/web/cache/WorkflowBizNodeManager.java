/*
 * Holds one shared local cache named "workflow-biznode-definition" whose values are
 * BusinessDataDTO, reached through WorkflowBizNodeManager.INSTANCE.cache().
 */
package com.inet.workflow.web.cache;

import com.inet.workflow.web.data.BusinessDataDTO;
import com.inet.xportal.web.cache.LocalCacheManager;

/**
 * Keeps the cache.
 *
 */
public enum WorkflowBizNodeManager {
    INSTANCE;

    /**
     * Created once with the enum constant, so every call to cache() returns this same cache.
     */
    private final WorkflowBizNodeCacheManager instance = new WorkflowBizNodeCacheManager();

    public WorkflowBizNodeCacheManager cache() {
        return instance;
    }

    /**
     * Keeps the business node definitions in the local cache.
     *
     */
    public class WorkflowBizNodeCacheManager extends LocalCacheManager<BusinessDataDTO> {

        /**
         * Private, so only the enclosing enum creates the cache.
         */
        private WorkflowBizNodeCacheManager() {
            super("workflow-biznode-definition");
        }

    }
}
