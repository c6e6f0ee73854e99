package org.zeroturnaround.jrebel.jersey;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

/** Servlet 3.0 deployment: the initializer's second run hands new classes to the deferred config. */
public class DeferredTest {

  @Test
  public void initializerRunAgainServesNewResourceUnderTheApplicationPath() throws Exception {
    TestApp app = new TestApp().start();
    try {
      Method rerun = app.loader.loadClass(InitializerRerun.class.getName()).getMethod("onStartup", Object.class, String[].class);
      assertEquals(200, app.get("/api/hello"));
      assertEquals(404, app.get("/api/added"));
      int reloads = app.reloads();

      // the same classes flag nothing: the changed folder alone reloads nothing
      TestApp.touchOther(app.classes);
      rerun.invoke(null, app.server, new String[] {"example.ExampleApplication", "example.HelloResource"});
      assertEquals(200, app.get("/api/hello"));
      assertEquals(reloads, app.reloads());

      app.compile("AddedResource", "added");
      rerun.invoke(null, app.server, new String[] {"example.ExampleApplication", "example.HelloResource", "example.AddedResource"});
      assertEquals(200, app.get("/api/added"));
      assertEquals(reloads + 1, app.reloads());

      // a class dropped with no file changed and no class loaded: the flag alone reloads
      assertEquals(200, app.get("/api/added"));
      rerun.invoke(null, app.server, new String[] {"example.ExampleApplication", "example.AddedResource"});
      assertEquals(404, app.get("/api/hello"));
      assertEquals(reloads + 2, app.reloads());
    } finally {
      app.stop();
    }
  }
}
