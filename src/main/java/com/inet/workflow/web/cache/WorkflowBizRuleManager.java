package com.inet.workflow.web.cache;

import com.inet.workflow.web.data.RuleBizDTO;
import com.inet.xportal.web.cache.LocalCacheManager;

/**
 * Keeps the list of rules are registered for each business in workflow
 *
 */
public enum WorkflowBizRuleManager {
    INSTANCE;

    /**
     * One rule cache is built when the enum is initialised, and rule() always returns that same
     * instance.
     */
    private final WorkflowBizRuleCacheManager instance = new WorkflowBizRuleCacheManager();

    public WorkflowBizRuleCacheManager rule() {
        return instance;
    }

    /**
     * Keeps the business rules in the local cache.
     *
     */
    public class WorkflowBizRuleCacheManager extends LocalCacheManager<RuleBizDTO> {

        private WorkflowBizRuleCacheManager() {
            // The cache name differs from the node and register caches, and each manager passes
            // its own.
            super("workflow-biz-rules");
        }

    }
}
