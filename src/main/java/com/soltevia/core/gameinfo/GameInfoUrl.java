package com.soltevia.core.gameinfo;

/**
 * A named image source. The url holds a %titleid% placeholder.
 */
public class GameInfoUrl {

	public final String source;
	public final String url;

	public GameInfoUrl(String source, String url) {
		this.source = source;
		this.url = url;
	}

	/**
	 * The ChoiceBox of ImageChooser shows the source.
	 */
	@Override
	public String toString() {
		return source;
	}
}
