/*
 * Boots in a fixed order: it starts or reuses a MongoDB and publishes its uri as the
 * portal.mongo.uri property, starts Weld with NamedSingletons, hands the BeanManager to
 * WebContext, scans com.inet to run the annotation scanners and to map each concrete, exactly
 * matching DataServiceMarker bean to its XPortalPageRequest uri, and calls the BeanInitiateInvoke
 * hooks sorted by class name. Only after that does it start Jetty with the Dispatcher on every
 * path. A failed boot calls stop, which tolerates steps never reached and restores the earlier
 * portal.mongo.uri.
 */
package com.inet.xportal.web.host;

import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.scanner.AnnotationScanner;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.enterprise.context.NormalScope;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.literal.SingletonLiteral;
import javax.enterprise.inject.spi.AnnotatedType;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.ProcessAnnotatedType;
import javax.enterprise.inject.spi.WithAnnotations;
import javax.inject.Named;
import javax.inject.Scope;
import javax.servlet.MultipartConfigElement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The portal host stand-in's start: an in-memory MongoDB, the CDI container (Weld) over the
 * classpath, the annotation scanners, the start-up hooks and the web server that serves each
 * data service at its XPortalPageRequest uri.
 * Settings (system property, else environment variable): portal.mongo.uri / PORTAL_MONGO_URI (a
 * MongoDB to use instead of the in-memory one), portal.mongo.port / PORTAL_MONGO_PORT (default: a
 * free port), portal.http.port / PORTAL_HTTP_PORT (default 8080, main only).
 */
public final class PortalHost {
    private static final Logger logger = LoggerFactory.getLogger("portal.host");
    private static final String MONGO_URI = "portal.mongo.uri";

    private String previousMongoUri;
    private MongoServer mongo;
    private WeldContainer container;
    private Server jetty;
    private int port;

    private PortalHost() {
    }

    public static void main(String[] args) throws InterruptedException {
        String port = setting("portal.http.port");
        PortalHost host = start(port == null ? 8080 : Integer.parseInt(port));
        Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
        host.jetty.join();
    }

    /**
     * Starts the host with its web server on 127.0.0.1 at the given port (0: a free port).
     */
    public static PortalHost start(int httpPort) {
        PortalHost host = new PortalHost();
        try {
            host.boot(httpPort);
            return host;
        } catch (Exception ex) {
            host.stop();
            throw new IllegalStateException("The portal host did not start", ex);
        }
    }

    public int getPort() {
        return port;
    }

    private void boot(int httpPort) throws Exception {
        previousMongoUri = System.getProperty(MONGO_URI);
        String mongoUri = setting(MONGO_URI);
        if (mongoUri == null || mongoUri.isEmpty()) {
            String mongoPort = setting("portal.mongo.port");
            mongo = new MongoServer(new MemoryBackend());
            mongo.bind("127.0.0.1", mongoPort == null ? 0 : Integer.parseInt(mongoPort));
            mongoUri = "mongodb://127.0.0.1:" + mongo.getLocalAddress().getPort();
        }
        System.setProperty(MONGO_URI, mongoUri);
        if (System.getProperty("portal.mongo.db") == null && setting("portal.mongo.db") != null) {
            System.setProperty("portal.mongo.db", setting("portal.mongo.db"));
        }
        container = new Weld().addExtension(new NamedSingletons()).initialize();
        BeanManager bm = container.getBeanManager();
        WebContext.INSTANCE.cache().setBeanManager(bm);
        Map<String, Bean<?>> services = new TreeMap<String, Bean<?>>();
        try (ScanResult scan = new ClassGraph().enableClassInfo().enableAnnotationInfo().acceptPackages("com.inet").scan()) {
            runScanners(scan);
            for (ClassInfo info : scan.getSubclasses(DataServiceMarker.class.getName())) {
                Class<?> type = info.loadClass();
                XPortalPageRequest page = type.getAnnotation(XPortalPageRequest.class);
                Bean<?> bean = page == null || info.isAbstract() ? null : exactBean(bm, type);
                // When two services share a uri, the later one in scan order replaces the earlier,
                // with only a warning.
                if (bean != null && services.put(page.uri(), bean) != null) {
                    logger.warn("Two data services at {}", page.uri());
                }
            }
        }
        List<Bean<?>> hooks = new ArrayList<Bean<?>>(bm.getBeans(BeanInitiateInvoke.class, Any.Literal.INSTANCE));
        hooks.sort(Comparator.comparing(bean -> bean.getBeanClass().getName()));
        for (Bean<?> bean : hooks) {
            ((BeanInitiateInvoke) bm.getReference(bean, BeanInitiateInvoke.class, bm.createCreationalContext(bean))).init();
        }
        jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        connector.setPort(httpPort);
        jetty.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder holder = new ServletHolder(new Dispatcher(services, bm));
        holder.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        context.addServlet(holder, "/*");
        jetty.setHandler(context);
        jetty.start();
        port = connector.getLocalPort();
        logger.info("Portal host at http://127.0.0.1:{}/ with {} data services, MongoDB {}", port, services.size(), mongoUri);
    }

