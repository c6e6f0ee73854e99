package example;

import java.io.File;
import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.servlet.listener.ContainerInitializer;

import com.sun.jersey.server.impl.container.servlet.JerseyServletContainerInitializer;
import com.sun.jersey.spi.container.servlet.ServletContainer;

/**
 * A Jersey 1.x web application on embedded Jetty, listening on 127.0.0.1 at the port that its first
 * argument gives (8080 by default).
 * <ul>
 * <li>{@code /hello}: Jersey's ServletContainer over the resources that it finds in this package;</li>
 * <li>{@code /api/hello}: the Servlet 3.0 application {@link ExampleApplication}, set up by Jersey's
 * own initializer with the classes that a container's scan would hand it.</li>
 * </ul>
 * The servlet context's resource base is the folder that these classes are compiled to.
 */
public class ExampleApp {

  public static void main(String[] args) throws Exception {
    start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).join();
  }

  public static Server start(int port) throws Exception {
    ServletContextHandler context = new ServletContextHandler();
    context.setResourceBase(new File(ExampleApp.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());

    ServletHolder jersey = context.addServlet(ServletContainer.class, "/*");
    jersey.setInitParameter("com.sun.jersey.config.property.packages", ExampleApp.class.getPackage().getName());
    jersey.setInitOrder(1);

    context.addEventListener(ContainerInitializer.asContextListener(new JerseyServletContainerInitializer())
        .addClasses(ExampleApplication.class, HelloResource.class));

    Server server = new Server(new InetSocketAddress("127.0.0.1", port));
    server.setHandler(context);
    server.setStopAtShutdown(true);
    server.start();
    return server;
  }
}
