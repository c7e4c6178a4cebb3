/*
 * Holds one process-wide provider, created lazily as DefaultProvider through double-checked
 * locking on the class. setInstance can replace it at any time without taking the lock.
 */
package unnamed;

public abstract class ProviderHolder2 {
   public static volatile ProviderHolder2 instance;

   public abstract RequestHandler2 createRequest(PendingAuthsFragmentRequest request);

   public static ProviderHolder2 getModuleInstance() {
      if (instance == null) {
         synchronized(ProviderHolder2.class) {
            if (instance == null) {
               setInstance(new DefaultProvider());
            }
         }
      }

      return instance;
   }

   public static void setInstance(ProviderHolder2 provider) {
      instance = provider;
   }
}
