/*
 * Declares generic load, save, remove and count operations for any AbstractEntity subtype.
 */
package com.soltevia.dao;

import com.soltevia.dao.entity.AbstractEntity;

import java.util.List;

public interface CrudDao<T extends AbstractEntity> {

    T load(Long id);

    T save(T entity);

    void remove(T entity);

    void removeAll(List<T> entityList);

    int size();
}
