package com.inet.xportal.web.action;

/**
 * Stand-in for the portal host's download action: the bytes, content type and file name that a
 * "stream-cache" result writes back.
 */
public class FileDownloadAction extends AbstractBaseAction {
    private byte[] content;
    private String contentType;
    private String fileName;

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
