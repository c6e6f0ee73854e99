/*
 * Registers bytecode processors for Jersey 1.x classes by class name at plugin preinit, so each
 * class is patched when it loads. The servlet container drives the reload checks, the web
 * component and application expose their resource configs, and the resource config classes gain
 * the interfaces JerseyReloader tests for. checkDependencies turns the plugin on if any one of
 * three Jersey classes is present.
 */
package org.zeroturnaround.jrebel.jersey;

import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.Integration;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Plugin;
import org.zeroturnaround.javarebel.jersey.JerseyServletContainerInitializerCBP;
import org.zeroturnaround.jrebel.jersey.cbp.CDIExtensionCBP;
import org.zeroturnaround.jrebel.jersey.cbp.DeferredResourceConfigCBP;
import org.zeroturnaround.jrebel.jersey.cbp.ScanningResourceConfigCBP;
import org.zeroturnaround.jrebel.jersey.cbp.ServletContainerCBP;
import org.zeroturnaround.jrebel.jersey.cbp.WebApplicationImplCBP;
import org.zeroturnaround.jrebel.jersey.cbp.WebComponentCBP;

public class JerseyPlugin implements Plugin {

  public void preinit() {
    ClassLoader cl = JerseyPlugin.class.getClassLoader();
    Integration i = IntegrationFactory.getInstance();
    
    // main container, triggers reload process
    i.addIntegrationProcessor(cl, "com.sun.jersey.spi.container.servlet.ServletContainer", new ServletContainerCBP());
    
    // CDI component
    i.addIntegrationProcessor(cl, "com.sun.jersey.server.impl.cdi.CDIExtension", new CDIExtensionCBP());
    // Exposes the application and resource config through JrWebComponent, and patches onReload to
    // refresh the config and carry the context over.
    i.addIntegrationProcessor(cl, "com.sun.jersey.spi.container.servlet.WebComponent", new WebComponentCBP());

    // runtime route impl
    i.addIntegrationProcessor(cl, "com.sun.jersey.server.impl.application.WebApplicationImpl", new WebApplicationImplCBP());
    i.addIntegrationProcessor(cl, "com.sun.jersey.server.impl.application.DeferredResourceConfig", new DeferredResourceConfigCBP());
    // Adds the JrScanningResourceConfig interface that JerseyReloader needs before it rescans
    // packages.
    i.addIntegrationProcessor(cl, "com.sun.jersey.api.core.ScanningResourceConfig", new ScanningResourceConfigCBP());
    
    // load-on-startup integration
    i.addIntegrationProcessor("com.sun.jersey.server.impl.container.servlet.JerseyServletContainerInitializer", new JerseyServletContainerInitializerCBP());
  }

  /**
   * True when any one of the three classes is found, so a deployment that has only the servlet
   * container initializer still turns the plugin on.
   */
  public boolean checkDependencies(ClassLoader classLoader, ClassResourceSource classResourceSource) {
    return classResourceSource.getClassResource("com.sun.jersey.server.impl.application.DeferredResourceConfig") != null
            || classResourceSource.getClassResource("com.sun.jersey.spi.container.servlet.ServletContainer") != null
            || classResourceSource.getClassResource("com.sun.jersey.server.impl.container.servlet.JerseyServletContainerInitializer") != null;
  }
  
  public String getAuthor() {
    return null;
  }

  public String getDescription() {
    return "Support reloading the configuration of Jersey 1.x applications.";
  }

  public String getId() {
    return "jersey_plugin";
  }

  public String getName() {
    return "Jersey plugin";
  }

  public String getWebsite() {
    return null;
  }

}
