package com.inet.xportal.nosql.web.data;

/**
 * Stand-in for the portal host's stored file model: the bytes, their mime type and the file name.
 */
public class FileDTO {
    private byte[] content;
    private String mimetype;
    private String file;

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
