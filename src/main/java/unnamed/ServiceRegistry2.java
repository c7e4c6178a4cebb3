/*
 * Holds one process-wide Service2: init may run only once, and getInstance installs a
 * DefaultService when none is set, after which init throws.
 */
package unnamed;

public abstract class ServiceRegistry2 {
     public static Service2 instance;

     public static synchronized Service2 getInstance() {
          if (instance == null) {
               init(new DefaultService());
          }
          return instance;
     }

     public static synchronized void init(Service2 obj) {
          if (instance != null) {
               throw new IllegalStateException("init() already called");
          }
          instance = obj;
     }
}
