package com.renladex.bike.util;

import android.text.TextUtils;

import java.util.Locale;

class LocaleUtility {

    /**
     * The Chinese script of the locale: "Hans" (simplified) or "Hant" (traditional). A script the
     * locale names itself wins; otherwise it follows the country, and Taiwan, Hong Kong and Macao
     * give "Hant". Other languages give null.
     */
    static String getScript(Locale locale) {
        if (!"zh".equals(locale.getLanguage())) {
            return null;
        }
        if (!TextUtils.isEmpty(locale.getScript())) {
            return locale.getScript();
        }
        String country = locale.getCountry();
        if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
            return "Hant";
        }
        return "Hans";
    }
}
