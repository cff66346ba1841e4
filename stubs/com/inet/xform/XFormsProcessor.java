package com.inet.xform;

import com.inet.xform.model.XForm;
import com.inet.xform.xml.XInputSource;

/**
 * Stand-in for the form renderer's processor: an empty form.
 */
public class XFormsProcessor {
    private final XForm form = new XForm();

    public XFormsProcessor(XInputSource source) {
    }

    public XForm getForm() {
        return form;
    }
}
