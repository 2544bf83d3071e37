/*
 * Keeps a JPA-backed catalog of game disc images: one EntityManager over the store file is shared
 * by a game DAO and an ISO DAO, and public methods wrap their calls in begin/commit pairs on that
 * one manager. A directory scan runs as a JavaFX Task on a daemon thread. It first marks every
 * stored ISO as not loaded in one transaction. In a second transaction it reads each ISO's XeX
 * header and creates or updates a game row keyed by title id and an ISO row keyed by title id and
 * disc number, marking that ISO loaded. Views read the results as GameLight or Game objects and
 * write edits, selections and deletions back through the same manager.
 */
package com.soltevia.utils;

import com.soltevia.SolteVia;
import com.soltevia.core.isoinfo.IsoInfo;
import com.soltevia.dao.GameDao;
import com.soltevia.dao.IsoDao;
import com.soltevia.dao.entity.GameEntity;
import com.soltevia.dao.entity.IsoEntity;
import com.soltevia.dao.impl.GameDaoImpl;
import com.soltevia.dao.impl.IsoDaoImpl;
import com.soltevia.views.components.popup.LoadingPopup;
import com.soltevia.views.components.popup.Popup;
import com.soltevia.views.main.MainEvent;
import com.soltevia.vo.Game;
import com.soltevia.vo.GameLight;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.Task;
import javafx.geometry.Pos;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

public class XStore {
  @Deprecated
  public SimpleBooleanProperty clearProperty = new SimpleBooleanProperty(false);

  /**
   * False while a directory scan runs and true once it succeeds; initialize() also resets it to
   * false.
   */
  public SimpleBooleanProperty dataChangedProperty = new SimpleBooleanProperty(false);

  /**
   * Created with the manager in initialize() and closed with it in close(); after close() only
   * clear() reopens them.
   */
  private EntityManagerFactory entityManagerFactory;

  private EntityManager entityManager;
  private GameDao gameDao;
  private IsoDao isoDao;

  /**
   * Read for the banner and cover sources, the showCache filter and the loadedWithError flag
   * checked after a scan.
   */
  private XConfig config;

  public XStore() {
    initialize();
  }

  /**
   * Also run by clear() to reopen a fresh store, which is why it resets both properties.
   */
  private void initialize() {
    // storeFilePath serves as the persistence unit name here, and clear() and getLength() also
    // open it as a File.
    entityManagerFactory = Persistence.createEntityManagerFactory(XConfig.storeFilePath);
    entityManager = entityManagerFactory.createEntityManager();

    gameDao = new GameDaoImpl(entityManager);
    isoDao = new IsoDaoImpl(entityManager);

    // The application must already be built before an XStore is constructed, since the config is
    // taken from it here.
    config = SolteVia.getApp().getConfig();

    // Initial lookups on both entity types
    entityManager.find(GameEntity.class, GameEntity.class);
    entityManager.find(IsoEntity.class, IsoEntity.class);

    clearProperty.set(false);
    dataChangedProperty.set(false);
  }

  @Deprecated
  public void clear() {
    File file = new File(XConfig.storeFilePath);
    if (file.exists()) {
      // flush needs a transaction.
      begin();
      flush();
      commit();
      close();

      try {
        // A failed delete is only logged, so clearProperty is still raised and the store reopened
        // over whatever files remain.
        XUtils.deleteDirIfExists(file.getParent());
      } catch (IOException ex) {
        XLogger.error(ex);
      }

      clearProperty.set(true);

      initialize();
    }
  }

  private void refresh(Object object) {
    entityManager.refresh(object);
  }

  private void flush() {
    entityManager.flush();
  }

  private void begin() {
    // JPA's begin throws IllegalStateException if a transaction is already active, so each begin
    // here must be matched by commit before the next one.
    entityManager.getTransaction().begin();
  }

  private void commit() {
    entityManager.getTransaction().commit();
  }

  public void close() {
    entityManager.close();
    entityManagerFactory.close();
  }

