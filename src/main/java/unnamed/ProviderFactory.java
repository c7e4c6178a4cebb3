/*
 * Builds a ProvidedService on each get by reading four value sources in a fixed order, casting
 * each to its expected type, and passing them to ProviderModule. ProvisionChecks checks the result
 * before it is returned. create is a static shortcut for the constructor.
 */
package unnamed;

import android.content.Context;

public final class ProviderFactory implements AmProvider {
   public final ValueSource first;
   public final ValueSource second;
   public final ValueSource third;
   public final ValueSource fourth;

   @Override
   public ProvidedService get() {
      // Every call reads all four sources again; this class caches nothing.
      return provideInstance((Context)this.first.get(), (AppContextConfig)this.second.get(), (ClockSource)this.third.get(), (CacheStore)this.fourth.get());
   }

   public static ProvidedService provideInstance(Context context, AppContextConfig service, ClockSource appScope, CacheStore coroutineDispatcher) {
      return (ProvidedService)ProvisionChecks.checkProvided(ProviderModule.provideModuleInstance(context, service, appScope, coroutineDispatcher));
   }

   public ProviderFactory(ValueSource first, ValueSource second, ValueSource third, ValueSource fourth) {
      this.first = first;
      this.second = second;
      this.third = third;
      this.fourth = fourth;
   }

   public static ProviderFactory create(ValueSource first, ValueSource second, ValueSource third, ValueSource fourth) {
      return new ProviderFactory(first, second, third, fourth);
   }
}
