// Stand-in for the host agent's SDK.
package org.zeroturnaround.javarebel.watcher;

import java.util.ArrayList;
import java.util.List;

public class MultiWatcher implements Watcher {

  private final List<Watcher> watchers;

  private MultiWatcher(List<Watcher> watchers) {
    this.watchers = new ArrayList<Watcher>(watchers);
  }

  public static Watcher make(List<Watcher> watchers) {
    return new MultiWatcher(watchers);
  }

  /** Asks every watcher, so that each one takes in its changes. */
  public boolean hasChanged() {
    boolean changed = false;
    for (Watcher w : watchers) {
      changed |= w.hasChanged();
    }
    return changed;
  }

  @Override
  public String toString() {
    return watchers.toString();
  }
}
