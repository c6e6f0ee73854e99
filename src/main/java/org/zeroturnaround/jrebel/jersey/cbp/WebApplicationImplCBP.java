/*
 * Patches WebApplicationImpl to report the Jersey version on construction and expose its
 * resourceConfig through JrWebApplication for JerseyReloader. It also drops final from context, so
 * JerseyUtil.transferContext can overwrite it on reload.
 */
package org.zeroturnaround.jrebel.jersey.cbp;

import com.sun.jersey.server.impl.application.JerseyReloader;
import com.sun.jersey.server.impl.application.JrWebApplication;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.Modifier;
import org.zeroturnaround.javarebel.integration.support.CBPs;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.javarebel.util.VersionStats;

/**
 * Exposes the {@link ResourceConfig} of Jersey 1.x.
 * 
 */
public class WebApplicationImplCBP extends CacheAwareJavassistClassBytecodeProcessor {

  @Override
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    cp.importPackage(VersionStats.class.getName());
    cp.importPackage(JerseyReloader.class.getName());

    CBPs.process(cp, ctClass).insertAfterLeafCtors("VersionStats.reportBundleVersion(\"jersey\", getClass());");

    ctClass.addInterface(cp.get(JrWebApplication.class.getName()));
    // JerseyReloader reaches this through JrWebComponent.getApplication to collect the
    // application's reloadable classes.
    ctClass.addMethod(CtMethod.make("public com.sun.jersey.api.core.ResourceConfig getResourceConfig() {" +
        " return this.resourceConfig;" +
    "}", ctClass));

    // make context non-final so it can be replaced on reload
    CtField context = ctClass.getField("context");
    // Clearing only the FINAL bit leaves the field's other modifiers, such as its access level,
    // unchanged.
    context.setModifiers(context.getModifiers() & ~Modifier.FINAL);
       
  }

}
