/*
 * Registry that accepts handlers, each receiving a Provider of targets.
 */
package app.request;

import com.google.firebase.inject.Provider;

public interface TargetRegistry<T> {

  interface TargetHandler<T> {

    void onTarget(Provider<T> target);
  }

  void register(TargetHandler<T> handler);
}
