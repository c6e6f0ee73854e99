// Stand-in for the host agent's SDK: watches the files under a folder.
package org.zeroturnaround.javarebel.watcher;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Map;

public class DirWatcher implements Watcher {

  private final File dir;
  private final FileFilter filter;
  private Map<File, Long> files;

  private DirWatcher(File dir, FileFilter filter) {
    this.dir = dir;
    this.filter = filter;
    this.files = scan();
  }

  /** Watches the files under dir that the filter accepts; all of them when filter is null. */
  public static Watcher make(File dir, FileFilter filter) {
    return new DirWatcher(dir, filter);
  }

  /** True when a file was added, removed or changed since the last call. */
  public synchronized boolean hasChanged() {
    Map<File, Long> now = scan();
    boolean changed = !now.equals(files);
    files = now;
    return changed;
  }

  private Map<File, Long> scan() {
    Map<File, Long> result = new HashMap<File, Long>();
    scan(dir, result);
    return result;
  }

  private void scan(File folder, Map<File, Long> result) {
    File[] children = folder.listFiles();
    if (children == null) return;
    for (File f : children) {
      if (f.isDirectory()) {
        scan(f, result);
      } else if (filter == null || filter.accept(f)) {
        result.put(f, f.lastModified());
      }
    }
  }

  @Override
  public String toString() {
    return "DirWatcher(" + dir + ")";
  }
}
