/*
 * Extends the generic operations with ISO queries: two counts, a pattern search with a cached
 * flag, a page given by start and maximum size, several lists, and a lookup by name and size.
 */
package com.soltevia.dao;

import com.soltevia.dao.entity.IsoEntity;

import java.util.List;

public interface IsoDao extends CrudDao<IsoEntity> {

    int getSelectedIsoCount();

    int getCachedIsoCount();

    List<IsoEntity> findByPattern(String pattern, boolean cached);

    List<IsoEntity> getSelectedIsos(int startPosition, int maxResults);

    List<IsoEntity> getLoadedIsos();

    List<IsoEntity> getCachedIsos();

    List<IsoEntity> getIsos();

    IsoEntity getIso(String isoName, int isoSize);
}
