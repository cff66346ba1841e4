package com.inet.xportal.web.action;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the portal host's upload action: the multipart files of the request, with their
 * names and content types at the same index.
 */
public class FileUploadAction extends AbstractBaseAction {
    private final List<File> fileUpload = new ArrayList<File>();
    private final List<String> fileNames = new ArrayList<String>();
    private final List<String> fileTypes = new ArrayList<String>();

    public void addFile(File file, String fileName, String fileType) {
        fileUpload.add(file);
        fileNames.add(fileName);
        fileTypes.add(fileType);
    }

    public List<File> getFileUpload() {
        return fileUpload;
    }

    public String getFileName(int i) {
        return fileNames.get(i);
    }

    public String getFileType(int i) {
        return fileTypes.get(i);
    }
}
