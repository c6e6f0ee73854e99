package org.zeroturnaround.jrebel.jersey;

import com.sun.jersey.api.core.ResourceConfig;

/**
 * Gives access to the Jersey's resource configuration.
 */
public interface JrWebApplication {
  /**
   * Uses the com.sun.jersey ResourceConfig type, so callers need that Jersey API available.
   */
  public ResourceConfig getResourceConfig();
}
