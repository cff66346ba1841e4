package com.inet.xportal.document.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.web.exception.WebOSBOException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bson.Document;
import org.bson.types.Binary;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the portal host's document store: file models whose bytes are kept in the record
 * (a binary "content" field).
 */
public abstract class AbstractionConvertBO<T extends FileDTO> extends MagicContentBO<T> {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractionConvertBO.class);

    protected AbstractionConvertBO(MagicContentBF bf, String collection) {
        super(bf, collection);
    }

    /** Stores the model with the bytes of the file; the new id, or null when it cannot be read. */
    public String add(File file, T model) {
        try {
            model.setContent(Files.readAllBytes(file.toPath()));
        } catch (IOException ex) {
            LOG.error("Cannot read {}", file, ex);
            return null;
        }
        return add(model);
    }

    /** The stored model, its bytes also written to the target file; null when the id is unknown. */
    public T getLast(String id, File target) {
        T model = load(id);
        if (model != null && model.getContent() != null) {
            try {
                Files.write(target.toPath(), model.getContent());
            } catch (IOException ex) {
                throw new WebOSBOException("Cannot write " + target, ex);
            }
        }
        return model;
    }

    @Override
    protected Document toDocument(T model) {
        Document doc = super.toDocument(model);
        if (model.getContent() != null) {
            doc.put("content", new Binary(model.getContent()));
        }
        return doc;
    }

    @Override
    protected T toModel(Document doc) {
        Object content = doc == null ? null : doc.remove("content");
        T model = super.toModel(doc);
        if (content instanceof Binary) {
            model.setContent(((Binary) content).getData());
        }
        return model;
    }
}
