/*
 * Patches Jersey's WebComponent so JerseyReloader can reach its application and resource config
 * through JrWebComponent. When the ReloadListener class is available, onReload is also rewritten:
 * it first refreshes the resource config so new resource classes are found. After each destroy
 * call inside it, it copies the context of the application field onto the destroyed object. The
 * cached result is keyed on that availability because the bytecode differs.
 */
package org.zeroturnaround.jrebel.jersey.cbp;

import com.sun.jersey.server.impl.application.JerseyUtil;
import com.sun.jersey.server.impl.application.JrWebComponent;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.bundled.javassist.expr.ExprEditor;
import org.zeroturnaround.bundled.javassist.expr.MethodCall;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.javarebel.integration.util.JavassistUtil;

/**
 * Web component hooks for Jersey 1.x reloading.
 * <p/>
 * Passes useful pointers to resource config and web application to {@link JerseyReloader}.
 * 
 */
public class WebComponentCBP extends CacheAwareJavassistClassBytecodeProcessor {

  @Override
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    cp.importPackage("org.zeroturnaround.javarebel");
    // Static logger used by the code injected into onReload.
    ctClass.addField(CtField.make("private static final Logger jrlog = LoggerFactory.getLogger(\"Jersey\");", ctClass));
    ctClass.addInterface(cp.get(JrWebComponent.class.getName()));
    ctClass.addMethod(CtMethod.make("public com.sun.jersey.spi.container.WebApplication getApplication() {" +
      " return application;" +
    "}", ctClass));
      
    // add the accessor only when the class does not already declare one
    if (!JavassistUtil.hasDeclaredMethod(ctClass, "getResourceConfig")) {
      // Skipping an accessor that already exists avoids adding a duplicate method, which Javassist
      // rejects.
      ctClass.addMethod(CtMethod.make("public com.sun.jersey.api.core.ResourceConfig getResourceConfig() {" +
        " return resourceConfig;" +
      "}", ctClass));
    }

    if (hasReloadListenerClass(cp)) {
      // skip when ReloadListener class is not available; complaining loudly in such case would be pointless
      patchOnReload(ctClass);
    }
  }

  private void patchOnReload(CtClass ctClass) throws CannotCompileException, NotFoundException {
    // do the following:
    // 1. transfer context from new to old
    // 2. trigger old resource reload
    CtMethod onReload = ctClass.getDeclaredMethod("onReload");
    onReload.instrument(new ExprEditor() {
      @Override
      public void edit(MethodCall m) throws CannotCompileException {
        // Matching is by name only, so every destroy call in onReload gets the transfer appended,
        // whatever its receiver. $_ = $proceed($$) keeps the original call and its result, and $0
        // is the object destroy was called on.
        if (m.getMethodName().equals("destroy")) {
          m.replace("{" +
            " $_ = $proceed($$);" +
            " " + JerseyUtil.class.getName() + ".transferContext(application, $0);" +
          "}");
        }
      }
    });
    // This code is inserted before the body, so the config is refreshed before onReload rebuilds
    // the application. A config that is not a ReloadListener only logs a warning.
    onReload.insertBefore(
      "if (resourceConfig instanceof com.sun.jersey.spi.container.ReloadListener) { " +
      " jrlog.info(\"Refreshing Jersey ResourceConfig ..\"); " +
      " ((com.sun.jersey.spi.container.ReloadListener) resourceConfig).onReload(); " +
      "} else { " +
      " jrlog.warn(\"Cannot refresh Jersey ResourceConfig for \" + resourceConfig.getClass().getName() + \". New resource classes will not be detected.\"); " +
      "}");
  }

  private static boolean hasReloadListenerClass(ClassPool cp) {
    return JavassistUtil.hasClass(cp, "com.sun.jersey.spi.container.ReloadListener");
  }

  @Override
  protected CachingPolicy getCachingPolicy(ClassPool cp, ClassLoader cl) {
    // Bytecode built for a pool that has ReloadListener must not be reused for one without it,
    // since patchOnReload runs only in the first case.
    return CachingPolicy.keyOnFlags(hasReloadListenerClass(cp));
  }

}
