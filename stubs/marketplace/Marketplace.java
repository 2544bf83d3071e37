/*
 * Stand-in for the game-info web site named in com.soltevia.core.gameinfo.GameInfoUrls
 * (marketplace.xbox.com product pages, download.xbox.com and tiles.xbox.com box art and banners),
 * which cannot be reached here.
 *
 * It answers as a plain HTTP proxy on 127.0.0.1, so the program reaches it with no code change:
 *   java stubs/marketplace/Marketplace.java [port]
 *   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> ...
 * Port 0 or none picks a free port; the first line printed is "port N". Pages and images are made
 * from the small catalogue of made-up titles below, keyed by title id; anything else gets 404.
 * Each request is logged in one line.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class Marketplace {

	private record Title(String title, String overview, String releaseDate, String developer, String publisher,
			String genre) {
	}

	private static final Map<String, Title> CATALOGUE = Map.of(
			"53560001", new Title("Harbor Lights Rally",
					"Race vintage cars through a coastal town at night, one lighthouse at a time.",
					"3/14/2011", "Quayside Works", "Lantern Fish Games", "Racing & Flying"),
			"53560002", new Title("Moss Keep",
					"A slow castle builder where the walls grow back if you leave them alone.",
					"10/2/2012", "Green Hollow Studio", "Lantern Fish Games", "Strategy & Simulation"),
			"53560003", new Title("Copper Comet",
					"Steer a comet made of scrap through an asteroid belt and collect lost satellites.",
					"6/21/2010", "Tinplate Interactive", "Orbit Row Publishing", "Shooter"),
			"53560004", new Title("The Quiet Orchard",
					"Solve the riddles of an abandoned orchard by listening to its seasons.",
					"11/8/2013", "Paper Kite", "Orbit Row Publishing", "Puzzle & Trivia"),
			"53560005", new Title("Brick Street Brawlers",
					"Four friends, one block party and far too many cardboard boxes.",
					"8/30/2011", "Stoop Games", "Lantern Fish Games", "Fighting"));

	private static final String PRODUCT_ID = "66acd000-77fe-1000-9115-d802([0-9A-Fa-f]{8})";
	private static final Pattern PRODUCT_PAGE = Pattern.compile("marketplace\\.xbox\\.com/en-US/Product/" + PRODUCT_ID);
	private static final Pattern DOWNLOAD_IMAGE = Pattern.compile("download\\.xbox\\.com/content/images/" + PRODUCT_ID
			+ "/1033/(boxartlg\\.jpg|banner\\.png)");
	private static final Pattern TILES_IMAGE = Pattern.compile("tiles\\.xbox\\.com/consoleAssets/([0-9A-Fa-f]{8})"
			+ "/en-US/largeboxart\\.jpg");

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 0;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", Marketplace::handle);
		server.start();
		System.out.println("port " + server.getAddress().getPort());
	}

	private static void handle(HttpExchange exchange) throws IOException {
		// As a proxy the request line holds the absolute URI, so the host is part of it.
		URI uri = exchange.getRequestURI();
		String target = String.valueOf(uri.getHost()).toLowerCase() + uri.getPath();
		int status = 404;
		String type = "text/plain; charset=UTF-8";
		byte[] body = "Not found".getBytes(StandardCharsets.UTF_8);

		Matcher page = PRODUCT_PAGE.matcher(target);
		Matcher download = DOWNLOAD_IMAGE.matcher(target);
		Matcher tiles = TILES_IMAGE.matcher(target);
		if (page.matches() && (title(page.group(1)) != null)) {
			status = 200;
			type = "text/html; charset=UTF-8";
			body = productPage(title(page.group(1))).getBytes(StandardCharsets.UTF_8);
		} else if (download.matches() && (title(download.group(1)) != null)) {
			status = 200;
			boolean banner = download.group(2).equals("banner.png");
			type = banner ? "image/png" : "image/jpeg";
			body = image(download.group(1).toUpperCase(), banner, uri.getHost());
		} else if (tiles.matches() && (title(tiles.group(1)) != null)) {
			status = 200;
			type = "image/jpeg";
			body = image(tiles.group(1).toUpperCase(), false, uri.getHost());
		}

		System.out.println(exchange.getRequestMethod() + " " + uri + " " + status + " " + body.length);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Title title(String titleId) {
		return CATALOGUE.get(titleId.toUpperCase());
	}

	/**
	 * The shape GameInfo reads: the title in #gameDetails h1, the overview in
	 * #MediaControl #overview1 .Text p, and each detail as the own text of an li of
	 * #overview2 #ProductPublishing after its label.
	 */
	private static String productPage(Title title) {
		return "<!DOCTYPE html>\n<html><head><title>" + title.title() + "</title></head><body>\n"
				+ "<div id=\"gameDetails\">\n"
				+ "<h1>" + title.title() + "</h1>\n"
				+ "<div id=\"MediaControl\">\n"
				+ "<div id=\"overview1\"><div class=\"Text\"><p>" + title.overview() + "</p></div></div>\n"
				+ "<div id=\"overview2\"><ul id=\"ProductPublishing\">\n"
				+ "<li><label>Original release date:</label> " + title.releaseDate() + "</li>\n"
				+ "<li><label>Developer:</label> " + title.developer() + "</li>\n"
				+ "<li><label>Publisher:</label> " + title.publisher() + "</li>\n"
				+ "<li><label>Genre:</label> " + title.genre() + "</li>\n"
				+ "</ul></div>\n"
				+ "</div>\n"
				+ "</div>\n"
				+ "</body></html>\n";
	}

	/**
	 * A banner (420x96, PNG) or a front cover (219x300, JPEG) in a colour taken from the title id,
	 * with the title written on it, and the title id and the host asked, so each source gives its own
	 * picture.
	 */
	private static byte[] image(String titleId, boolean banner, String host) throws IOException {
		int width = banner ? 420 : 219;
		int height = banner ? 96 : 300;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.getHSBColor(((Long.parseLong(titleId, 16) * 137) % 360) / 360f, 0.6f, 0.6f));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
		String title = CATALOGUE.get(titleId).title();
		if (banner) {
			g.drawString(title, 16, 52);
		} else {
			// One word a line, so a title fits the narrow cover.
			String[] words = title.split(" ");
			for (int i = 0; i < words.length; i++) {
				g.drawString(words[i], 16, 60 + (i * 28));
			}
		}
		g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		g.drawString(titleId + " " + host, 16, height - 12);
		g.dispose();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, banner ? "png" : "jpg", out);
		return out.toByteArray();
	}
}
