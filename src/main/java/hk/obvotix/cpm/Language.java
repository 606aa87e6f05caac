/*
 * Keeps one process-wide locale in a static field. On first read it defaults to Traditional
 * Chinese (Taiwan) and pushes that into the resources configuration and the JVM default. setLocale
 * replaces it the same way, and getLang maps it to a language tag.
 */
package hk.obvotix.cpm;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Language {
    private static Locale locale;

    public static Locale getLocale(Context context) {

        // The default is applied only once per process; later calls return the cached locale
        // without updating the context passed in.
        if(locale == null) {
            Configuration config = context.getResources().getConfiguration();
            locale = new Locale("zh", "TW");
            config.locale = locale;
            Locale.setDefault(locale);
            context.getResources().updateConfiguration(config, null);
        }
        return locale;
    }

    public static void setLocale(Context context, Locale toLocale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = toLocale;
        Locale.setDefault(configuration.locale);
        resources.updateConfiguration(configuration, null);
        locale = toLocale;
    }

    public static String MyLocalizedString(Context context, int id) {
        Resources resources = context.getResources();
        return resources.getString(id);
    }

    public static String getLang(Context context) {
        // Locale.ENGLISH has no country, so en_US does not match it and yields "zh-Hant"; only
        // plain "en" and zh_CN give other tags.
        return (getLocale(context).equals(Locale.ENGLISH)?"en":getLocale(context).equals(Locale.CHINA)?"zh-Hans":"zh-Hant");
    }
}
