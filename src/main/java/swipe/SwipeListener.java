package swipe;

/**
 * Row that a SwipeScrollView reports its swipes to.
 */
public interface SwipeListener {
}
