/*
 * Checks that enabling the Jersey plug-in fails when no jersey- jar is on the loader's class path
 * and succeeds with the full class path, after which WebComponent, loaded through that same
 * loader, is a subtype of JrWebComponent.
 */
package org.zeroturnaround.jrebel.jersey;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.zeroturnaround.javarebel.Launcher;
import org.zeroturnaround.javarebel.Launcher.AppClassLoader;

public class ActivationTest {

  @Test
  public void enabledOnlyWithJerseyOnTheClassPathAndThenPatchesJersey() throws Exception {
    List<URL> withoutJersey = new ArrayList<URL>();
    for (URL url : TestApp.classPath(null)) {
      // Keeps every class-path entry whose file name lacks the jersey- prefix.
      if (!new File(url.getPath()).getName().startsWith("jersey-")) withoutJersey.add(url);
    }
    assertFalse(Launcher.enable(TestApp.PLUGIN, new AppClassLoader(withoutJersey.toArray(new URL[0]))));

    AppClassLoader loader = new AppClassLoader(TestApp.classPath(null));
    assertTrue(Launcher.enable(TestApp.PLUGIN, loader));
    Class<?> webComponent = loader.loadClass("com.sun.jersey.spi.container.servlet.WebComponent");
    assertTrue(loader.loadClass("com.sun.jersey.server.impl.application.JrWebComponent").isAssignableFrom(webComponent));
  }
}
