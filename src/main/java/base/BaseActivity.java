/*
 * Base of the secondary screens: the androidx base activity, nothing added.
 */
package base;

import androidx.activity.ComponentActivity;

public class BaseActivity extends ComponentActivity {
}
