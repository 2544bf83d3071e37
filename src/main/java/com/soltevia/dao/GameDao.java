/*
 * Extends the generic operations with a lookup by game name and a two-count update.
 */
package com.soltevia.dao;

import com.soltevia.dao.entity.GameEntity;

public interface GameDao extends CrudDao<GameEntity> {

    GameEntity getGame(String selectedGameName);

    GameEntity updateGameInfo(GameEntity game, int isoSelectedCount, int isoCachedCount);
}
