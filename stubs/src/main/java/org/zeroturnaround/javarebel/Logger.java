// Stand-in for the host agent's SDK: its log, written to standard output. Each "{}" in a message
// takes the next argument; a Throwable left over is printed with its stack trace.
// Patched classes call it from Javassist-compiled code, which passes no varargs: hence the overloads.
package org.zeroturnaround.javarebel;

public class Logger {

  private final String name;

  Logger(String name) {
    this.name = name;
  }

  public boolean isTraceEnabled() {
    return true;
  }

  public void trace(String message, Object... args) {
    print("TRACE", message, args);
  }

  public void debug(String message) {
    print("DEBUG", message);
  }

  public void debug(String message, Object arg) {
    print("DEBUG", message, arg);
  }

  public void info(String message) {
    print("INFO", message);
  }

  public void info(String message, Object arg) {
    print("INFO", message, arg);
  }

  public void info(String message, Object... args) {
    print("INFO", message, args);
  }

  public void warn(String message) {
    print("WARN", message);
  }

  public void warn(String message, Object... args) {
    print("WARN", message, args);
  }

  public void error(Throwable t) {
    print("ERROR", String.valueOf(t), t);
  }

  public void log(String message) {
    print("INFO", message);
  }

  public StopWatch createStopWatch(String name) {
    return new StopWatch(this, name);
  }

  private void print(String level, String message, Object... args) {
    StringBuilder sb = new StringBuilder(name).append(' ').append(level).append(' ');
    int i = 0;
    int from = 0;
    for (int at; (at = message.indexOf("{}", from)) >= 0 && i < args.length; from = at + 2) {
      sb.append(message, from, at).append(args[i++]);
    }
    sb.append(message.substring(from));
    System.out.println(sb);
    if (i < args.length && args[args.length - 1] instanceof Throwable) {
      ((Throwable) args[args.length - 1]).printStackTrace(System.out);
    }
  }
}
