/*
 * Starts the example once for all three tests, so they share one server, one class folder and one
 * log. A class compiled by one test stays for the others. Each test compares the reload count from
 * the log before and after its step.
 */
package org.zeroturnaround.jrebel.jersey;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Reload on request: a changed class of the configuration, and a new resource in a scanned package. */
public class ReloadTest {

  private static TestApp app;

  @BeforeClass
  public static void start() throws Exception {
    app = new TestApp().start();
  }

  @AfterClass
  public static void stop() throws Exception {
    app.stop();
  }

  @Test
  public void changedResourceClassReloadsTheConfiguration() throws Exception {
    assertEquals(200, app.get("/hello"));
    int reloads = app.reloads();
    File file = new File(app.classes, "example/HelloResource.class");
    // The bytes are unchanged, but the timestamp moves two seconds ahead, so the file counts as
    // changed.
    Files.write(file.toPath(), Files.readAllBytes(file.toPath()));
    file.setLastModified(System.currentTimeMillis() + 2000);
    assertEquals(200, app.get("/hello"));
    assertEquals(reloads + 1, app.reloads());
  }

  @Test
  public void newResourceClassInScannedPackageIsServed() throws Exception {
    assertEquals(404, app.get("/added"));
    app.compile("AddedResource", "added");
    assertEquals(200, app.get("/added"));
  }

  @Test
  public void noReloadUnlessAClassOfTheConfigurationChanged() throws Exception {
    assertEquals(200, app.get("/hello"));
    int reloads = app.reloads();
    assertEquals(200, app.get("/hello"));
    // A new non-class file in the class folder must not trigger a reload.
    TestApp.touchOther(app.classes);
    assertEquals(200, app.get("/hello"));
    assertEquals(reloads, app.reloads());
  }
}
