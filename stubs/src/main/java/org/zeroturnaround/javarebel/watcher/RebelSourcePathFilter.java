// Stand-in for the host agent's SDK: accepts the files that a rebel.xml folder covers.
package org.zeroturnaround.javarebel.watcher;

import java.io.File;
import java.io.FileFilter;

import org.zeroturnaround.javarebel.RebelSource;

public class RebelSourcePathFilter implements FileFilter {

  private final String dir;

  public RebelSourcePathFilter(RebelSource source) {
    this.dir = source.getDir().getAbsolutePath() + File.separator;
  }

  public boolean accept(File file) {
    return file.getAbsolutePath().startsWith(dir);
  }
}
