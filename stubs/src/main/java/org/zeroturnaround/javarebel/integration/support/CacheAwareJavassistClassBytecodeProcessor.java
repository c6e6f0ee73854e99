// Stand-in for the host agent's SDK: a processor whose output is kept for the same input bytes and
// the same caching key, so a class loaded again is not processed again.
package org.zeroturnaround.javarebel.integration.support;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javassist.ClassPool;

public abstract class CacheAwareJavassistClassBytecodeProcessor extends JavassistClassBytecodeProcessor {

  private final Map<String, byte[]> cache = new ConcurrentHashMap<String, byte[]>();

  @Override
  public byte[] process(ClassLoader cl, String className, byte[] bytecode) {
    ClassPool cp = classPool(cl);
    String key = className + "/" + Arrays.hashCode(bytecode) + "/" + getCachingPolicy(cp, cl).key;
    byte[] result = cache.get(key);
    if (result == null) {
      result = process(cp, cl, className, bytecode);
      cache.put(key, result);
    }
    return result;
  }

  /** What besides the class bytes the output depends on. */
  protected CachingPolicy getCachingPolicy(ClassPool cp, ClassLoader cl) {
    return CachingPolicy.keyOnFlags();
  }

  public static class CachingPolicy {

    final String key;

    private CachingPolicy(String key) {
      this.key = key;
    }

    public static CachingPolicy keyOnFlags(boolean... flags) {
      return new CachingPolicy(Arrays.toString(flags));
    }
  }
}
