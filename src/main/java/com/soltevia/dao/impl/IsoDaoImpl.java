/*
 * Runs the disk image queries: all images, cached images (loaded = false), loaded images, selected
 * images (loaded and selected) and filename searches, plus counts that use the same filters as the
 * cached and selected lists. Each query names the entity by its simple class name. Every list
 * query except getCachedIsos appends the shared ordering from orderByString.
 */
package com.soltevia.dao.impl;

import com.soltevia.dao.IsoDao;
import com.soltevia.dao.entity.IsoEntity;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

public class IsoDaoImpl extends CrudDaoImpl<IsoEntity> implements IsoDao {

    public IsoDaoImpl(EntityManager em) {
        super(em);
    }

    @Override
    public List<IsoEntity> getIsos() {
        String queryString = String.format("SELECT o FROM %s o",
                getClassSimpleName());

        queryString = queryString + orderByString();

        return getEm().createQuery(queryString).getResultList();
    }

    @Override
    public IsoEntity getIso(String titleId, int diskNumber) {
        try {
            // The title id is matched through the game association; no match returns null, and
            // several matches throw NonUniqueResultException.
            String queryString = String.format("SELECT o FROM %s o WHERE (o.diskNumber = :diskNumber AND o.game.titleId = :titleId)",
                    getClassSimpleName());

            return (IsoEntity) getEm().createQuery(queryString)
                    .setParameter("diskNumber", diskNumber)
                    .setParameter("titleId", titleId)
                    .getSingleResult();
        } catch (NoResultException ex) {
            return null;
        }
    }
    
    @Override
    public List<IsoEntity> getCachedIsos() {
        String queryString = String.format("SELECT o FROM %s o WHERE (o.loaded = false)",
                getClassSimpleName());

        return getEm().createQuery(queryString).getResultList();
    }

    @Override
    public List<IsoEntity> getLoadedIsos() {
        String queryString = String.format("SELECT o FROM %s o WHERE (o.loaded = true)",
                getClassSimpleName());

        queryString = queryString + orderByString();

        return getEm().createQuery(queryString).getResultList();
    }

    @Override
    public List<IsoEntity> getSelectedIsos(int firstResult, int maxResults) {
        String queryString = String.format("SELECT o FROM %s o WHERE (o.loaded = true AND o.selected = true)",
                getClassSimpleName());

        queryString = queryString + orderByString();

        Query query = getEm().createQuery(queryString);

        // A value of -1 turns paging off for that bound. For example, (20, 10) returns rows 21 to
        // 30 of the ordered list, and (-1, -1) returns all selected images.
        if (firstResult != -1) {
            query.setFirstResult(firstResult);
        }
        
        if (maxResults != -1) {
            query.setMaxResults(maxResults);
        }

        return query.getResultList();
    }

    @Override
    public int getCachedIsoCount() {
        String queryString = String.format("SELECT COUNT(o) FROM %s o WHERE (o.loaded = false)",
                getClassSimpleName());

        return ((Long) getEm().createQuery(queryString).getSingleResult()).intValue();
    }
    
    @Override
    public int getSelectedIsoCount() {
        String queryString = String.format("SELECT COUNT(o) FROM %s o WHERE (o.loaded = true AND o.selected = true)",
                getClassSimpleName());

        return ((Long) getEm().createQuery(queryString).getSingleResult()).intValue();
    }

    @Override
    public List<IsoEntity> findByPattern(String pattern, boolean includeCache) {
        // The parenthesis opened here is closed after the LIKE clause, so the optional loaded
        // filter sits inside it.
        String queryString = String.format("SELECT o FROM %s o WHERE (",
                getClassSimpleName());
        
        if (!includeCache) {
            queryString = queryString + "o.loaded = true AND ";
        }
        
        queryString = queryString + "lower(o.filename) LIKE :pattern)";
        queryString = queryString + orderByString();

        return getEm().createQuery(queryString)
                .setParameter("pattern", "%" + pattern.toLowerCase() + "%")
                .getResultList();
    }
    
    private String orderByString() {
        // Sorting by the loaded flag first keeps loaded and cached images in separate groups, each
        // in case-insensitive filename order.
        return " ORDER BY o.loaded DESC, lower(o.filename) ASC";
    }
}
