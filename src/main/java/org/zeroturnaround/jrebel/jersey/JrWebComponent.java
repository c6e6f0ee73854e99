package org.zeroturnaround.jrebel.jersey;

import com.sun.jersey.spi.container.WebApplication;

/**
 * Gives access to the {@link com.sun.jersey.spi.container.WebApplication}
 * instance associated with the Jersey container.
 */
public interface JrWebComponent {
  /**
   * Returns the Jersey container SPI type, not this package's JrWebApplication view.
   */
  public WebApplication getApplication();
}
