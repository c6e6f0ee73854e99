package org.zeroturnaround.jrebel.jersey;

import java.util.Set;

/**
 * Gives ability to read/update Jersey's resource configuration.
 */
public interface JrDeferredResourceConfig {
  public Set<Class<?>> getDefaultClasses();

  public Class<?> getAppClass();
  
  public void updateDefaultClasses(Set<Class<?>> classes);
  
  /**
   * Returns whether the default classes changed and clears that flag, so a single change reads
   * true once.
   */
  public boolean getAndResetDefaultClassesChanged();
}
