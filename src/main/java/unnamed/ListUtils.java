package unnamed;

import java.util.List;

/**
 * Static helpers only; the class is abstract so it is not instantiated.
 */
public abstract class ListUtils {
  /** Returns a list holding the single given element. */
  public static List listOf(Object o) {
    // Wraps the element in a one-item array before passing it on.
    return ArrayHelper.asList(new Object[] {o});
  }
}
