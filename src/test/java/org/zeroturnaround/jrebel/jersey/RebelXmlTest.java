package org.zeroturnaround.jrebel.jersey;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.zeroturnaround.javarebel.ReloaderFactory;

public class RebelXmlTest {

  @Test
  public void folderNamedByRebelXmlIsWatchedInsteadOfTheContextRoot() throws Exception {
    TestApp app = new TestApp();
    File watched = Files.createTempDirectory("watched").toFile();
    Files.write(new File(app.classes, "rebel.xml").toPath(),
        ("<application><classpath><dir name=\"" + watched + "\"/></classpath></application>").getBytes("UTF-8"));
    app.start();
    try {
      // the first requests load the classes that serving takes, and each class loaded counts as an event
      assertEquals(404, app.get("/added"));
      assertEquals(404, app.get("/added"));
      app.compile("AddedResource", "added");
      assertEquals(404, app.get("/added"));
      TestApp.touchOther(watched);
      assertEquals(200, app.get("/added"));

      // a class that the host reloads outside the watched folder counts all the same
      int reloads = app.reloads();
      new File(app.classes, "example/HelloResource.class").setLastModified(System.currentTimeMillis() + 2000);
      ReloaderFactory.getInstance().checkAndReload(app.loader.loadClass("example.HelloResource"));
      assertEquals(200, app.get("/hello"));
      assertEquals(reloads + 1, app.reloads());
    } finally {
      app.stop();
    }
  }
}
