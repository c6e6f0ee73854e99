package org.zeroturnaround.jrebel.jersey;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Starts the example under the stand-in host's launcher, in this JVM, and talks to it. */
class TestApp {

  static final String PLUGIN = JerseyPlugin.class.getName();

  /** This JVM's class path, with first (when not null) in front. */
  static URL[] classPath(File first) throws Exception {
    List<URL> urls = new ArrayList<URL>();
    if (first != null) urls.add(first.toURI().toURL());
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      if (!entry.isEmpty()) urls.add(new File(entry).toURI().toURL());
    }
    return urls.toArray(new URL[0]);
  }
}
