/*
 * Base of the secondary screens: the androidx base activity, nothing added.
 */
package base;

import androidx.activity.q_2;

public class BaseActivity extends q_2 {
}
