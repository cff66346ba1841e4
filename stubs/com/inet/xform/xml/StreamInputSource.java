package com.inet.xform.xml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the form renderer's stream source: the stream read as UTF-8 text (null when there
 * is no stream).
 */
public class StreamInputSource implements XInputSource {
    private final InputStream in;

    public StreamInputSource(InputStream in) {
        this.in = in;
    }

    @Override
    public String getContent() throws IOException {
        return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ex) {
            // nothing left to release
        }
    }
}
