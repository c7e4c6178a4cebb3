package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity that hosts SDK work and whose lifecycle SDK callbacks follow.
 */
public class HostActivity extends AppCompatActivity implements SdkCallbackRegistry {
}
