package org.zeroturnaround.javarebel.jersey;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.expr.ExprEditor;
import org.zeroturnaround.bundled.javassist.expr.NewExpr;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.jersey.JrDeferredResourceConfig;

/**
 * Servlet 3.0 initializer hooks for reloading of Jersey 1.x applications.
 * <p/>
 * When onStartup runs again for a servlet context that it already set up, no servlet is registered
 * again; the new root resource and provider classes go to that context's deferred configs instead.
 */
public class JerseyServletContainerInitializerCBP extends JavassistClassBytecodeProcessor {

  @Override
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    cp.importPackage("org.zeroturnaround.jrebel.jersey");

    // servlet context -> the deferred configs created for it
    ctClass.addField(CtField.make("private static final java.util.Map _jrContextConfigs = java.util.Collections.synchronizedMap(new java.util.WeakHashMap());", ctClass));
    // the deferred configs created by the current onStartup run
    ctClass.addField(CtField.make("private java.util.List _jrCreatedConfigs;", ctClass));

    // Each deferred config that the registration methods create is recorded.
    ctClass.instrument(new ExprEditor() {
      @Override
      public void edit(NewExpr e) throws CannotCompileException {
        if ("com.sun.jersey.server.impl.application.DeferredResourceConfig".equals(e.getClassName())) {
          e.replace("{" +
            " $_ = $proceed($$);" +
            " _jrCreatedConfigs.add($_);" +
          "}");
        }
      }
    });

    CtMethod onStartup = ctClass.getDeclaredMethod("onStartup");
    onStartup.insertBefore("{" +
      "java.util.List configs = (java.util.List) _jrContextConfigs.get($2);" +
      "if (configs != null) {" +
      "  java.util.Set classes = getRootResourceAndProviderClasses($1 == null ? java.util.Collections.EMPTY_SET : $1);" +
      "  for (int i = 0; i < configs.size(); i++) {" +
      "    ((JrDeferredResourceConfig) configs.get(i)).updateDefaultClasses(classes);" +
      "  }" +
      "  return;" +
      "}" +
      "_jrCreatedConfigs = new java.util.ArrayList();" +
      "_jrContextConfigs.put($2, _jrCreatedConfigs);" +
    "}");
  }

}
