package org.zeroturnaround.jrebel.jersey;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class RebelXmlTest {

  @Test
  public void folderNamedByRebelXmlIsWatchedInsteadOfTheContextRoot() throws Exception {
    TestApp app = new TestApp();
    File watched = Files.createTempDirectory("watched").toFile();
    Files.write(new File(app.classes, "rebel.xml").toPath(),
        ("<application><classpath><dir name=\"" + watched + "\"/></classpath></application>").getBytes("UTF-8"));
    app.start();
    try {
      app.compile("AddedResource", "added");
      assertEquals(404, app.get("/added"));
      TestApp.touchOther(watched);
      assertEquals(200, app.get("/added"));
    } finally {
      app.stop();
    }
  }
}
