package com.inet.xportal.web.context;

import java.util.Set;

import javax.enterprise.inject.Any;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;

/**
 * Stand-in for the portal host's web context: its cache() is the registry of the running
 * container's beans.
 */
public enum WebContext {
    INSTANCE;

    private final BeanCache cache = new BeanCache();

    public BeanCache cache() {
        return cache;
    }

    /**
     * The beans of the running container (none before the host starts).
     */
    public static class BeanCache {
        private volatile BeanManager beanManager;

        /**
         * Called by the host once the container is up (null when it stops).
         */
        public void setBeanManager(BeanManager beanManager) {
            this.beanManager = beanManager;
        }

        /**
         * The bean of the given type (the bean of exactly that class when several match), or null.
         */
        public <T> T getBean(Class<T> type) {
            BeanManager bm = beanManager;
            if (bm == null || type == null) {
                return null;
            }
            Set<Bean<?>> beans = bm.getBeans(type);
            if (beans.isEmpty()) {
                beans = bm.getBeans(type, Any.Literal.INSTANCE);
            }
            for (Bean<?> bean : beans) {
                if (bean.getBeanClass() == type) {
                    return reference(bm, bean, type);
                }
            }
            return beans.isEmpty() ? null : reference(bm, bm.resolve(beans), type);
        }

        /**
         * The bean named by @Named(name) that is of the given type (any type when null), or null.
         */
        public <T> T getBean(String name, Class<T> type) {
            BeanManager bm = beanManager;
            if (bm == null || name == null) {
                return null;
            }
            for (Bean<?> bean : bm.getBeans(name)) {
                if (type == null || type.isAssignableFrom(bean.getBeanClass())) {
                    return reference(bm, bean, type);
                }
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        private static <T> T reference(BeanManager bm, Bean<?> bean, Class<T> type) {
            Class<?> beanType = type == null ? bean.getBeanClass() : type;
            return (T) bm.getReference(bean, beanType, bm.createCreationalContext(bean));
        }
    }
}
