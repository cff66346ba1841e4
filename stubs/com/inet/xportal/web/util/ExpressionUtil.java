package com.inet.xportal.web.util;

import java.util.Map;

import org.mvel2.MVEL;

/**
 * Stand-in for the portal host's expression evaluator: MVEL.
 */
public final class ExpressionUtil {
    private ExpressionUtil() {
    }

    /**
     * The value of the MVEL expression over the variables; errors propagate.
     */
    public static Object executeExpression(String expression, Map<String, Object> variables) {
        return MVEL.eval(expression, variables);
    }
}
