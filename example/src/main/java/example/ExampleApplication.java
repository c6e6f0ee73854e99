package example;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

/**
 * The Servlet 3.0 application: with no classes of its own, it serves the root resource and provider
 * classes that the container hands to Jersey's initializer.
 */
@ApplicationPath("api")
public class ExampleApplication extends Application {
}
