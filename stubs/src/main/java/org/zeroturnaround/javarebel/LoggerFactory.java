// Stand-in for the host agent's SDK.
package org.zeroturnaround.javarebel;

public class LoggerFactory {

  private static final LoggerFactory INSTANCE = new LoggerFactory();

  public static LoggerFactory getInstance() {
    return INSTANCE;
  }

  public static Logger getLogger(String name) {
    return new Logger(name);
  }

  public Logger productPrefix(String name) {
    return getLogger(name);
  }
}