    /**
     * Runs each scanner in ascending order over the project classes carrying its annotations.
     */
    private static void runScanners(ScanResult scan) throws ReflectiveOperationException {
        List<Class<?>> scanners = new ArrayList<Class<?>>();
        for (ClassInfo info : scan.getSubclasses(AnnotationScanner.class.getName())) {
            if (!info.isAbstract() && info.hasAnnotation(XPortalAnnotationScanner.class.getName())) {
                scanners.add(info.loadClass());
            }
        }
        scanners.sort(Comparator.comparingDouble(type -> type.getAnnotation(XPortalAnnotationScanner.class).order()));
        for (Class<?> type : scanners) {
            AnnotationScanner scanner = (AnnotationScanner) WebContext.INSTANCE.cache().getBean(type);
            if (scanner == null) {
                scanner = (AnnotationScanner) type.getDeclaredConstructor().newInstance();
            }
            Set<String> classes = new LinkedHashSet<String>();
            for (String annotation : type.getAnnotation(XPortalAnnotationScanner.class).annotations()) {
                for (ClassInfo info : scan.getClassesWithAnnotation(annotation)) {
                    // Only classes under com.inet.workflow.web. reach the scanners, although the
                    // scan covers all of com.inet.
                    if (info.getName().startsWith("com.inet.workflow.web.")) {
                        classes.add(info.getName());
                    }
                }
            }
            for (String className : classes) {
                scanner.analysis(className);
            }
        }
    }

    private static Bean<?> exactBean(BeanManager bm, Class<?> type) {
        for (Bean<?> bean : bm.getBeans(type, Any.Literal.INSTANCE)) {
            if (bean.getBeanClass() == type) {
                return bean;
            }
        }
        logger.warn("{} is no bean: not served", type.getName());
        return null;
    }

    /**
     * Stops the web server, the container and the in-memory MongoDB.
     */
    public void stop() {
        try {
            if (jetty != null) {
                jetty.stop();
            }
        } catch (Exception ex) {
            logger.warn("Web server stop", ex);
        }
        WebContext.INSTANCE.cache().setBeanManager(null);
        try {
            if (container != null && container.isRunning()) {
                container.shutdown();
            }
        } catch (IllegalStateException ex) {
            logger.debug("Container already shut down", ex);
        }
        if (mongo != null) {
            mongo.shutdownNow();
            mongo = null;
        }
        if (previousMongoUri == null) {
            System.clearProperty(MONGO_URI);
        } else {
            System.setProperty(MONGO_URI, previousMongoUri);
        }
    }

    /**
     * The setting from the system property, else from the environment (PORTAL_MONGO_URI for
     * portal.mongo.uri).
     */
    static String setting(String name) {
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name.toUpperCase().replace('.', '_'));
    }

    /**
     * Makes each @Named bean without a scope of its own a singleton, as the host shares its beans;
     * data services stay dependent (a fresh one per request).
     */
    public static class NamedSingletons implements Extension {
        <T> void named(@Observes @WithAnnotations(Named.class) ProcessAnnotatedType<T> event) {
            AnnotatedType<T> type = event.getAnnotatedType();
            if (!type.isAnnotationPresent(Named.class) || DataServiceMarker.class.isAssignableFrom(type.getJavaClass())) {
                return;
            }
            for (Annotation annotation : type.getAnnotations()) {
                Class<? extends Annotation> kind = annotation.annotationType();
                if (kind.isAnnotationPresent(Scope.class) || kind.isAnnotationPresent(NormalScope.class)) {
                    return;
                }
            }
            event.configureAnnotatedType().add(SingletonLiteral.INSTANCE);
        }
    }
}
