package com.inet.xform.xml;

import java.io.IOException;

/**
 * Stand-in for the form renderer's document source.
 */
public interface XInputSource {
    String getContent() throws IOException;

    void close();
}
