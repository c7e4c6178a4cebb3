/*
 * A task that, when executed, stops the controller it holds; the task handle goes to BaseTask.
 */
package unnamed;

public final class StopTask extends BaseTask {

  public final Controller controller;

  public StopTask(Controller lifecycleManager, TaskHandle liveController) {
    super(liveController);
    this.controller = lifecycleManager;
  }

  @Override
  public final void execute() {
    controller.stop();
  }
}