  /**
   * Must run inside an open transaction. debugTitleId, when not null, replaces the header's
   * lowercased title id as the key for both the game row and the ISO row.
   */
  private void loadGameFromFile(File file, boolean updateWebInfos, String debugTitleId) {
    XLogger.info("[LOADING ISO]");
    XLogger.debug("--> isoFile: [" + file.getAbsolutePath() + "]");

    try {
      final IsoInfo isoReader = new IsoInfo(file.getAbsolutePath());
      final String isoTitleId = isoReader.getDefaultXeX().getXeXHeader().getTitleId().toLowerCase();
      final String titleId = (debugTitleId != null) ? debugTitleId : isoTitleId;
      final int diskNumber = isoReader.getDefaultXeX().getXeXHeader().getDiscNumber();
      final int diskCount = isoReader.getDefaultXeX().getXeXHeader().getDiscCount();
      final byte[] regions = isoReader.getDefaultXeX().getXeXHeader().getRegions();
      GameEntity gameEntity = gameDao.getGame(titleId);

      // A new game row has no web data yet, so the fetch is forced; the flush sends the insert to
      // the store before the ISO lookup and save that follow.
      if (gameEntity == null) {
        updateWebInfos = true;
        gameEntity = new GameEntity();
        gameEntity.setTitleId(titleId);
        gameEntity.setDiskCount(diskCount);
        gameEntity.setRegions(regions);
        gameDao.save(gameEntity);
        flush();
      }

      // With a debug key the disc's real title id is swapped in only for the web lookup and then
      // restored, so the fetched data matches the disc while the row keeps its debug key.
      if (updateWebInfos && !gameEntity.isInfosComplete()) {
        if (debugTitleId != null) gameEntity.setTitleId(isoTitleId);
        gameDao.updateGameInfo(gameEntity, config.bannerSource, config.frontCoverSource);
        if (debugTitleId != null) gameEntity.setTitleId(debugTitleId);
        gameDao.save(gameEntity);
      }

      // Discs of one game share a game row but get their own ISO row, e.g. disc 2 of a two-disc
      // set looks up (titleId, 2).
      IsoEntity isoEntity = isoDao.getIso(titleId, diskNumber);
      if (isoEntity == null) {
        isoEntity = new IsoEntity();
        isoEntity.setDiskNumber(diskNumber);
        isoEntity.setGame(gameEntity);
        isoDao.save(isoEntity);
        flush();
      }
      // Name and path are rewritten on every scan even for existing rows, so a moved file is found
      // at its new location.
      isoEntity.setFilename(file.getName());
      isoEntity.setFilePath(file.getAbsolutePath());
      isoEntity.setLoaded(true);
      isoDao.save(isoEntity);
      isoReader.dispose();
    } catch (Exception ex) {
      // A failure on one file is logged and swallowed, so the scan continues with the next file.
      XLogger.error(ex);
    }
  }

  /**
   * Loads the first loaded ISO count more times under keys built from its title id plus the loop
   * index, e.g. title id t with count 3 gives t0, t1 and t2; a count of zero or less does nothing.
   */
  private void loadGamesForDebug(int count, boolean updateWebInfos) {
    if (count > 0) {
      // Flushed first so that ISOs saved earlier in this transaction are written before
      // getLoadedIsos queries them.
      flush();
      List<IsoEntity> isoEntities = isoDao.getLoadedIsos();
      if (isoEntities != null && isoEntities.size() > 0) {
        IsoEntity isoEntity = isoEntities.get(0);
        for (int i = 0; i < count; i++) {
          XLogger.info("Load debug: " + i);
          loadGameFromFile(
              new File(isoEntity.getFilePath()),
              updateWebInfos,
              isoEntity.getGame().getTitleId() + i);
        }
      }
    }
  }

