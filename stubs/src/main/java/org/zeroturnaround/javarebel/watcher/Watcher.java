// Stand-in for the host agent's SDK.
package org.zeroturnaround.javarebel.watcher;

public interface Watcher {

  /** True when something changed since the last call. */
  boolean hasChanged();
}
