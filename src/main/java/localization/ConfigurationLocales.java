/*
 * Reads the locales of a configuration.
 */
package localization;

import android.content.res.Configuration;
import android.os.LocaleList;

public abstract class ConfigurationLocales {
    public static LocaleList getLocaleList(Configuration configuration) {
        return configuration.getLocales();
    }
}
