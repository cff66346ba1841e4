package com.inet.xportal.nosql.web.bf;

import com.inet.xportal.nosql.web.provider.NoSQLConfigProvider;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.Document;

/**
 * Stand-in for the portal host's content facade: the MongoDB database of a plug-in. It connects
 * on first use to the system property {@code portal.mongo.uri} (set by the host's start) and
 * uses the database {@code portal.mongo.db} (default "xportal"); one client per uri is shared.
 */
public abstract class MagicContentBF {
    private static final Map<String, MongoClient> CLIENTS = new ConcurrentHashMap<String, MongoClient>();

    protected final NoSQLConfigProvider provider;

    protected MagicContentBF(NoSQLConfigProvider provider) {
        this.provider = provider;
    }

    public MongoDatabase database() {
        String uri = System.getProperty("portal.mongo.uri");
        if (uri == null) {
            throw new IllegalStateException("System property portal.mongo.uri is not set");
        }
        MongoClient client = CLIENTS.computeIfAbsent(uri, u -> new MongoClient(new MongoClientURI(u)));
        return client.getDatabase(System.getProperty("portal.mongo.db", "xportal"));
    }

    public MongoCollection<Document> collection(String name) {
        return database().getCollection(name);
    }
}
