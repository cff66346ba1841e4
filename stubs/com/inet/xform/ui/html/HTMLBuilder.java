package com.inet.xform.ui.html;

import com.inet.xform.model.XFInstance;
import com.inet.xform.model.XForm;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the form renderer's HTML builder: binds no variables.
 */
public class HTMLBuilder {
    private final Map<String, Object> variables = new HashMap<String, Object>();

    public HTMLBuilder(XFInstance instance, Object options) {
    }

    public void build(XForm form, Object options) {
    }

    /**
     * The instance names the form's controls bind (none here).
     */
    public Map<String, Object> getVariables() {
        return variables;
    }
}
