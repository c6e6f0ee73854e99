// Stand-in for the host agent's SDK: told when a class is loaded or reloaded.
package org.zeroturnaround.javarebel;

public interface ClassEventListener {

  void onClassEvent(int eventType, Class<?> klass);

  int priority();
}
