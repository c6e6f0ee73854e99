package org.zeroturnaround.jrebel.jersey;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import com.sun.jersey.server.impl.container.servlet.JerseyServletContainerInitializer;

/** Loaded by the example's class loader: runs Jersey's initializer again on the example's servlet context. */
public class InitializerRerun {

  public static void onStartup(Object server, String... classNames) throws ClassNotFoundException {
    Set<Class<?>> classes = new HashSet<Class<?>>();
    for (String name : classNames) {
      classes.add(Class.forName(name));
    }
    new JerseyServletContainerInitializer().onStartup(classes, ((ServletContextHandler) ((Server) server).getHandler()).getServletContext());
  }
}
