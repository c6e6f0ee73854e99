// Stand-in for the host agent's SDK: the type a plug-in implements.
package org.zeroturnaround.javarebel;

public interface Plugin {

  boolean checkDependencies(ClassLoader classLoader, ClassResourceSource classResourceSource);

  void preinit();

  String getId();

  String getName();

  String getDescription();

  String getAuthor();

  String getWebsite();
}
