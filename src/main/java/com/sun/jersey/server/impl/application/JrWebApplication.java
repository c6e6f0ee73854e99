package com.sun.jersey.server.impl.application;

import com.sun.jersey.api.core.ResourceConfig;

/**
 * Jersey 1.x adapter interface for accessing the Resource Config of WebApplicationImpl.
 * 
 */
public interface JrWebApplication {

  /**
   * Added to WebApplicationImpl by WebApplicationImplCBP; returns its resourceConfig field.
   */
  ResourceConfig getResourceConfig();

}
