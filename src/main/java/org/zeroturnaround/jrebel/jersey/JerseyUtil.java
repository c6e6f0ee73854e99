/*
 * Decides whether the Jersey configuration must be rebuilt, checking at most once per configured
 * interval. initialize and setScanner must both run before isReloadRequired. When an interval has
 * passed, the scanner's class set is rechecked for reloads while the shared listener is open. The
 * answer is whether any load or reload event fired during that pass.
 */
package org.zeroturnaround.jrebel.jersey;

import java.util.Set;

import org.zeroturnaround.javarebel.ConfigurationFactory;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.Reloader;
import org.zeroturnaround.javarebel.ReloaderFactory;

public class JerseyUtil {
  private static final int                   CHECK_INTERVAL = ConfigurationFactory
                                                                .getInstance()
                                                                .getCheckInterval();

  /**
   * Starts at class-initialisation time, so no scan happens during the first interval.
   */
  private static volatile long               lastReloadTime = System
                                                                .currentTimeMillis();

  private static final Logger                log            = LoggerFactory
                                                                .getInstance()
                                                                .productPrefix(
                                                                    "Jersey");

  private static Reloader                    reloader       = ReloaderFactory
                                                                .getInstance();

  private static JerseyClassEventListener    classEventListener;

  private static JrScanner                   scanner;

  public static void initialize() {
    classEventListener = new JerseyClassEventListener();
    // The same listener is registered for both reloads and loads, so either kind of event during a
    // scan counts as an update.
    reloader.addClassReloadListener(classEventListener);
    reloader.addClassLoadListener(classEventListener);

  }

  public static boolean isReloadRequired() {
    long currentTime = System.currentTimeMillis();
    // The comparison is strict: with an interval of 3000 and a last check at 1000, a call at 4000
    // returns false and a call at 4001 rescans.
    if (lastReloadTime + CHECK_INTERVAL < currentTime) {
      // Updated before scanning, so a scan that throws is not retried until the next interval.
      lastReloadTime = currentTime;
      return rescanForClasses();
    }
    return false;
  }

  private static boolean rescanForClasses() {
    try {
      if (log.isTraceEnabled()) {
        log.trace("Checking if Jersey configuration should be rebuilt..");
      }
      // The window must open before checkAndReload runs so that reload events from these calls are
      // counted.
      classEventListener.startScanListening();
      Set classSet = scanner.__jrRescan();
      Object[] classArray = classSet.toArray();
      for (int i = 0; i < classArray.length; i++) {
        Class klass = (Class) classArray[i];
        reloader.checkAndReload(klass);
      }
      return classEventListener.endScanListeningAndReadResult();
    } catch (Exception e) {
      log.error(e);
      // Any failure during the scan is reported as needing a rebuild.
      return true;
    }
  }

  public static void setScanner(JrScanner sc) {
    // Only the first scanner is kept; later calls are ignored.
    if (scanner == null) {
      scanner = sc;
    }
  }

}
