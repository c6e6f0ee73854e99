/*
 * Rewrites a Jersey package-scanner class with Javassist so that it implements JrScanner and can
 * be asked to scan again. Each constructor gains a hook that passes the new instance to
 * JerseyUtil. An added __jrRescan method re-runs the class's own scan and returns the annotated
 * classes found.
 */
package org.zeroturnaround.jrebel.jersey.cbp;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtConstructor;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.jersey.JerseyUtil;
import org.zeroturnaround.jrebel.jersey.JrScanner;

public class PackageNamesScannerCBP extends JavassistClassBytecodeProcessor {
  private static final String LOG = LoggerFactory.class.getName() + ".getInstance().productPrefix(\"Jersey\")";

  /**
   * {@inheritDoc}
   */
  @Override
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // Lets source compiled into the class name org.zeroturnaround.javarebel types without their
    // package.
    cp.importPackage("org.zeroturnaround.javarebel");

    ctClass.addInterface(cp.get(JrScanner.class.getName()));

    // Every declared constructor is patched, so an instance is registered whichever constructor
    // builds it.
    CtConstructor[] constructors = ctClass.getDeclaredConstructors();
    for (int i = 0; i < constructors.length; i++) {
      patchConstructor(constructors[i]);
    }

    addRescanMethod(ctClass);
  }

  // Registers each newly constructed scanner with JerseyUtil.
  private void patchConstructor(CtConstructor constructor) throws CannotCompileException {
    // insertAfter code runs only when the constructor returns normally, and $0 is the new
    // instance.
    constructor.insertAfter(JerseyUtil.class.getName() + ".setScanner($0);");
  }

  private void addRescanMethod(CtClass ctClass) throws CannotCompileException {
    // A fresh listener on each call keeps one rescan's classes separate from the last.
    CtMethod m = CtNewMethod.make(
      "public java.util.Set __jrRescan() { " +
        " com.sun.jersey.spi.scanning.PathProviderScannerListener listener" +
        "    = new com.sun.jersey.spi.scanning.PathProviderScannerListener();" +
        "  scan(listener); " +
        "  return listener.getAnnotatedClasses();" +
        "}",
      ctClass
    );

    ctClass.addMethod(m);
  }
}
