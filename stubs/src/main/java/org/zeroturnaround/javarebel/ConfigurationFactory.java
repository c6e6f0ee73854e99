// Stand-in for the host agent's SDK: its settings, read from system properties.
package org.zeroturnaround.javarebel;

public class ConfigurationFactory {

  private static final ConfigurationFactory INSTANCE = new ConfigurationFactory();

  public static ConfigurationFactory getInstance() {
    return INSTANCE;
  }

  /** Milliseconds between two checks for changed classes. */
  public int getCheckInterval() {
    return Integer.getInteger("rebel.check_interval", 1000);
  }
}
