package com.sun.jersey.server.impl.application;

import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.WebApplication;

/**
 * Jersey 1.x adapter interface for accessing the Application of WebComponent. 
 * 
 */
public interface JrWebComponent {

  /**
   * Added to WebComponent by WebComponentCBP; both methods return the component's own fields.
   */
  WebApplication getApplication();

  ResourceConfig getResourceConfig();
}
