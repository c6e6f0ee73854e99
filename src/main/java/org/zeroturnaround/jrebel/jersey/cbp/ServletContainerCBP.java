/*
 * Hooks JerseyReloader into the servlet container's lifecycle: a reloader is created after
 * init(WebConfig), asked to check for changes before each four-argument service call, and
 * destroyed after destroy.
 */
package org.zeroturnaround.jrebel.jersey.cbp;

import com.sun.jersey.server.impl.application.JerseyReloader;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

/**
 * Servlet container hooks for reloading of Jersey 1.x components.
 * 
 */
public class ServletContainerCBP extends CacheAwareJavassistClassBytecodeProcessor {

  @Override
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    cp.importPackage(JerseyReloader.class.getName());

    CtMethod service;
    try {
      // This service signature also serves as the version check; if it is missing, the class is
      // left completely unpatched.
      service = ctClass.getDeclaredMethod("service", cp.get(new String[] {"java.net.URI", "java.net.URI", "javax.servlet.http.HttpServletRequest", "javax.servlet.http.HttpServletResponse"}));
    } catch (NotFoundException e) {
      // unsupported ServletContainer version, no reloading
      LoggerFactory.getLogger("Jersey").warn("Jersey/ServletContainer 1.x reloading not supported");
      return;
    }

    ctClass.addField(CtField.make("private JerseyReloader reloader;", ctClass));

    // insertAfter runs once init's body has set webComponent, which the reloader keeps for reading
    // resource configs.
    ctClass.getDeclaredMethod("init", new CtClass[] {cp.get("com.sun.jersey.spi.container.servlet.WebConfig")}).insertAfter("reloader = new JerseyReloader(this, webComponent);");
    service.insertBefore("reloader.beforeRequest();");
    // The null check covers destroy on a container whose init never created a reloader. Clearing
    // the field drops the reference once the listeners are removed.
    ctClass.getDeclaredMethod("destroy").insertAfter("if (reloader != null) {" +
      " reloader.destroy();" +
      " reloader = null;" +
    "}");
  }

}