  /**
   * Must run inside a transaction: refreshes the game, drops the ISO from its collection, flushes,
   * and removes the game too once its last ISO is gone.
   */
  private void removeIsoEntity(IsoEntity isoEntity) {
    GameEntity gameEntity = isoEntity.getGame();
    refresh(gameEntity);
    GameEntity.__odbGet_isos(gameEntity).remove(isoEntity);
    flush();

    if (gameEntity.getIsos().isEmpty()) gameDao.remove(gameEntity);
  }

  public String getLength() {
    File file = new File(XConfig.storeFilePath);
    // Formats the store file's size in bytes; a missing file reports "0 Bytes".
    if (file.exists()) return XUtils.lengthFormat(file.length());
    else return "0 Bytes";
  }

  public int getCachedGameCount() {
    return isoDao.getCachedIsoCount();
  }

  public int getSelectedGameCount() {
    return isoDao.getSelectedIsoCount();
  }

  /**
   * All cached ISOs are removed in one transaction, so their games are dropped in the same commit
   * when they lose their last ISO.
   */
  public void removeCachedGames() {
    begin();
    isoDao.getCachedIsos().stream()
        .forEach(
            isoEntity -> {
              removeIsoEntity(isoEntity);
            });
    commit();
  }

  /**
   * Returns at once; the daemon thread does not keep the JVM alive if the application exits
   * mid-scan.
   */
  public void loadGamesFromDirectory(File directory, boolean updateWebInfos) {
    final LoadingPopup loadingPopup = new LoadingPopup();
    final Task task =
        new Task<Void>() {
          @Override
          protected Void call() {
            // Flags are cleared in their own transaction so that stored ISOs whose files are not
            // found in this scan stay marked as not loaded.
            begin();
            isoDao.getIsos().stream()
                .forEach(
                    isoEntity -> {
                      isoEntity.setLoaded(false);
                    });
            commit();

            begin();
            List<File> files = XUtils.getAllFileInDir(directory);
            for (int i = 0; i < files.size(); i++) {
              File file = files.get(i);
              String filename = file.getName().toLowerCase();
              // Matches any lowercased name ending in "iso" and skips names starting with "_",
              // e.g. "Game.ISO" is loaded and "_Game.iso" is not.
              if (filename.endsWith("iso") && !filename.startsWith("_")) {
                updateMessage(file.getName());
                // Progress counts every file in the directory, skipped ones included, e.g. the
                // fifth of ten files shows 5/10.
                updateProgress(i + 1, files.size());
                loadGameFromFile(file, updateWebInfos, null);
              }
            }
            // Debug copies are created in the same transaction as the scan.
            loadGamesForDebug(XConfig.NUMBER_OF_GAME_FOR_DEBUG, updateWebInfos);
            commit();
            return null;
          }

          @Override
          protected void failed() {
            super.failed();
            loadingPopup.messageProperty().unbind();
            loadingPopup.progressProperty().unbind();
            // The scan's transaction is given up and the locked popup closed, so the store and the
            // window can be used again.
            if (entityManager.getTransaction().isActive()) entityManager.getTransaction().rollback();
            Popup.hideModal(true);
          }

          @Override
          protected void running() {
            // running(), failed() and succeeded() run on the JavaFX thread, so the popup is bound
            // and shown there.
            super.running();
            dataChangedProperty.setValue(false);
            loadingPopup.messageProperty().bind(messageProperty());
            loadingPopup.progressProperty().bind(progressProperty());
            Popup.showModal(loadingPopup, Pos.BOTTOM_LEFT);
            Popup.setLocked(true);
          }

          @Override
          protected void succeeded() {
            super.succeeded();
            loadingPopup.messageProperty().unbind();
            loadingPopup.progressProperty().unbind();
            // When the config reports a load error, the popup is closed with false and the options
            // view is opened.
            if (config.loadedWithError) {
              Popup.hideModal(false);
              SolteVia.getApp().getMainView().fireEvent(new MainEvent(MainEvent.SHOW_OPTIONS));
            } else {
              Popup.hideModal(true);
            }
            dataChangedProperty.setValue(true);
          }
        };

    Thread thread = new Thread(task);
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Returns null instead of an empty list when nothing matches; showCache decides whether cached
   * ISOs are searched.
   */
  public List<GameLight> findGamesWithPattern(String pattern) {
    List<GameLight> gamesLight = new ArrayList<GameLight>();
    isoDao
        .findByPattern(pattern, config.showCache)
        .stream()
        .forEach(
            isoEntity -> {
              gamesLight.add(new GameLight(isoEntity));
            });

    return gamesLight.size() > 0 ? gamesLight : null;
  }

  /**
   * Only ISOs marked loaded by the last scan, each wrapped as a GameLight.
   */
  public List<GameLight> getLoadedGamesLight() {
    List<GameLight> loadedGamesLight = new ArrayList<GameLight>();

    isoDao
        .getLoadedIsos()
        .stream()
        .forEach(
            isoEntity -> {
              loadedGamesLight.add(new GameLight(isoEntity));
            });

    return loadedGamesLight;
  }

  /**
   * Every stored ISO, loaded or not.
   */
  public List<GameLight> getGamesLight() {
    List<GameLight> loadedGamesLight = new ArrayList<GameLight>();

    isoDao
        .getIsos()
        .stream()
        .forEach(
            isoEntity -> {
              loadedGamesLight.add(new GameLight(isoEntity));
            });

    return loadedGamesLight;
  }

  /**
   * The no-argument overload passes -1 for both values, leaving their meaning to the DAO's paging.
   */
  public List<Game> getSelectedGames(int firstResult, int maxResults) {
    List<Game> selectedGames = new ArrayList<Game>();

    isoDao
        .getSelectedIsos(firstResult, maxResults)
        .stream()
        .forEach(
            isoEntity -> {
              selectedGames.add(new Game(isoEntity));
            });

    return selectedGames;
  }

  public List<Game> getSelectedGames(int maxResults) {
    return getSelectedGames(0, maxResults);
  }

  public List<Game> getSelectedGames() {
    return getSelectedGames(-1, -1);
  }

  /**
   * Each id is loaded, flagged and saved inside a single transaction, so all changes are committed
   * together.
   */
  public void updateSelectedGames(List<Long> isoIds, boolean selected) {
    begin();
    isoIds
        .stream()
        .map(isoId -> isoDao.load(isoId))
        .map(
            isoEntity -> {
              isoEntity.setSelected(selected);
              return isoEntity;
            })
        .forEach(isoEntity -> isoDao.save(isoEntity));
    commit();
  }

  public Game getGame(Long isoId) {
    return new Game(isoDao.load(isoId));
  }

  /**
   * Editable game fields go to the game row and the abgx flag to the ISO row, committed together.
   */
  public void saveGame(Game game) {
    begin();

    GameEntity gameEntity = gameDao.load(game.getGameId());
    gameEntity.setRawBanner(game.getRawBanner());
    gameEntity.setBannerSource(game.getBannerSource());
    gameEntity.setRawFrontCover(game.getRawFrontCover());
    gameEntity.setFrontCoverSource(game.getFrontCoverSource());
    gameEntity.setTitle(game.getTitle());
    gameEntity.setGenre(game.getGenre());
    gameEntity.setPublisher(game.getPublisher());
    gameEntity.setDeveloper(game.getDeveloper());
    gameEntity.setOverview(game.getOverview());
    gameEntity.setOriginalReleaseDate(game.getOriginalReleaseDate());
    gameDao.save(gameEntity);

    IsoEntity isoEntity = isoDao.load(game.getIsoId());
    isoEntity.setAbgxVerified(game.isAbgxVerified());
    isoDao.save(isoEntity);

    commit();
  }

  /**
   * The game row is removed as well when this was its last ISO.
   */
  public void deleteGame(Long isoId) {
    begin();
    removeIsoEntity(isoDao.load(isoId));
    commit();
  }
}
