/*
 * Patches Jersey's ScanningResourceConfig to implement JrScanningResourceConfig and expose its
 * scanner field, which JerseyReloader uses to rescan packages. It also makes onReload return early
 * until the scanner is set. A class with no declared onReload is left unchanged.
 */
package org.zeroturnaround.jrebel.jersey.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.javarebel.integration.util.JavassistUtil;
import org.zeroturnaround.jrebel.jersey.JrScanningResourceConfig;

public class ScanningResourceConfigCBP extends CacheAwareJavassistClassBytecodeProcessor {

  @Override
  public void process(ClassPool cp, ClassLoader classLoader, CtClass ctClass) throws Exception {
    // imports
    cp.importPackage("org.zeroturnaround.javarebel.integration.util");
    cp.importPackage("org.zeroturnaround.javarebel");
    // for PathProviderScannerListener
    cp.importPackage("com.sun.jersey.core.reflection");
    cp.importPackage("com.sun.jersey.core.spi.scanning");
    cp.importPackage("com.sun.jersey.spi.scanning");

    // ensure we can patch the resource config meaningfully
    if (!JavassistUtil.hasDeclaredMethod(ctClass, "onReload")) {
      // Without this patch, JerseyReloader's instanceof check fails and it never rescans this
      // config.
      LoggerFactory.getLogger("Jersey").debug("Skip patching ScanningResourceConfig");
      return;
    }

    // add an interface to detect the presence of scanner; this is ScanningResourceConfig capability
    ctClass.addInterface(cp.get(JrScanningResourceConfig.class.getName()));
    ctClass.addMethod(CtMethod.make("public Scanner getScanner() {" +
        "  return scanner;" +
        "}", ctClass));

    // prevent reload when ScanningResourceConfig has not been initialized
    CtMethod onReload = ctClass.getDeclaredMethod("onReload");
    // $0 is this. A null scanner means initialization has not finished, so the reload is skipped
    // instead of running on a half-built config.
    onReload.insertBefore(
      "if (scanner == null) { " +
      " LoggerFactory.getLogger(\"Jersey\").debug(\"Preventing reload of '{}' because initialization is not completed.\", MiscUtil.identityToString($0));" +
      " return;" +
      "}");
	}

}
