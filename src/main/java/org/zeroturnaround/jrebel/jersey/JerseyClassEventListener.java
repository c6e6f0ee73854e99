/*
 * Records whether any class event arrives while a scan window is open. A caller opens the window
 * with startScanListening, lets reload checks run, then closes it with
 * endScanListeningAndReadResult, which returns whether an event was received in between.
 */
package org.zeroturnaround.jrebel.jersey;

import org.zeroturnaround.javarebel.ClassEventListener;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class JerseyClassEventListener implements ClassEventListener {
  private static final Logger log = LoggerFactory.getInstance().productPrefix(
      "Jersey");

  /**
   * Set only by onClassEvent while listening, and reset whenever a new window opens.
   */
  private boolean                                                                                           hasUpdates                      = false;

  private boolean                                                                                           isListening                     = false;

  @Override
  public void onClassEvent(int event, Class klass) {
    // Events outside a scan window are ignored, so ordinary class loading never marks updates.
    if (isListening) {
      log
          .log("Received class event that triggers configuration rebuild (class "
              + klass.getName() + ")");
      hasUpdates = true;
    }
  }

  @Override
  public int priority() {
    return 0;
  }

  public void startScanListening() {
    isListening = true;
    // Clearing here stops a result from an earlier window from leaking into this one.
    hasUpdates = false;
  }

  /**
   * Closes the window before returning, so later events do not change the result.
   */
  public boolean endScanListeningAndReadResult() {
    isListening = false;
    return hasUpdates;
  }
}
