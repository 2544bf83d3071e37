/*
 * Looks up games by title id and fills in missing game details from a GameInfo built for that
 * title id. updateGameInfo changes the entity only in memory, so a caller must pass the result to
 * save to store it.
 */
package com.soltevia.dao.impl;

import com.google.common.base.Strings;
import com.soltevia.core.gameinfo.GameInfo;
import com.soltevia.dao.GameDao;
import com.soltevia.dao.entity.GameEntity;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;

public class GameDaoImpl extends CrudDaoImpl<GameEntity> implements GameDao {

    public GameDaoImpl(EntityManager em) {
        super(em);
    }

    @Override
    public GameEntity getGame(String titleId) {
        try {
            String queryString = String.format("SELECT o FROM %s o WHERE (o.titleId = :titleId)",
                    getClassSimpleName());

            // Returns null when no game has this title id; more than one match makes
            // getSingleResult throw NonUniqueResultException, which is not caught here.
            return (GameEntity) getEm().createQuery(queryString)
                    .setParameter("titleId", titleId)
                    .getSingleResult();
        } catch (NoResultException ex) {
            return null;
        }
    }

    @Override
    public GameEntity save(GameEntity game) {
        return super.save(game);
    }

    @Override
    public GameEntity updateGameInfo(GameEntity gameEntity, int bannerSource, int frontCoverSource) {
        GameInfo gameInfo = new GameInfo(gameEntity.getTitleId());

        // Each text field is filled only when it is null or empty, so values already stored are
        // never overwritten.
        if (Strings.isNullOrEmpty(gameEntity.getTitle())) {
            gameEntity.setTitle(gameInfo.getTitle());
        }

        if (Strings.isNullOrEmpty(gameEntity.getOverview())) {
            gameEntity.setOverview(gameInfo.getOverview());
        }

        if (Strings.isNullOrEmpty(gameEntity.getOriginalReleaseDate())) {
            gameEntity.setOriginalReleaseDate(gameInfo.getOriginalReleaseDate());
        }

        if (Strings.isNullOrEmpty(gameEntity.getDeveloper())) {
            gameEntity.setDeveloper(gameInfo.getDeveloper());
        }

        if (Strings.isNullOrEmpty(gameEntity.getPublisher())) {
            gameEntity.setPublisher(gameInfo.getPublisher());
        }

        if (Strings.isNullOrEmpty(gameEntity.getGenre())) {
            gameEntity.setGenre(gameInfo.getGenre());
        }

        // A source of -1 marks an unset source, and the source is settled before the banner is
        // fetched so the fetch uses it. For example, a stored source of -1 with argument 2 fetches
        // getRawBanner(2), while a stored source of 1 ignores the argument and fetches
        // getRawBanner(1).
        if (gameEntity.getBannerSource() == -1) {
            gameEntity.setBannerSource(bannerSource);
        }
        
        if (gameEntity.getRawBanner() == null) {
            gameEntity.setRawBanner(gameInfo.getRawBanner(gameEntity.getBannerSource()));
        }

        if (gameEntity.getFrontCoverSource() == -1) {
            gameEntity.setFrontCoverSource(frontCoverSource);
        }
        
        if (gameEntity.getRawFrontCover() == null) {
            gameEntity.setRawFrontCover(gameInfo.getRawFrontCover(gameEntity.getFrontCoverSource()));
        }

        return gameEntity;
    }
}
