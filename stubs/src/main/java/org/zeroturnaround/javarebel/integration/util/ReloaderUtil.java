// Stand-in for the host agent's SDK.
package org.zeroturnaround.javarebel.integration.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.zeroturnaround.javarebel.Reloader;
import org.zeroturnaround.javarebel.ReloaderFactory;

public class ReloaderUtil {

  /**
   * The given classes with their superclasses and interfaces, those of them whose class files lie
   * in a folder; each is checked for a change first, as the host does when code reflects on a class.
   */
  public static Set<Class<?>> getReloadableClassHierarchies(Collection<Class<?>> classes) {
    Set<Class<?>> result = new HashSet<Class<?>>();
    for (Class<?> klass : classes) {
      addHierarchy(klass, result);
    }
    return result;
  }

  private static void addHierarchy(Class<?> klass, Set<Class<?>> result) {
    Reloader reloader = ReloaderFactory.getInstance();
    if (klass == null || !reloader.isReloadable(klass) || !result.add(klass)) return;
    reloader.checkAndReload(klass);
    addHierarchy(klass.getSuperclass(), result);
    for (Class<?> i : klass.getInterfaces()) {
      addHierarchy(i, result);
    }
  }
}
