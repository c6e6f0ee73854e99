package com.sun.jersey.server.impl.application;

import com.sun.jersey.api.core.PackagesResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.WebApplication;
import com.sun.jersey.spi.container.servlet.ServletContainer;
import com.sun.jersey.spi.container.servlet.WebComponent;
import com.sun.jersey.spi.inject.Injectable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.RebelSource;
import org.zeroturnaround.javarebel.ReloaderFactory;
import org.zeroturnaround.javarebel.StopWatch;
import org.zeroturnaround.javarebel.integration.generic.ClassEventListenerAdapter;
import org.zeroturnaround.javarebel.integration.util.MiscUtil;
import org.zeroturnaround.javarebel.integration.util.ReloaderUtil;
import org.zeroturnaround.javarebel.integration.util.WeakUtil;
import org.zeroturnaround.javarebel.util.RebelXmlUtil;
import org.zeroturnaround.javarebel.watcher.DirWatcher;
import org.zeroturnaround.javarebel.watcher.MultiWatcher;
import org.zeroturnaround.javarebel.watcher.RebelSourcePathFilter;
import org.zeroturnaround.javarebel.watcher.Watcher;
import org.zeroturnaround.jrebel.jersey.JrDeferredResourceConfig;
import org.zeroturnaround.jrebel.jersey.JrScanningResourceConfig;

/**
 * JavaRebel-specific code that deals with Jersey 1.x reloading.
 * 
 */
public class JerseyReloader {

  /**
   * All log output from this class goes to the "Jersey" logger shared with the bytecode patches.
   */
  private static final Logger log = LoggerFactory.getLogger("Jersey");

  // we use a weak set that is cleared on configuration reload, as otherwise the set would accumulate
  // unbounded too many entries for long-running applications. weak contents protect us from class retention
  // issue in case clearing should fail for some reason.
  // we use set, as reload event may be (and often is) delivered multiple times for a single class change event
  private final Set<Class<?>> changedClasses = Collections.synchronizedSet(WeakUtil.<Class<?>>createWeakHashSet());

  private final ServletContainer container;
  private final WebComponent webComponent;

  // event listener hooks
  private final Watcher watcher;
  /**
   * Duplicate events for one class collapse in changedClasses, so reloading a class several times
   * counts once.
   */
  private final ClassEventListenerAdapter cel = new ClassEventListenerAdapter(0) {
    public void onClassEvent(int eventType, Class<?> klass) {
      // we just receive events, JerseyReloader is triggered at the beginning of requests to container.
      changedClasses.add(klass);
    }
  };

  public JerseyReloader(ServletContainer container, WebComponent webComponent) {
    this.container = container;
    this.webComponent = webComponent;
    watcher = buildWatcher();

    // Both reload and load events are recorded, so a class loaded for the first time after startup
    // also counts as changed if it belongs to the configuration.
    ReloaderFactory.getInstance().addClassReloadListener(cel.weak);
    ReloaderFactory.getInstance().addClassLoadListener(cel.weak); // detect new resources

    log.info("Initialized JerseyReloader {} on {} watcher {}", new Object[] {this, container.getServletContext(), watcher});
  }

  /**
   * Runs at the start of each service call. The container reloads at most once per request, and
   * only when shouldReload reports a change. The stopwatch is stopped even if reload throws.
   */
  public void beforeRequest() {
    StopWatch sw = log.createStopWatch("JerseyReloader#onRequest");
    try {
      if (shouldReload()) {
        log.info("Reloading Jersey configuration");
        container.reload();
      }
    } finally {
      sw.stop();
    }
  }

  /**
   * Removes the listeners added in the constructor and drops recorded classes. After this, no
   * further events are recorded.
   */
  public void destroy() {
    ReloaderFactory.getInstance().removeClassLoadListener(cel.weak);
    ReloaderFactory.getInstance().removeClassReloadListener(cel.weak);
    changedClasses.clear();
  }

  private Watcher buildWatcher() {
    List<Watcher> watchers = new ArrayList<Watcher>();
    List<RebelSource> clSources = RebelXmlUtil.getRebelSources(MiscUtil.getContextClassLoader());
    if (clSources != null) {
      // register watcher for each location of changed resources
      for (RebelSource source : clSources) {
        // Each watcher only reports paths covered by its RebelSource.
        watchers.add(DirWatcher.make(source.getDir(), new RebelSourcePathFilter(source)));
      }
    } else {
      // no source info, register watcher for app root
      // TODO find a way to receive notified when non-class resources change
      String path = container.getServletContext().getRealPath("/");
      // getRealPath may return null, or a path that is not a directory; in both cases no watcher
      // is added.
      if (path != null) {
        File asFile = new File(path);
        if (asFile.isDirectory()) {
          watchers.add(DirWatcher.make(asFile, null));
        }
      }
    }
    // The list may be empty when there is neither source info nor a directory root.
    return MultiWatcher.make(watchers);
  }

