package app.request;

/**
 * Registry that hands targets of type T to registered handlers.
 */
public interface TargetRegistry<T> {

  interface TargetHandler<T> {

    /**
     * Receives one target; the target's element type matches the handler's T.
     */
    void onTarget(Target<T> target);
  }

  void register(TargetHandler<T> handler);
}
