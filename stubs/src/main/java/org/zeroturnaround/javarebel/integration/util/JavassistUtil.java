// Stand-in for the host agent's SDK.
package org.zeroturnaround.javarebel.integration.util;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;

public class JavassistUtil {

  public static boolean hasDeclaredMethod(CtClass ctClass, String name) {
    for (CtMethod m : ctClass.getDeclaredMethods()) {
      if (m.getName().equals(name)) return true;
    }
    return false;
  }

  public static boolean hasClass(ClassPool cp, String className) {
    return cp.find(className) != null;
  }
}
