package app.validation;

/** Simple static checkers for routine precondition testing. */
public final class Preconditions {
  /**
   * Ensures the value is positive.
   *
   * @throws IllegalArgumentException if the value is not positive
   */
  public static int checkPositive(int value, final String variableName) {
    if (value <= 0) {
      throw new IllegalArgumentException(variableName + " > 0 required but it was " + value);
    }

    return value;
  }
}
