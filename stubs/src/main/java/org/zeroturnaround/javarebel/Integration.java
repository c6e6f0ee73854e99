// Stand-in for the host agent's SDK: the registry of class bytecode processors.
package org.zeroturnaround.javarebel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class Integration {

  private final Map<String, List<Registration>> processors = new ConcurrentHashMap<String, List<Registration>>();

  /** Runs the processor on the named class when it is loaded by the given class loader. */
  public void addIntegrationProcessor(ClassLoader cl, String className, JavassistClassBytecodeProcessor processor) {
    List<Registration> list = processors.get(className);
    if (list == null) {
      list = new CopyOnWriteArrayList<Registration>();
      processors.put(className, list);
    }
    list.add(new Registration(cl, processor));
  }

  /** Runs the processor on the named class whichever class loader loads it. */
  public void addIntegrationProcessor(String className, JavassistClassBytecodeProcessor processor) {
    addIntegrationProcessor(null, className, processor);
  }

  /** Called by the host's class loader on the bytes of each class before it is defined. */
  public byte[] process(ClassLoader cl, String className, byte[] bytecode) {
    List<Registration> list = processors.get(className);
    if (list == null) return bytecode;
    for (Registration r : list) {
      if (r.loader == null || r.loader == cl) {
        bytecode = r.processor.process(cl, className, bytecode);
      }
    }
    return bytecode;
  }

  private static class Registration {
    final ClassLoader loader;
    final JavassistClassBytecodeProcessor processor;

    Registration(ClassLoader loader, JavassistClassBytecodeProcessor processor) {
      this.loader = loader;
      this.processor = processor;
    }
  }
}
