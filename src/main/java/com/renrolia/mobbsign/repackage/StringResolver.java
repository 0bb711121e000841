/*
 * Finds a string resource by name in the app's own package and falls back to LocalizedStrings when
 * none exists or reading it throws.
 */
package com.renrolia.mobbsign.repackage;

import android.content.Context;

public abstract class StringResolver {

    public static String getLocalizedString(Context ctx, String key) {
        String localized = null;
        String packageName = ctx.getPackageName();
        // getIdentifier returns 0 when no string resource has that name, which sends the lookup to
        // the fallback.
        int resId = ctx.getResources().getIdentifier(key, "string", packageName);
        if (resId != 0) {
            try {
                localized = ctx.getString(resId);
            } catch (Exception ex) {
                localized = LocalizedStrings.getInstance().getString(key);
            }
        } else {
            localized = LocalizedStrings.getInstance().getString(key);
        }

        return localized;
    }
}
