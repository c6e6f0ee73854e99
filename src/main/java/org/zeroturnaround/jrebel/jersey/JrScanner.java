package org.zeroturnaround.jrebel.jersey;

import java.util.Set;

/**
 * Interface added to patched Jersey scanners.
 */
public interface JrScanner {
    /**
     * Rescans packages searching for annotated classes.
     * @return Set of found classes.
     */
    @SuppressWarnings({"JavaDoc"})
    Set __jrRescan();
}
