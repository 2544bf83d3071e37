/*
 * Stand-in for ObjectDB's JPA provider. It takes a persistence-unit name that is a database file
 * path ending in ".odb" (XStore passes XConfig.storeFilePath) and hands on to EclipseLink with an
 * embedded H2 database at that path (H2 adds its own suffix, so the file is path + ".mv.db").
 * The tables of the entities are created or extended on open. The EntityManagers it gives answer
 * a find by an entity class themselves: no entity has a class as its id, so such a find only
 * checks that the class is an entity of the store and returns null. Every other call goes to
 * EclipseLink.
 */
package com.objectdb.jpa;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.spi.PersistenceProvider;
import javax.persistence.spi.PersistenceUnitInfo;
import javax.persistence.spi.ProviderUtil;

import org.eclipse.persistence.internal.databaseaccess.FieldTypeDefinition;
import org.eclipse.persistence.internal.jpa.deployment.SEPersistenceUnitInfo;
import org.eclipse.persistence.platform.database.H2Platform;

public class Provider implements PersistenceProvider {

    private final org.eclipse.persistence.jpa.PersistenceProvider eclipseLink = new org.eclipse.persistence.jpa.PersistenceProvider();

    @Override
    public EntityManagerFactory createEntityManagerFactory(String emName, Map map) {
        if (emName == null || !emName.endsWith(".odb")) {
            return null;
        }

        SEPersistenceUnitInfo info = new SEPersistenceUnitInfo();
        info.setPersistenceUnitName(emName);
        info.setManagedClassNames(Arrays.asList(
                "com.soltevia.dao.entity.AbstractEntity",
                "com.soltevia.dao.entity.GameEntity",
                "com.soltevia.dao.entity.IsoEntity"));
        info.setPersistenceUnitRootUrl(Provider.class.getProtectionDomain().getCodeSource().getLocation());
        info.setClassLoader(Provider.class.getClassLoader());
        info.setNewTempClassLoader(Provider.class.getClassLoader());

        Map<String, Object> properties = new HashMap<>();
        properties.put("javax.persistence.jdbc.driver", "org.h2.Driver");
        properties.put("javax.persistence.jdbc.url", "jdbc:h2:" + new File(emName).getAbsolutePath() + ";TRACE_LEVEL_FILE=0");
        properties.put("eclipselink.target-database", StorePlatform.class.getName());
        properties.put("eclipselink.ddl-generation", "create-or-extend-tables");
        properties.put("eclipselink.ddl-generation.output-mode", "database");
        // Not woven: the entities' lazy fields are read at once.
        properties.put("eclipselink.weaving", "false");
        // Extending the tables adds the foreign key again on every open; H2 refuses it as already
        // there and EclipseLink goes on, so only severe messages are logged.
        properties.put("eclipselink.logging.level", "SEVERE");
        if (map != null) {
            properties.putAll(map);
        }

        return (EntityManagerFactory) wrap(EntityManagerFactory.class,
                eclipseLink.createContainerEntityManagerFactory(info, properties));
    }

    @Override
    public EntityManagerFactory createContainerEntityManagerFactory(PersistenceUnitInfo info, Map map) {
        return null;
    }

    @Override
    public void generateSchema(PersistenceUnitInfo info, Map map) {
    }

    @Override
    public boolean generateSchema(String persistenceUnitName, Map map) {
        return false;
    }

    @Override
    public ProviderUtil getProviderUtil() {
        return eclipseLink.getProviderUtil();
    }

    /**
     * Hands every call on to target, except that the factory's EntityManagers are wrapped too and
     * an EntityManager's find by an entity class is answered here.
     */
    private static Object wrap(Class<?> type, Object target) {
        InvocationHandler handler = (proxy, method, args) -> {
            if (type == EntityManager.class && method.getName().equals("find") && args[1] instanceof Class) {
                ((EntityManager) target).getMetamodel().entity((Class<?>) args[0]);
                return null;
            }

            try {
                Object result = method.invoke(target, args);
                return result instanceof EntityManager ? wrap(EntityManager.class, result) : result;
            } catch (InvocationTargetException ex) {
                throw ex.getCause();
            }
        };
        return Proxy.newProxyInstance(Provider.class.getClassLoader(), new Class<?>[] { type }, handler);
    }

    /**
     * H2 as EclipseLink knows it, but strings map to VARCHAR without a length, as ObjectDB stores
     * strings of any length (a game's overview often passes 255 characters).
     */
    public static class StorePlatform extends H2Platform {

        @Override
        protected Hashtable buildFieldTypes() {
            Hashtable fieldTypes = super.buildFieldTypes();
            fieldTypes.put(String.class, new FieldTypeDefinition("VARCHAR", false));
            return fieldTypes;
        }
    }
}
