package com.inet.workflow.web.data;

import java.util.Map;

/**
 * The directions out of a task: lines maps each arc name to its rule result, and stays null
 * when the rule engine did not run.
 */
public class NodeDirection {

    private boolean multiDecision;
    private Map<String, Integer> lines;

    /**
     * @return the multiDecision
     */
    public boolean isMultiDecision() {
        return multiDecision;
    }

    /**
     * @param multiDecision the multiDecision to set
     */
    public void setMultiDecision(boolean multiDecision) {
        this.multiDecision = multiDecision;
    }

    /**
     * @return the lines
     */
    public Map<String, Integer> getLines() {
        return lines;
    }

    /**
     * @param lines the lines to set
     */
    public void setLines(Map<String, Integer> lines) {
        this.lines = lines;
    }
}
