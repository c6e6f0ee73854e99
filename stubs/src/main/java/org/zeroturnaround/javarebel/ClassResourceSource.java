// Stand-in for the host agent's SDK: where the application's class files are looked up.
package org.zeroturnaround.javarebel;

import java.net.URL;

public interface ClassResourceSource {

  /** The class file of the named class on the application's class path, or null. */
  URL getClassResource(String className);
}
