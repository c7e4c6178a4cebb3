/*
 * Holds one DefaultLogger created at class load and returns that same object.
 */
package unnamed;

public abstract class Defaults {
     public static final Logger2 defaultInstance = new DefaultLogger();

     public static Logger2 getDefault() {
          return defaultInstance;
     }
}
