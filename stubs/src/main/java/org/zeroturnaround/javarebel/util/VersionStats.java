// Stand-in for the host agent's SDK: takes note of the version of a library that the application uses.
package org.zeroturnaround.javarebel.util;

import java.io.File;
import java.util.jar.JarFile;

import org.zeroturnaround.javarebel.LoggerFactory;

public class VersionStats {

  /** Logs the Bundle-Version of the jar that the class comes from. */
  public static void reportBundleVersion(String bundle, Class<?> klass) {
    String version = null;
    try {
      JarFile jar = new JarFile(new File(klass.getProtectionDomain().getCodeSource().getLocation().toURI()));
      try {
        version = jar.getManifest().getMainAttributes().getValue("Bundle-Version");
      } finally {
        jar.close();
      }
    } catch (Exception e) {
      // not from a jar, or a jar without a manifest: the version stays unknown
    }
    LoggerFactory.getLogger("VersionStats").info("{} version {}", bundle, version);
  }
}
