/*
 * Components shared by every caller.
 */
package common;

import androidx.emoji2.text.r_2;

public abstract class CommonComponents {
    public static final r_2 DEFAULT = new r_2();
}