  private boolean shouldReload() {
    // Both checks run before being combined, not through ||, because each also resets its own
    // state: the deferred flag and the changed-class set.
    boolean hasDeferredChanges = hasDeferredChanges();
    // The classes are checked only when the watcher reports a change, a deferred change is flagged
    // or a class event has arrived.
    if (!watcher.hasChanged() && !hasDeferredChanges && changedClasses.isEmpty()) return false;
    boolean hasClassChanges = hasClassChanges();
    log.trace("shouldReload {} hasDeferredChanges={}, hasClassChanges={}", new Object[] {this, hasDeferredChanges, hasClassChanges});
    return hasDeferredChanges || hasClassChanges;
  }

  private boolean hasDeferredChanges() {
    ResourceConfig rc = getWebResourceConfig();
    if (rc instanceof JrDeferredResourceConfig) {
      return ((JrDeferredResourceConfig) rc).getAndResetDefaultClassesChanged();
    }
    return false;
  }

  /**
   * True if any class of the current configuration, or of its reloadable hierarchy, was loaded or
   * reloaded since the last check. Recorded classes outside the configuration are discarded.
   */
  private boolean hasClassChanges() {
    Set<Class<?>> classSet = new HashSet<Class<?>>();
    classSet.addAll(collectReloadableAppClasses());
    classSet.addAll(collectReloadableWebClasses());
    // Holding the synchronized set's own lock keeps listener adds out between retainAll and clear.
    // An event arriving meanwhile is either counted here or kept for the next check.
    synchronized (changedClasses) {
      classSet.retainAll(changedClasses); // check if any of the classes in classSet has changed since last reload
      changedClasses.clear();
    }
    return !classSet.isEmpty();
  }

  private Set<Class<?>> collectReloadableAppClasses() {
    ResourceConfig appRc = getAppResourceConfig();
    // Empty when the component or its application does not implement the Jr interfaces.
    if (appRc == null) return Collections.emptySet();
    return ReloaderUtil.getReloadableClassHierarchies(appRc.getClasses());
  }

  private ResourceConfig getAppResourceConfig() {
    if (webComponent instanceof JrWebComponent) {
      WebApplication app = ((JrWebComponent) webComponent).getApplication();
      if (app instanceof JrWebApplication) {
        return ((JrWebApplication) app).getResourceConfig();
      }
    }
    return null;
  }

  private Set<Class<?>> collectReloadableWebClasses() {
    ResourceConfig rc = getWebResourceConfig();
    if (rc == null) return Collections.emptySet();

    // Copied so the additions below never change the config's own class set.
    Set<Class<?>> classSet = new HashSet<Class<?>>(rc.getClasses());

    if (rc instanceof JrDeferredResourceConfig) {
      JrDeferredResourceConfig jrDrc = (JrDeferredResourceConfig) rc;
      classSet.add(jrDrc.getAppClass());
      classSet.addAll(jrDrc.getDefaultClasses());
    }

    // This rescan runs on every check of the classes (see shouldReload), so it picks up new
    // annotated classes in scanned packages.
    if ((rc instanceof PackagesResourceConfig) && (rc instanceof JrScanningResourceConfig)) {
      // re-scan annotated providers
      log.info("rescanning jersey packages");
      classSet.addAll(getAnnotatedClasses((JrScanningResourceConfig) rc));
    }

    // Injectable singletons contribute the class of their current value, skipped when that value
    // is null. Other singletons contribute their own class.
    for (Object o : rc.getSingletons()) {
      if (o instanceof Injectable) {
        Object value = ((Injectable) o).getValue();
        if (value != null) {
          classSet.add(value.getClass());
        }
      } else {
        classSet.add(o.getClass());
      }
    }
    return ReloaderUtil.getReloadableClassHierarchies(classSet);
  }

  private ResourceConfig getWebResourceConfig() {
    if (webComponent instanceof JrWebComponent) {
      return ((JrWebComponent) webComponent).getResourceConfig();
    }
    return null;
  }

   /**
    * Runs a fresh package scan using Jersey scanning classes looked up by name. Any failure yields
    * an empty set, so the reload check continues with the other classes.
    */
   @SuppressWarnings("unchecked")
  private Set<Class<?>> getAnnotatedClasses(JrScanningResourceConfig rc) {

    try {
      Class listenerClass = Class.forName("com.sun.jersey.spi.scanning.PathProviderScannerListener");
      Object listener = listenerClass.getConstructor().newInstance();
      Object scanner = rc.getScanner();
      scanner.getClass().getMethod("scan", Class.forName("com.sun.jersey.core.spi.scanning.ScannerListener")).invoke(scanner, listener);
      return (Set<Class<?>>) listenerClass.getMethod("getAnnotatedClasses").invoke(listener);
    } catch (Exception e) {
      // possible causes of failure: change in structure of scanning classes, missing classes, reflection-level failure
      log.warn("Cannot get annotated classes from " + rc, e);
      return Collections.emptySet();
    }
  }

}
