// Stand-in for the host agent's SDK.
package org.zeroturnaround.javarebel.integration.generic;

import java.lang.ref.WeakReference;

import org.zeroturnaround.javarebel.ClassEventListener;

public abstract class ClassEventListenerAdapter implements ClassEventListener {

  private final int priority;

  /** Forwards events to this adapter while something else holds it, so registering it keeps nothing alive. */
  public final ClassEventListener weak = new WeakListener(this);

  public ClassEventListenerAdapter(int priority) {
    this.priority = priority;
  }

  public int priority() {
    return priority;
  }

  private static class WeakListener implements ClassEventListener {

    private final WeakReference<ClassEventListener> target;
    private final int priority;

    WeakListener(ClassEventListener target) {
      this.target = new WeakReference<ClassEventListener>(target);
      this.priority = target.priority();
    }

    public void onClassEvent(int eventType, Class<?> klass) {
      ClassEventListener listener = target.get();
      if (listener != null) {
        listener.onClassEvent(eventType, klass);
      }
    }

    public int priority() {
      return priority;
    }
  }
}
