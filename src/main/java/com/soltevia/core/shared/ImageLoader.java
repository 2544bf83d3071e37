/*
 * Fetches the full content of a URL as bytes, either directly through the static helper or on a
 * background thread as a JavaFX Service, each of whose tasks fetches the URL fixed at
 * construction.
 */
package com.soltevia.core.shared;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class ImageLoader extends Service<byte[]> {

    final private String imageUrl;

    public ImageLoader(String url) {
        this.imageUrl = url;
    }

    public static byte[] getByteFromUrl(String source) throws IOException {
        URL url = new URL(source);
        URLConnection urlConnection = url.openConnection();
        urlConnection.connect();

        try (InputStream inputStream = urlConnection.getInputStream()) {
            return ByteStreams.toByteArray(inputStream);
        }
    }

    @Override
    protected Task<byte[]> createTask() {
        return new Task<byte[]>() {

            @Override
            protected byte[] call() throws IOException {
                // An IOException thrown here moves the Service to its failed state instead of
                // yielding bytes.
                return getByteFromUrl(imageUrl);
            }

            @Override
            protected void done() {

            }
        };
    }
}
