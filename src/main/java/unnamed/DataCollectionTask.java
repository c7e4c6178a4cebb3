/*
 * Runnable that applies a new default data-collection flag to the owning controller's state, logs
 * how the change compares with the state before and after, then notifies the controller.
 */
package unnamed;

public final class DataCollectionTask implements Runnable {
     public final boolean enabled;
     public final Controller owner;

     public DataCollectionTask(Controller controller, boolean enabled) {
          this.enabled = enabled;
          this.owner = controller;
     }

     @Override
     public final void run() {
          // Both flags are read before the update so the checks compare old and new; the warning
          // fires when the effective status is unchanged or disagrees with the new default.
          boolean e1 = this.owner.state.isDataCollectionEnabled();
          boolean e2 = this.owner.state.isDefaultDataCollectionEnabled();
          this.owner.state.setDefaultDataCollection(this.enabled);
          if (e2 == this.enabled) {
               this.owner.state.getLogger().info().log("Default data collection state already set to", Boolean.valueOf(this.enabled));
          }
          if (this.owner.state.isDataCollectionEnabled() == e1 || this.owner.state.isDataCollectionEnabled() != this.owner.state.isDefaultDataCollectionEnabled()) {
               this.owner.state.getLogger().warning().log("Default data collection is different than actual status", Boolean.valueOf(this.enabled), Boolean.valueOf(e1));
          }
          Controller.onDataCollectionStateChanged(this.owner);
     }
}
