// Stand-in for the host agent's SDK: it tells listeners of loaded and changed classes. Unlike the
// host it redefines nothing: a changed class keeps its old code.
package org.zeroturnaround.javarebel;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Reloader {

  private static final int EVENT_LOADED = 0;
  private static final int EVENT_RELOADED = 1;

  private final List<ClassEventListener> loadListeners = new CopyOnWriteArrayList<ClassEventListener>();
  private final List<ClassEventListener> reloadListeners = new CopyOnWriteArrayList<ClassEventListener>();
  /** The class file of each class loaded from a folder, and its time stamp when last seen. */
  private final Map<Class<?>, File> files = Collections.synchronizedMap(new WeakHashMap<Class<?>, File>());
  private final Map<Class<?>, Long> stamps = Collections.synchronizedMap(new WeakHashMap<Class<?>, Long>());

  public void addClassLoadListener(ClassEventListener listener) {
    loadListeners.add(listener);
  }

  public void removeClassLoadListener(ClassEventListener listener) {
    loadListeners.remove(listener);
  }

  public void addClassReloadListener(ClassEventListener listener) {
    reloadListeners.add(listener);
  }

  public void removeClassReloadListener(ClassEventListener listener) {
    reloadListeners.remove(listener);
  }

  /** Tells the reload listeners and returns true when the class file is newer than when last seen. */
  public boolean checkAndReload(Class<?> klass) {
    File file = files.get(klass);
    if (file == null) return false;
    long stamp = file.lastModified();
    if (stamp <= stamps.get(klass)) return false;
    stamps.put(klass, stamp);
    fire(reloadListeners, EVENT_RELOADED, klass);
    return true;
  }

  /** True when the class was loaded from a class file in a folder. */
  public boolean isReloadable(Class<?> klass) {
    return files.containsKey(klass);
  }

  /** Called by the host's class loader after it defined a class; file is null for a class from a jar. */
  public void classLoaded(Class<?> klass, File file) {
    if (file != null) {
      files.put(klass, file);
      stamps.put(klass, file.lastModified());
    }
    fire(loadListeners, EVENT_LOADED, klass);
  }

  private static void fire(List<ClassEventListener> listeners, int eventType, Class<?> klass) {
    for (ClassEventListener listener : listeners) {
      listener.onClassEvent(eventType, klass);
    }
  }
}
