/*
 * Loads a resource located relative to the given class and returns its whole text decoded as
 * UTF-8, or null if an IOException occurs while reading.
 */
package it.smi.palmax.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public final class ResourceUtils {

    public static String getResource(final Class<?> clazz, final String resource) {
        String resourceString = null;
        try {
            // The try-with-resources block closes the reader, and with it the underlying stream,
            // even when a read throws.
            try (Reader bufferedReader = new BufferedReader(new InputStreamReader(
                    clazz.getResourceAsStream(resource), StandardCharsets.UTF_8))) {
                var resourceStringBuilder = new StringBuilder();
                int c = 0;
                // read() yields one UTF-16 char per call and -1 only at the end of the stream, so
                // each value is appended unchanged.
                while ((c = bufferedReader.read()) != -1) {
                    resourceStringBuilder.append((char) c);
                }
                resourceString = resourceStringBuilder.toString();
            }
        } catch (final IOException ioe) {
            // unreadable resource: null is returned
            resourceString = null;
        }
        return resourceString;
    }
}
