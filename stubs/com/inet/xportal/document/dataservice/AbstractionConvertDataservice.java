package com.inet.xportal.document.dataservice;

import com.inet.xportal.document.bo.AbstractionConvertBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;

import java.util.Map;

/**
 * Stand-in for the portal host's document data service base: streams stored documents. Making a
 * viewable rendition of a document is a renderer's work, which this stand-in does not do.
 */
public abstract class AbstractionConvertDataservice<T extends FileDTO> extends DataServiceMarker {
    private static final long serialVersionUID = 1L;

    /** The store of the documents. */
    protected abstract AbstractionConvertBO<T> getDocXBO();

    /** Puts the document's bytes, mime type and file name on the action and returns it. */
    protected Object downloadOrViewDocument(FileDownloadAction action, String docId, Map<String, Object> params) {
        T doc = getDocXBO().load(docId);
        if (doc == null) {
            throw new WebOSBOException("Document " + docId + " is not found");
        }
        action.setContent(doc.getContent());
        action.setContentType(doc.getMimetype());
        action.setFileName(doc.getFile());
        return doc;
    }

    /** Whether a rendition can be made of the document: office formats. */
    protected boolean convertAllowed(AbstractBaseAction action, T doc) {
        String type = doc.getMimetype() == null ? "" : doc.getMimetype();
        return type.equals("application/msword") || type.startsWith("application/vnd.ms-")
                || type.startsWith("application/vnd.openxmlformats-officedocument.")
                || type.startsWith("application/vnd.oasis.opendocument.");
    }

    /** 0 while a rendition is being made, 1 when it is there; -1: no renderer here. */
    protected int documentConverted(AbstractBaseAction action, T doc) {
        return -1;
    }

    protected boolean imageFormat(AbstractBaseAction action, T doc) {
        return doc.getMimetype() != null && doc.getMimetype().startsWith("image/");
    }
}
