/*
 * Gives an empty stream of the java8.util stream library, typed for the caller.
 */
package cz.valnovia.decko.common;

import java8.util.stream.RefStreams;
import java8.util.stream.Stream;

public final class Streams {

    private Streams() {
    }

    public static <T> Stream<T> emptyStream() {
        return RefStreams.empty();
    }
}
