/*
 * Answers GameInfo's page fetches from a local HTTP server that the JVM uses as its HTTP proxy,
 * and checks what GameInfo extracts from each canned page and which URLs GameInfoUrls builds. The
 * pages differ in which sections they contain. Parsing keeps the fields read before the first
 * missing section and leaves the rest null.
 */
package com.soltevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.soltevia.core.gameinfo.GameInfo;
import com.soltevia.core.gameinfo.GameInfoUrls;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** GameInfo's parsing of product pages, served here as a proxy would, and GameInfoUrls' URLs. */
class GameInfoTest {
    /**
     * Holds the publishing details shared by the pages that have them. There is no publisher
     * entry, and the developer is followed by a link whose text must not end up in the value.
     */
    private static final String DETAILS = "<li><label>Genre:</label> Puzzle</li>"
            + "<li><label>Developer:</label> Paper Kite <a>studio page</a></li>"
            + "<li><label>Original release date:</label> 11/8/2013</li>";
    /**
     * Pages are keyed by the eight-character title id that ends each request path.
     */
    private static final Map<String, String> PAGES = Map.of(
            "00000001", "<div id='gameDetails'><h1>Full</h1><div id='MediaControl'>"
                    + "<div id='overview1'><div class='Text'><p>About it.</p></div></div>"
                    + "<div id='overview2'><ul id='ProductPublishing'>" + DETAILS + "</ul></div></div></div>",
            "00000002", "<div id='gameDetails'><h1>No details</h1><div id='MediaControl'>"
                    + "<div id='overview1'><div class='Text'><p>About it.</p></div></div></div></div>",
            "00000003", "<div id='gameDetails'><h1>No overview</h1><ul id='ProductPublishing'>" + DETAILS
                    + "</ul></div>",
            "00000004", "<h1>Elsewhere</h1>");
    private static HttpServer server;

    @BeforeAll
    static void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Whatever address was asked for, the last eight characters of the path pick the page.
            byte[] page = PAGES.get(path.substring(path.length() - 8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        // The standard http.proxyHost and http.proxyPort properties send this JVM's plain HTTP
        // requests through the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void aPageLackingAPartKeepsThePartsFoundBeforeIt() {
        GameInfo full = new GameInfo("00000001");
        assertEquals("Full", full.getTitle());
        assertEquals("About it.", full.getOverview());
        assertEquals("11/8/2013", full.getOriginalReleaseDate());
        assertEquals("Paper Kite", full.getDeveloper());
        assertEquals("Puzzle", full.getGenre());
        assertNull(full.getPublisher());

        GameInfo noDetails = new GameInfo("00000002");
        assertEquals("No details", noDetails.getTitle());
        assertEquals("About it.", noDetails.getOverview());
        assertNull(noDetails.getGenre());

        GameInfo noOverview = new GameInfo("00000003");
        assertEquals("No overview", noOverview.getTitle());
        // Page 3 has details but no overview section, yet genre is null too, because parsing stops
        // at the first missing section.
        assertNull(noOverview.getOverview());
        assertNull(noOverview.getGenre());

        // Without the gameDetails block nothing is read, not even the h1 title.
        assertNull(new GameInfo("00000004").getTitle());
    }

    @Test
    void urlsCarryTheTitleIdAndNoneIsBuiltPastTheListsOrWithoutATitleId() {
        String images = "http://download.xbox.com/content/images/66acd000-77fe-1000-9115-d80253560001/1033/";
        // Indices 0 and 1 select the two front cover sources for the same title id, which forms
        // the end of each URL.
        assertEquals(images + "boxartlg.jpg", GameInfoUrls.getFrontCoverUrlForTitleId(0, "53560001"));
        assertEquals("http://tiles.xbox.com/consoleAssets/53560001/en-US/largeboxart.jpg",
                GameInfoUrls.getFrontCoverUrlForTitleId(1, "53560001"));
        assertEquals(images + "banner.png", GameInfoUrls.getBannerUrlForTitleId(0, "53560001"));
        assertEquals("http://marketplace.xbox.com/en-US/Product/66acd000-77fe-1000-9115-d80253560001?nosplash=1",
                GameInfoUrls.getGameUrlForTitleId("53560001"));
        // An index past a list, or a null title id, gives null instead of a URL.
        assertNull(GameInfoUrls.getFrontCoverUrlForTitleId(2, "53560001"));
        assertNull(GameInfoUrls.getBannerUrlForTitleId(1, "53560001"));
        assertNull(GameInfoUrls.getFrontCoverUrlForTitleId(0, null));
        assertNull(GameInfoUrls.getGameUrlForTitleId(null));
    }
}
