package unnamed;

/**
 * Base of the invisible worker activity that runs ActivityProxy commands.
 */
public class BaseAppActivity extends HostActivity {
}
