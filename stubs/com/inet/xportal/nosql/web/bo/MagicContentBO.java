package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoIterable;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Indexes;
import com.mongodb.client.model.Projections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.beanutils.PropertyUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

/**
 * Stand-in for the portal host's content business object: keeps the models of one MongoDB
 * collection. A model becomes a document through its bean properties (json-lib): null strings
 * stay null, integral numbers are stored as Int64, byte arrays are left out, and the model's
 * uuid is the document's {@code _id} (an ObjectId, given as hex).
 */
public abstract class MagicContentBO<T> {
    private static final JsonConfig TO_JSON = new JsonConfig();
    /** Stands for '.' in a stored field name, where MongoDB refuses it (map keys such as file names). */
    private static final char DOT = '\uFF0E';

    static {
        TO_JSON.registerDefaultValueProcessor(String.class, type -> JSONNull.getInstance());
        TO_JSON.setJsonPropertyFilter((source, name, value) -> value instanceof byte[]);
    }

    private final MagicContentBF bf;
    private final String collection;

    protected MagicContentBO(MagicContentBF bf, String collection) {
        this.bf = bf;
        this.collection = collection;
    }

    /** The model class of the records. */
    protected abstract Class<T> getClassConvetor();

    /** Element classes of the model's collection properties, by property name. */
    protected Map<String, Class<?>> childrenConvertMap() {
        return new HashMap<String, Class<?>>();
    }

    protected MongoCollection<Document> collection() {
        return bf.collection(collection);
    }

    /** Stores the model as a new record (its uuid is not used) and returns the new id. */
    public String add(T model) {
        return insert(toDocument(model));
    }

    /**
     * Stores the model unless a record has the same values of the fields; returns the new id, or
     * the id of that record.
     */
    public String add(T model, String[] fields) {
        Document doc = toDocument(model);
        List<Bson> same = new ArrayList<Bson>();
        for (String field : fields) {
            same.add(Filters.eq(field, doc.get(field)));
        }
        Document found = collection().find(Filters.and(same)).projection(Projections.include("_id")).first();
        return found != null ? found.getObjectId("_id").toHexString() : insert(doc);
    }

    /** The record, or null when the uuid is unknown or malformed. */
    public T load(String uuid) {
        return toModel(collection().find(Filters.eq("_id", BaseDBStore.getId(uuid))).first());
    }

    /** The first match, or null. */
    public T load(QueryImpl<JSONDB> query) {
        return toModel(find(query).first());
    }

    public SearchDTO<T> query() {
        return query(new QueryImpl<JSONDB>());
    }

    /** The matches, in the query's order and with its projection and grouping. */
    public SearchDTO<T> query(QueryImpl<JSONDB> query) {
        List<T> items = new ArrayList<T>();
        for (Document doc : find(query)) {
            items.add(toModel(doc));
        }
        return new SearchDTO<T>(items, items.size());
    }

    /** Replaces the record with the model; an unknown uuid changes nothing. */
    public void update(String uuid, T model) {
        collection().replaceOne(Filters.eq("_id", BaseDBStore.getId(uuid)), toDocument(model));
    }

    /** Sets the fields of the update on every match. */
    public void update(UpdateImpl update, QueryImpl<JSONDB> query) {
        Bson set = update.toUpdate();
        if (set != null) {
            collection().updateMany(query.filter(), set);
        }
    }

    public void remove(String uuid) {
        collection().deleteOne(Filters.eq("_id", BaseDBStore.getId(uuid)));
    }

    /** Removes every match. */
    public void remove(QueryImpl<JSONDB> query) {
        collection().deleteMany(query.filter());
    }

    public long count(QueryImpl<JSONDB> query) {
        return collection().countDocuments(query.filter());
    }

    /** Each value of the field among the matches, once. */
    public List<String> distinct(String field, QueryImpl<JSONDB> query) {
        return collection().distinct(field, query.filter(), String.class).into(new ArrayList<String>());
    }

    /** The ids of the matches. */
    @Deprecated
    public List<String> distinct(QueryImpl<JSONDB> query) {
        List<String> ids = new ArrayList<String>();
        for (Document doc : collection().find(query.filter()).projection(Projections.include("_id"))) {
            ids.add(doc.getObjectId("_id").toHexString());
        }
        return ids;
    }

    protected void ensureIndex(String field) {
        collection().createIndex(Indexes.ascending(field));
    }

    /** The document of the model, without id. */
    protected Document toDocument(T model) {
        Document doc = (Document) toBson(JSONObject.fromObject(model, TO_JSON));
        doc.remove("uuid");
        return doc;
    }

    /** The model of the document (null for null), its uuid set from the id. */
    @SuppressWarnings("unchecked")
    protected T toModel(Document doc) {
        if (doc == null) {
            return null;
        }
        Object id = doc.remove("_id");
        JsonConfig config = new JsonConfig();
        config.setRootClass(getClassConvetor());
        config.setClassMap(childrenConvertMap());
        T model = (T) JSONObject.toBean(JSONObject.fromObject(fromBson(doc)), config);
        try {
            if (id instanceof ObjectId && PropertyUtils.isWriteable(model, "uuid")) {
                PropertyUtils.setSimpleProperty(model, "uuid", ((ObjectId) id).toHexString());
            }
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
        return model;
    }

    private String insert(Document doc) {
        ObjectId id = new ObjectId();
        collection().insertOne(doc.append("_id", id));
        return id.toHexString();
    }

    private MongoIterable<Document> find(QueryImpl<?> query) {
        Bson group = query.groupStage();
        if (group == null) {
            return collection().find(query.filter()).sort(query.sort()).projection(query.fields());
        }
        List<Bson> stages = new ArrayList<Bson>();
        stages.add(Aggregates.match(query.filter()));
        if (query.sort() != null) {
            stages.add(Aggregates.sort(query.sort()));
        }
        stages.add(group);
        return collection().aggregate(stages);
    }

    /** json-lib values as BSON values: objects as documents, arrays as lists, ints as longs. */
    private static Object toBson(Object value) {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            if (json.isNullObject()) {
                return null;
            }
            Document doc = new Document();
            for (Object key : json.keySet()) {
                doc.put(((String) key).replace('.', DOT), toBson(json.get(key)));
            }
            return doc;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (JSONArray) value) {
                list.add(toBson(item));
            }
            return list;
        }
        if (value instanceof JSONNull) {
            return null;
        }
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }

    /** Stored values with the field names as given. */
    private static Object fromBson(Object value) {
        if (value instanceof Document) {
            Document doc = new Document();
            for (Map.Entry<String, Object> field : ((Document) value).entrySet()) {
                doc.put(field.getKey().replace(DOT, '.'), fromBson(field.getValue()));
            }
            return doc;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (List<?>) value) {
                list.add(fromBson(item));
            }
            return list;
        }
        return value;
    }
}
