/*
 * Supplies generic JPA load, save, remove and count operations for one entity type, which the
 * constructor finds from the subclass's generic declaration; all of these operations go through
 * the stored EntityManager.
 */
package com.soltevia.dao.impl;

import com.soltevia.dao.CrudDao;
import com.soltevia.dao.entity.AbstractEntity;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import javax.persistence.EntityManager;

public abstract class CrudDaoImpl<T extends AbstractEntity> implements CrudDao<T> {

    private final Class<T> persistentClass;

    public Class<T> getPersistentClass() {
        return persistentClass;
    }

    public String getClassSimpleName() {
        return getPersistentClass().getSimpleName();
    }

    private EntityManager em = null;

    public EntityManager getEm() {
        return em;
    }

    public void setEm(EntityManager value) {
        em = value;
    }

    public CrudDaoImpl(EntityManager em) {
        // Reads the type argument from the direct superclass declaration, e.g. IsoDaoImpl extends
        // CrudDaoImpl<IsoEntity> yields IsoEntity.class; this needs the runtime class to extend
        // CrudDaoImpl directly with a concrete type argument.
        this.persistentClass = (Class<T>) ((ParameterizedType) this.getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        this.em = em;
    }

    @Override
    public T load(Long id) {
        return em.find(persistentClass, id);
    }

    @Override
    public T save(T entity) {
        if (entity == null) {
            throw new IllegalStateException("Entity cannot be null");
        }
        if (entity.getId() == null) {
            em.persist(entity);
        } else {
            em.merge(entity);
        }
        return entity;
    }

    @Override
    public void remove(T entity) {
        em.remove(entity);
    }

    @Override
    public void removeAll(List<T> entities) {
        entities.stream().forEach((entity) -> {
            remove(entity);
        });
    }

    @Override
    public int size() {
        // The simple class name works as the JPQL entity name only while @Entity declares no other
        // name.
        String queryString = String.format("SELECT COUNT(o) FROM %s o", getClassSimpleName());

        return ((Long) em.createQuery(queryString).getSingleResult()).intValue();
    }
}
