package org.zeroturnaround.jrebel.jersey.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.Modifier;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.jersey.JrDeferredResourceConfig;

/**
 * Lets {@link JrDeferredResourceConfig} read and replace the application class and default classes
 * of a Servlet 3.0 deployment.
 */
public class DeferredResourceConfigCBP extends CacheAwareJavassistClassBytecodeProcessor {

  @Override
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addInterface(cp.get(JrDeferredResourceConfig.class.getName()));

    // make defaultClasses non-final so that updateDefaultClasses can replace it
    CtField defaultClasses = ctClass.getField("defaultClasses");
    defaultClasses.setModifiers(defaultClasses.getModifiers() & ~Modifier.FINAL);
    ctClass.addField(CtField.make("private boolean _defaultClassesChanged;", ctClass));

    ctClass.addMethod(CtMethod.make("public Class getAppClass() {" +
        " return appClass;" +
    "}", ctClass));
    ctClass.addMethod(CtMethod.make("public java.util.Set getDefaultClasses() {" +
        " return defaultClasses;" +
    "}", ctClass));
    // The next ApplicationHolder, created when the web application is reloaded, uses the new classes.
    ctClass.addMethod(CtMethod.make("public void updateDefaultClasses(java.util.Set classes) {" +
        " if (!defaultClasses.equals(classes)) {" +
        "   defaultClasses = classes;" +
        "   _defaultClassesChanged = true;" +
        " }" +
    "}", ctClass));
    ctClass.addMethod(CtMethod.make("public boolean getAndResetDefaultClassesChanged() {" +
        " boolean changed = _defaultClassesChanged;" +
        " _defaultClassesChanged = false;" +
        " return changed;" +
    "}", ctClass));
  }

}
