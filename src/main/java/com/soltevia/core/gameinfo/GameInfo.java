/*
 * Holds the store details and images for one title id and fetches them lazily. Each text getter
 * calls loadWebInfos, which downloads the product page with Jsoup and fills all the text fields at
 * once. The image getters fetch bytes through ImageLoader from a URL chosen by source index.
 * Results are cached in fields, so only the first successful call goes to the network, and
 * failures are logged through XLogger and leave fields null.
 */
package com.soltevia.core.gameinfo;

import com.soltevia.core.shared.ImageLoader;
import com.soltevia.utils.XLogger;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GameInfo {

	private static final int MAX_RETRY_COUNT = 3;
	/**
	 * Counts retries within one loadWebInfos chain; it is reset to 0 after the last failed attempt
	 * but not after a success.
	 */
	private int retryCount = 0;
	/**
	 * Set before fetching, so later getters never reload, even when parsing left fields null; only
	 * the retry path clears it.
	 */
	private boolean webInfoAlreadyLoaded = false;
	private final String titleId;
	private String title = null;

	public String getTitle() {
		loadWebInfos();
		return title;
	}

	private String overview = null;

	public String getOverview() {
		loadWebInfos();
		return overview;
	}

	private String originalReleaseDate = null;

	public String getOriginalReleaseDate() {
		loadWebInfos();
		return originalReleaseDate;
	}

	private String developer = null;

	public String getDeveloper() {
		loadWebInfos();
		return developer;
	}

	private String publisher = null;

	public String getPublisher() {
		loadWebInfos();
		return publisher;
	}

	private String genre = null;

	public String getGenre() {
		loadWebInfos();
		return genre;
	}

	private byte[] rawBanner = null;

	/**
	 * Once a banner has been fetched, later calls return it whatever bannerSource is passed; a
	 * failed fetch leaves null, so the next call tries again.
	 */
	public byte[] getRawBanner(int bannerSource) {
		loadBanner(bannerSource);
		return rawBanner;
	}

	private byte[] rawFrontCover = null;

	public byte[] getRawFrontCover(int frontCoverSource) {
		loadFrontCover(frontCoverSource);
		return rawFrontCover;
	}

	public GameInfo(String titleId) {
		this.titleId = titleId;
	}

	private void loadWebInfos() {
		if (webInfoAlreadyLoaded) {
			return;
		}
		webInfoAlreadyLoaded = true;
		String gameUrl = GameInfoUrls.getGameUrlForTitleId(titleId);
		String retry = (retryCount == 0) ? ""
				: " (retry " + retryCount + ")";
		XLogger.debug("--> gameInfo" + retry + ": [" + gameUrl + "]");
		try {
			// Only an IOException from this fetch leads to a retry, because parsing errors are
			// caught by the inner blocks.
			Document document = Jsoup.connect(gameUrl).get();
			// The nested tries let earlier fields keep their values when a later section is
			// missing; the title is kept if #overview1 is absent, for example.
			try {
				Element gameDetails = document.select("#gameDetails").first();
				title = gameDetails.select("h1").first().text();
				XLogger.debug("--> title: [" + title + "]");
				try {
					Element mediaControl = gameDetails.select("#MediaControl").first();
					overview = mediaControl.select("#overview1 .Text p").first().text();
					XLogger.debug("--> overview: [" + overview + "]");
					try {
						Elements productPublishing = mediaControl.select("#overview2 #ProductPublishing")
								.first().select("li");
						for (int i = 0; i < productPublishing.size(); i++) {
							Element element = productPublishing.get(i);
							// The first matching label in an item's text wins, and ownText keeps
							// only the text directly inside the li, trimmed.
							if (element.text().contains("Original release date:")) {
								originalReleaseDate = element.ownText().trim();
								XLogger.debug("--> originalReleaseDate: [" + originalReleaseDate + "]");
							} else if (element.text().contains("Developer:")) {
								developer = element.ownText().trim();
								XLogger.debug("--> developer: [" + developer + "]");
							} else if (element.text().contains("Publisher:")) {
								publisher = element.ownText().trim();
								XLogger.debug("--> publisher: [" + publisher + "]");
							} else if (element.text().contains("Genre:")) {
								genre = element.ownText().trim();
								XLogger.debug("--> genre: [" + genre + "]");
							}
						}
					} catch (Exception ex) {
						XLogger.error(ex);
					}
				} catch (Exception ex) {
					XLogger.error(ex);
				}
			} catch (Exception ex) {
				XLogger.error(ex);
			}
		} catch (IOException ex) {
			// Retries by recursion, so with MAX_RETRY_COUNT at 3 there are at most four attempts;
			// after the fourth failure the error is logged and webInfoAlreadyLoaded stays true.
			if (retryCount < MAX_RETRY_COUNT) {
				webInfoAlreadyLoaded = false;
				retryCount++;
				loadWebInfos();
			} else {
				retryCount = 0;
				XLogger.error(ex);
			}
		}
	}

	private void loadBanner(int bannerSource) {
		if (rawBanner != null) {
			return;
		}
		String bannerUrl = GameInfoUrls.getBannerUrlForTitleId(bannerSource, titleId);
		XLogger.debug("--> banner: [" + bannerUrl + "]");
		try {
			rawBanner = ImageLoader.getByteFromUrl(bannerUrl);
		} catch (IOException ex) {
			XLogger.error(ex);
		}
	}

	private void loadFrontCover(int frontCoverSource) {
		if (rawFrontCover != null) {
			return;
		}
		String coverUrl = GameInfoUrls.getFrontCoverUrlForTitleId(frontCoverSource, titleId);
		XLogger.debug("--> frontCover: [" + coverUrl + "]");
		try {
			rawFrontCover = ImageLoader.getByteFromUrl(coverUrl);
		} catch (IOException ex) {
			XLogger.error(ex);
		}
	}
}
