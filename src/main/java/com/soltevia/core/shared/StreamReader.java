/*
 * Drains an input stream on its own thread, logging each line at debug level tagged with the
 * stream's name, then closes the stream.
 */
package com.soltevia.core.shared;

import com.soltevia.utils.XLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamReader implements Runnable {

    private final String streamName;
    private final InputStream inputStream;

    public StreamReader(String streamName, InputStream inputStream) {
        this.streamName = streamName;
        this.inputStream = inputStream;
    }

    public void start() {
        Thread t = new Thread(this);
        t.start();
    }

    @Override
    public void run() {
        try {
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
            String read;
            // Blocks until a line arrives; the loop ends only when readLine reports end of stream.
            while ((read = bufferReader.readLine()) != null) {
                XLogger.debug(String.format("--> [DVDStyler][%s] %s", streamName, read));
            }

            inputStream.close();
        } catch (IOException ex) {
            // A read failure is logged and the thread then ends.
            XLogger.error(ex);
        }
    }
}
