/*
 * Holds the device's default language code, read once at class load.
 */
package info.meltanix.core.essentials;

import java.util.Locale;

public class LocaleEssentials
{
    public static final String LANGUAGE_DEFAULT = Locale.getDefault().getLanguage();
}
