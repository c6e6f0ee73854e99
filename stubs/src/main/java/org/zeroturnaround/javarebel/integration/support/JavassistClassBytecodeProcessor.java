// Stand-in for the host agent's SDK: a class bytecode processor that edits the class with Javassist.
package org.zeroturnaround.javarebel.integration.support;

import java.io.ByteArrayInputStream;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.LoaderClassPath;

public abstract class JavassistClassBytecodeProcessor {

  public abstract void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception;

  /** Runs the processor on the class bytes; classes it names are looked up through cl. */
  public byte[] process(ClassLoader cl, String className, byte[] bytecode) {
    return process(classPool(cl), cl, className, bytecode);
  }

  byte[] process(ClassPool cp, ClassLoader cl, String className, byte[] bytecode) {
    try {
      CtClass ctClass = cp.makeClass(new ByteArrayInputStream(bytecode));
      process(cp, cl, ctClass);
      return ctClass.toBytecode();
    } catch (Exception e) {
      throw new IllegalStateException("Cannot process " + className + " with " + getClass().getName(), e);
    }
  }

  static ClassPool classPool(ClassLoader cl) {
    ClassPool cp = new ClassPool(true);
    cp.insertClassPath(new LoaderClassPath(cl));
    return cp;
  }
}
