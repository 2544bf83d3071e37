/*
 * Builds the URLs used by GameInfo by substituting a title id into the %titleid% placeholder of
 * fixed templates. There is one product page template, plus indexed lists of front cover and
 * banner image templates. The lists are filled once in the static initializer and made
 * unmodifiable. All lookups are static, so the instance returned by getInstance holds no state of
 * its own.
 */
package com.soltevia.core.gameinfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameInfoUrls {

	private static GameInfoUrls singleton;

	/**
	 * List of some "front cover" urls
	 */
	public static final List<GameInfoUrl> frontCoverUrls;

	/**
	 * List of some "banner" url
	 */
	public static final List<GameInfoUrl> bannerUrls;

	static {
		// List position is the source index, so 0 and 1 are the valid front cover sources and 0 is
		// the only banner source.
		List<GameInfoUrl> frontCovers = new ArrayList<GameInfoUrl>();
		frontCovers.add(new GameInfoUrl("Download.xbox.com",
				"http://download.xbox.com/content/images/66acd000-77fe-1000-9115-d802%titleid%/1033/boxartlg.jpg"));
		frontCovers.add(new GameInfoUrl("Tiles.xbox.com",
				"http://tiles.xbox.com/consoleAssets/%titleid%/en-US/largeboxart.jpg"));
		frontCoverUrls = Collections.unmodifiableList(frontCovers);

		List<GameInfoUrl> banners = new ArrayList<GameInfoUrl>();
		banners.add(new GameInfoUrl("Download.xbox.com",
				"http://download.xbox.com/content/images/66acd000-77fe-1000-9115-d802%titleid%/1033/banner.png"));
		bannerUrls = Collections.unmodifiableList(banners);
	}

	public static GameInfoUrls getInstance() {
		if (singleton == null) {
			singleton = new GameInfoUrls();
		}

		return singleton;
	}
	
	public static String getGameUrl() {
		return "http://marketplace.xbox.com/en-US/Product/66acd000-77fe-1000-9115-d802%titleid%?nosplash=1";
	}
	
	/**
	 * Returns null when titleId is null or the index is past the end, for example banner index 1;
	 * a negative index passes the size check, so callers must pass 0 or more.
	 */
	public static String getBannerUrlForTitleId(int bannerIndex, String titleId) {
		String result = null;
		if ((titleId != null) && (bannerUrls.size() > bannerIndex)) {
			result = bannerUrls.get(bannerIndex).url.replace("%titleid%", titleId);
		}
		return result;
	}
	
	/**
	 * Follows the same rules as getBannerUrlForTitleId, so any front cover index of 2 or more
	 * gives null.
	 */
	public static String getFrontCoverUrlForTitleId(int frontCoverIndex, String titleId) {
		String result = null;
		if ((titleId != null) && (frontCoverUrls.size() > frontCoverIndex)) {
			result = frontCoverUrls.get(frontCoverIndex).url.replace("%titleid%", titleId);
		}
		return result;
	}
	
	/**
	 * A null titleId gives null; any other id is inserted verbatim, without encoding.
	 */
	public static String getGameUrlForTitleId(String titleId) {
		String result = null;
		if (titleId != null) {
			result = getGameUrl().replace("%titleid%", titleId);
		}
		return result;
	}
}
