package org.zeroturnaround.jrebel.jersey;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

import org.zeroturnaround.javarebel.Launcher;
import org.zeroturnaround.javarebel.Launcher.AppClassLoader;

/**
 * The example, started in this JVM under the stand-in host's launcher from a copy of its classes in
 * a temporary folder, which is the servlet context's root and the first entry of its class path.
 */
class TestApp {

  static final String PLUGIN = JerseyPlugin.class.getName();
  private static final ByteArrayOutputStream log = new ByteArrayOutputStream();

  static {
    final PrintStream out = System.out;
    System.setOut(new PrintStream(new OutputStream() {
      public void write(int b) {
        out.write(b);
        log.write(b);
      }
    }, true));
  }

  final File classes;
  AppClassLoader loader;
  Object server;
  private int port;

  TestApp() throws Exception {
    classes = Files.createTempDirectory("classes").toFile();
    new File(classes, "example").mkdir();
    for (String name : new String[] {"ExampleApp", "ExampleApplication", "HelloResource"}) {
      Files.copy(TestApp.class.getResourceAsStream("/example/" + name + ".class"), new File(classes, "example/" + name + ".class").toPath());
    }
  }

  TestApp start() throws Exception {
    loader = new AppClassLoader(classPath(classes));
    Launcher.enable(PLUGIN, loader);
    Thread.currentThread().setContextClassLoader(loader);
    ServerSocket socket = new ServerSocket(0);
    port = socket.getLocalPort();
    socket.close();
    server = loader.loadClass("example.ExampleApp").getMethod("start", int.class).invoke(null, port);
    return this;
  }

  void stop() throws Exception {
    server.getClass().getMethod("stop").invoke(server);
  }

  int get(String path) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
    try {
      return c.getResponseCode();
    } finally {
      c.disconnect();
    }
  }

  /** How many times the configuration was reloaded so far. */
  int reloads() {
    return log.toString().split("Reloading Jersey configuration", -1).length - 1;
  }

  /** Compiles a resource class example.NAME at the path into the app's classes. */
  void compile(String name, String path) throws Exception {
    File source = new File(Files.createTempDirectory("src").toFile(), name + ".java");
    Files.write(source.toPath(), ("package example; @javax.ws.rs.Path(\"" + path + "\") public class " + name
        + " { @javax.ws.rs.GET public String get() { return \"" + name + "\"; } }").getBytes("UTF-8"));
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
        "--release", "8", "-cp", System.getProperty("java.class.path"), "-d", classes.getPath(), source.getPath()));
  }

  /** Writes a file that no class of the configuration is in. */
  static void touchOther(File dir) throws Exception {
    Files.write(new File(dir, "notes-" + System.nanoTime() + ".txt").toPath(), new byte[1]);
  }

  /** This JVM's class path, with first (when not null) in front. */
  static URL[] classPath(File first) throws Exception {
    List<URL> urls = new ArrayList<URL>();
    if (first != null) urls.add(first.toURI().toURL());
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      if (!entry.isEmpty()) urls.add(new File(entry).toURI().toURL());
    }
    return urls.toArray(new URL[0]);
  }
}
