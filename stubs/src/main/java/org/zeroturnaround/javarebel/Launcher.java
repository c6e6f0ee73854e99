// Stand-in for the host agent: its start. It loads the application, the plug-in among it, through a
// class loader that runs the plug-in's class bytecode processors on each class before defining it.
package org.zeroturnaround.javarebel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Enumeration;

public class Launcher {

  private static final Logger log = LoggerFactory.getLogger("Launcher");

  /**
   * Usage: Launcher PLUGIN_CLASS MAIN_CLASS [ARGUMENTS...], with the host, the plug-in and the
   * application on the class path.
   */
  public static void main(String[] args) throws Throwable {
    String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
    URL[] classPath = new URL[entries.length];
    for (int i = 0; i < entries.length; i++) {
      classPath[i] = new File(entries[i]).toURI().toURL();
    }
    AppClassLoader loader = new AppClassLoader(classPath);
    enable(args[0], loader);
    Thread.currentThread().setContextClassLoader(loader);
    try {
      loader.loadClass(args[1]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }

  /** Loads the plug-in through the application's class loader and calls preinit when its dependencies are there. */
  public static boolean enable(String pluginClass, AppClassLoader loader) throws Exception {
    Plugin plugin = (Plugin) loader.loadClass(pluginClass).newInstance();
    if (!plugin.checkDependencies(loader, loader)) {
      log.info("Plugin {} is not enabled: its dependencies are not on the class path", plugin.getId());
      return false;
    }
    plugin.preinit();
    log.info("Enabled plugin {}: {} - {}", plugin.getId(), plugin.getName(), plugin.getDescription());
    return true;
  }

  /**
   * Loads the classes of its class path itself, after the processors ran on them, and the host's
   * own classes (the stand-in with its Javassist) and the JDK's from its parent.
   */
  public static class AppClassLoader extends URLClassLoader implements ClassResourceSource {

    private static final String HOST = Launcher.class.getProtectionDomain().getCodeSource().getLocation().toString();

    public AppClassLoader(URL[] classPath) {
      super(classPath, Launcher.class.getClassLoader());
    }

    public URL getClassResource(String className) {
      return findResource(className.replace('.', '/') + ".class");
    }

    @Override
    public URL getResource(String name) {
      URL url = findResource(name);
      return url != null ? url : super.getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
      Enumeration<URL> urls = findResources(name);
      return urls.hasMoreElements() ? urls : super.getResources(name);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
      synchronized (getClassLoadingLock(name)) {
        Class<?> c = findLoadedClass(name);
        if (c != null) return c;
        URL url = getClassResource(name);
        if (url == null || url.toString().replaceFirst("^jar:", "").startsWith(HOST)) {
          return super.loadClass(name, resolve);
        }
        try {
          return define(name, url);
        } catch (IOException | URISyntaxException e) {
          throw new ClassNotFoundException(name, e);
        }
      }
    }

    private Class<?> define(String name, URL url) throws IOException, URISyntaxException {
      byte[] bytes = IntegrationFactory.getInstance().process(this, name, read(url));
      String s = url.toString();
      String base = s.substring(0, s.length() - name.length() - ".class".length());
      URL location = new URL(base.startsWith("jar:") ? base.substring(4, base.length() - 2) : base);
      Class<?> c = defineClass(name, bytes, 0, bytes.length, new CodeSource(location, (Certificate[]) null));
      ReloaderFactory.getInstance().classLoaded(c, "file".equals(url.getProtocol()) ? new File(url.toURI()) : null);
      return c;
    }

    private static byte[] read(URL url) throws IOException {
      InputStream in = url.openStream();
      try {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
          out.write(buffer, 0, n);
        }
        return out.toByteArray();
      } finally {
        in.close();
      }
    }
  }
}
