package com.inet.xform.ui.form;

/**
 * Stand-in for the form renderer's error (unchecked).
 */
public class XFormsException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public XFormsException(String message) {
        super(message);
    }
}
