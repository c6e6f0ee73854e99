/*
 * Loads Jersey's CDIExtension through an application class loader with the plug-in enabled, and
 * feeds it CDI events built as proxies by event. After one discovery pass over Injected, a second
 * afterBeanDiscovery must add no beans to beans and must leave one entry in toBeInitializedLater.
 * A fresh extension's lateInitialize must then return without throwing against the Jndi context.
 * The loader field must be set before event is called.
 */
package org.zeroturnaround.jrebel.jersey;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import javax.inject.Inject;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.spi.InitialContextFactory;
import javax.ws.rs.QueryParam;

import org.junit.Test;
import org.zeroturnaround.javarebel.Launcher;
import org.zeroturnaround.javarebel.Launcher.AppClassLoader;

/** Drives Jersey's CDI extension as a CDI container does, then runs its bean registration again as the host does. */
public class CDIExtensionTest {

  /** Its JAX-RS parameter, injected by CDI, gives the extension a parameter bean. */
  public static class Injected {
    /**
     * The field event's getAnnotations and getAnnotation delegate to this real field, so these two
     * annotations are what the extension sees.
     */
    @Inject @QueryParam("q") String q;
  }

  /** A JNDI context in which the extension binds, and from which no name can be unbound. */
  public static class Jndi implements InitialContextFactory {
    public Context getInitialContext(Hashtable<?, ?> environment) {
      return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {Context.class}, new InvocationHandler() {
        public Object invoke(Object context, Method m, Object[] args) throws Exception {
          // Unbinding any name fails as if the name were never bound.
          if (m.getName().equals("unbind")) throw new NameNotFoundException(String.valueOf(args[0]));
          if (m.getName().equals("getNameParser")) return (NameParser) name -> new CompositeName(name);
          // Lookups and createSubcontext return this same proxy, so every nested name resolves to
          // one context; other calls such as bind return null.
          return m.getName().startsWith("lookup") || m.getName().equals("createSubcontext") ? context : null;
        }
      });
    }
  }

  /**
   * Every bean handed to addBean on any event proxy, in call order.
   */
  private final List<Object> beans = new ArrayList<Object>();
  /**
   * event loads the SPI interfaces through this loader, so the proxies match the parameter types
   * of the extension's observer methods.
   */
  private AppClassLoader loader;

  @Test
  public void registrationRunAgainAddsNoBeanTwiceAndUnboundNameIsNoFailure() throws Exception {
    loader = new AppClassLoader(TestApp.classPath(null));
    Launcher.enable(TestApp.PLUGIN, loader);
    Thread.currentThread().setContextClassLoader(loader);
    // Every InitialContext created from here on takes its context from Jndi.
    System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Jndi.class.getName());
    Class<?> extensionClass = loader.loadClass("com.sun.jersey.server.impl.cdi.CDIExtension");
    Object extension = extensionClass.newInstance();

    // Injected as defined by loader, so its annotations are the classes that loader sees, not this
    // test's own copies.
    Field field = loader.loadClass(Injected.class.getName()).getDeclaredField("q");
    Object fieldEvent = event("AnnotatedField", field, null);
    Object type = event("AnnotatedType", field.getDeclaringClass(), Collections.singleton(fieldEvent));
    // beforeBeanDiscovery takes two arguments, and the second is passed as null.
    observe(extension, "beforeBeanDiscovery", event("BeforeBeanDiscovery", null, null), null);
    observe(extension, "processAnnotatedType", event("ProcessAnnotatedType", null, type));
    observe(extension, "afterBeanDiscovery", event("AfterBeanDiscovery", null, null));
    int added = beans.size();
    // A second afterBeanDiscovery, as when bean registration runs again.
    observe(extension, "afterBeanDiscovery", event("AfterBeanDiscovery", null, null));

    assertEquals(added, beans.size());
    // toBeInitializedLater is private and is read reflectively.
    assertEquals(1, ((List<?>) field(extensionClass, "toBeInitializedLater").get(extension)).size());

    Object other = extensionClass.newInstance();
    observe(other, "beforeBeanDiscovery", event("BeforeBeanDiscovery", null, null), null);
    // Any exception from lateInitialize reaches the test as an InvocationTargetException and fails
    // it.
    observe(other, "lateInitialize");
  }

  private static Field field(Class<?> c, String name) throws Exception {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }

  /**
   * Invokes each declared method of that name, private ones included, with the events as its
   * argument array; an observer whose parameter count differs makes invoke throw
   * IllegalArgumentException.
   */
  private static void observe(Object extension, String observer, Object... events) throws Exception {
    for (Method m : extension.getClass().getDeclaredMethods()) {
      if (m.getName().equals(observer)) {
        m.setAccessible(true);
        m.invoke(extension, events);
      }
    }
  }

  /**
   * A CDI event or annotated element: it records added beans, answers getAnnotatedType and getFields
   * with the given value, and asks the real element (field or class) for its annotations and types.
   */
  private Object event(String type, final AnnotatedElement element, final Object value) throws Exception {
    // type names an interface in javax.enterprise.inject.spi.
    Class<?> spi = loader.loadClass("javax.enterprise.inject.spi." + type);
    return Proxy.newProxyInstance(loader, new Class<?>[] {spi}, new InvocationHandler() {
      public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
        String name = m.getName();
        // After recording, the call falls through and returns null.
        if (name.equals("addBean")) beans.add(args[0]);
        // Identity hashCode and equals keep each proxy distinct as a key in hash-based
        // collections.
        if (name.equals("hashCode")) return System.identityHashCode(proxy);
        if (name.equals("equals")) return proxy == args[0];
        // For ProcessAnnotatedType this is the type proxy; for AnnotatedType it is the one-field
        // set.
        if (name.equals("getAnnotatedType") || name.equals("getFields")) return value;
        // With no constructors or methods, the single field is all the extension can find on the
        // type.
        if (name.equals("getConstructors") || name.equals("getMethods")) return Collections.emptySet();
        if (name.equals("getAnnotations")) return new HashSet<Object>(Arrays.asList(element.getAnnotations()));
        if (name.equals("getJavaClass")) return element;
        // Only a field event may receive this call, since the cast fails on a class element.
        if (name.equals("getBaseType")) return ((Field) element).getGenericType();
        // Forwarded to the same-named AnnotatedElement method of the real field or class, with the
        // same arguments.
        if (name.equals("isAnnotationPresent") || name.equals("getAnnotation")) return AnnotatedElement.class.getMethod(name, m.getParameterTypes()).invoke(element, args);
        return null;
      }
    });
  }
}
