/*
 * Copies the context field from a new application object onto the old one by reflection, for the
 * patched onReload in WebComponentCBP.
 */
package com.sun.jersey.server.impl.application;

import java.lang.reflect.Field;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class JerseyUtil {

  private static final Logger jrLogger = LoggerFactory.getLogger("Jersey");

  public static void transferContext(Object application, Object oldApplication) {
    try {
      Class<?> oldClass = oldApplication.getClass();
      Field contextField = oldClass.getDeclaredField("context");
      contextField.setAccessible(true);
      Object value = contextField.get(application);
      contextField.set(oldApplication, value);
    } catch (Exception e) {
      // Any failure, such as a missing field or mismatched classes, is logged and swallowed, and
      // the old context stays unchanged.
      jrLogger.warn("Value transfer from new to old failed with: " + e, e);
    }
  }

}
