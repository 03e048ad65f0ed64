/*
 * Supplies localized text replacements and fills placeholders in resource strings for money, time,
 * distance, currency and agreement links. The static map mapInTranslate is shared by three entry
 * points. getOnlineStringResource fills it from the server, or from the cached response when the
 * server reports the same version. getReplacedTextString parses a bundled raw file when the map is
 * still null. resetTranslate drops the map so the next lookup reloads it. The remaining methods
 * keep no state; they read unit tokens from string resources and the currency format from
 * AppSettings.
 */
package com.renladex.bike.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.StringResourcesResponse;
import com.renladex.bike.settings.AppSettings;
import com.bratarel.loginlib.util.DebugLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import rx.Completable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class StringFormatHelper {
    /**
     * Null means the map is not loaded yet. Once it is non-null, getReplacedTextString returns it
     * without reading the raw file again.
     */
    private static Map<String, String> mapInTranslate;

    /**
     * Clearing first also empties the map for any code still holding the same reference. Nulling
     * it makes the next getReplacedTextString call reload from the raw file.
     */
    public static void resetTranslate() {
        if (mapInTranslate != null) {
            mapInTranslate.clear();
            mapInTranslate = null;
        }
    }

    /**
     * Builds a culture code from the default locale: the language code, then a dash and the script
     * when LocaleUtility reports one, otherwise the language alone. It then asks the server for
     * strings, sending the cached version for that culture.
     */
    public static void getOnlineStringResource() {
        String script = LocaleUtility.getScript(Locale.getDefault());
        String culture;
        if (script != null) {
            culture = Locale.getDefault().getLanguage() + "-" + script;
        } else {
            culture = Locale.getDefault().getLanguage();
        }

        final StringResourcesResponse cachedResponse = SharedPreferencesUtil.getStringResourcesResponse(MainApplication.getApplication(), culture);
        // Sends version 0 when nothing is cached for this culture.
        int version = cachedResponse == null ? 0 : cachedResponse.data.version;
        ApiClient.requestStringResourcesObservable(version, culture, Locale.getDefault().getCountry())
                .subscribe(new Subscriber<StringResourcesResponse>() {
                    @Override
                    public void onNext(final StringResourcesResponse response) {
                        // Non-empty contents mean new strings. They take effect at once, and the
                        // response is saved to SharedPreferences on the io scheduler so the write
                        // runs off the emitting thread.
                        if (response.data.contents != null && !response.data.contents.isEmpty()) {
                            mapInTranslate = response.data.contents;
                            Completable.fromAction(() -> {
                                SharedPreferencesUtil.putStringResourcesResponse(MainApplication.getApplication(), culture, response);
                            }).subscribeOn(Schedulers.io()).subscribe();
                        } else if (cachedResponse != null && response.data.version == cachedResponse.data.version) {
                            mapInTranslate = cachedResponse.data.contents;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged and mapInTranslate is left unchanged, so the
                        // raw-file fallback still applies.
                        DebugLog.w(e.getMessage());
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * Returns the online map when one has been set. Otherwise it parses the bundled raw file,
     * chosen by whether the default language is "zh", into a new map that stays cached.
     */
    @NonNull
    public static Map<String, String> getReplacedTextString() {
        int fileId = Locale.getDefault().getLanguage().equals("zh") ? R.raw.language_cn : R.raw.language_en;
        if (mapInTranslate != null) {
            return mapInTranslate;
        }
        Scanner scanner = null;
        try {
            scanner = new Scanner(MainApplication.getApplication().getResources().openRawResource(fileId)).useDelimiter("\n");
            mapInTranslate = new HashMap<>();
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // Lines starting with "//" are comments in the raw file and are skipped.
                if (!line.startsWith("//")) {
                    // Splitting on double quotes turns a line like "Hello" = "Hi" into ["",
                    // "Hello", " = ", "Hi"], so index 1 is the original text and index 3 its
                    // replacement. Lines with fewer than four parts are skipped.
                    String[] param = line.trim().split("\"");
                    if (param.length > 3) {
                        String originText = param[1];
                        String replacedText = param[3];
                        mapInTranslate.put(originText, replacedText);
                    }
                }
            }

            return mapInTranslate;
        } catch (Exception e) {
            DebugLog.e(e.getMessage());
            return null;
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
    }

    /**
     * Returns the text from the first keyHead up to and including one character at the first
     * keyTail after it. For example, "Read {A:Terms} now" with keyHead "{A" and keyTail "}" gives
     * "{A:Terms}". If either marker is missing, the whole text is returned.
     */
    public static String getAgreementPlaceholder(String text, String keyHead, String keyTail) {
        int headIndex = text.indexOf(keyHead);
        if (headIndex != -1) {
            int tailIndex = text.indexOf(keyTail, headIndex);
            if (tailIndex != -1) {
                return text.substring(headIndex, tailIndex + 1);
            }
        }
        return text;
    }

    /**
     * True under the same condition in which getAgreementPlaceholder extracts a substring: keyHead
     * occurs, and keyTail occurs at or after it.
     */
    public static boolean isAgreementPlaceholder(String text, String keyHead, String keyTail) {
        int headIndex = text.indexOf(keyHead);
        if (headIndex != -1) {
            int tailIndex = text.indexOf(keyTail, headIndex);
            return tailIndex != -1;
        }
        return false;
    }

    /**
     * Strips the braces and keeps the text after the last colon, so "{A:Terms}" gives "Terms".
     * Without a colon, the whole text minus braces is returned.
     */
    public static String getAgreementValue(String text) {
        String[] arr = text.replace("{", "").replace("}", "").split(":");
        return arr[arr.length - 1];
    }

    /**
     * Uses the part of the AgreementKey resource before its first "}" as the head marker, then
     * replaces the whole placeholder with an HTML anchor around its value. For example,
     * "{A:Terms}" becomes <a href="www">Terms</a>. If no placeholder is found, the placeholder is
     * the whole content, so the result is the anchor alone.
     */
    public static String getAgreementText(@NonNull Context context, String content) {
        String agreementKey = context.getString(R.string.AgreementKey);
        String[] keys = agreementKey.split("\\}");
        String placeholder = getAgreementPlaceholder(content, keys[0], "}");
        String value = getAgreementValue(placeholder);
        return content.replace(placeholder, String.format("<a href=\"www\">%s</a>", value));
    }

    /**
     * Removes the currency format string from text and returns the remainder together with that
     * string. With a format of "$", "$12" gives ["12", "$"].
     */
    public static String[] getCostMoneyParts(@NonNull Context context, String text) {
        String splitter = AppSettings.getInstance().getAppSettings().getCurrency().customFormatting;
        return new String[]{text.replace(splitter, ""), splitter};
    }

    /**
     * Fills {0} with money2 and the LinkeeUnitKey token with the currency format, then formats the
     * result with money1. The content must therefore contain a format specifier such as %s for
     * money1 to appear.
     */
    public static String getCostMoneyText(@NonNull Context context, String content, String money1, @NonNull String money2) {
        String linkeeUnit = context.getString(R.string.LinkeeUnitKey);
        String _money1 = AppSettings.getInstance().getAppSettings().getCurrency().customFormatting;
        String result = content.replace("{0}", money2).replace(linkeeUnit, _money1);

        return String.format(result, money1);
    }

    /**
     * Makes the same substitutions without String.format, so a literal % in content is left as it
     * is.
     */
    public static String getCostMoneyText(@NonNull Context context, String content, String money) {
        String linkeeUnit = context.getString(R.string.LinkeeUnitKey);
        String _money = AppSettings.getInstance().getAppSettings().getCurrency().customFormatting;
        return content.replace("{0}", money).replace(linkeeUnit, _money);
    }

    public static String getCostMoneyText(@NonNull Context context, String money) {
        return getCostMoneyText(context, context.getString(R.string.P1_0_3_W4), money);
    }

    /**
     * The amount loses its trailing zeros through NumericUtil.doubleRemovedTrailZero before it is
     * put into the P1_0_3_W4 template.
     */
    public static String getCostMoneyText(@NonNull Context context, double money) {
        return getCostMoneyText(context, context.getString(R.string.P1_0_3_W4), String.valueOf(NumericUtil.doubleRemovedTrailZero(money)));
    }

    /**
     * costTime is treated as seconds. An hour or more shows whole hours (7260 gives 2); anything
     * less shows whole minutes (150 gives 2). The TimeUnitKey token is replaced by the matching
     * unit string.
     */
    public static String getCostTimeText(@NonNull Context context, int costTime) {
        String result;
        if (TimeUtil.moreThanHour(costTime)) {
            int hour = TimeUtil.getHour(costTime);
            result = context.getString(R.string.P1_0_3_W5).replace("{0}", String.valueOf(hour)).replace(context.getString(R.string.TimeUnitKey), context.getString(R.string.All_W16));
        } else {
            int min = TimeUtil.getMin(costTime);
            result = context.getString(R.string.P1_0_3_W5).replace("{0}", String.valueOf(min)).replace(context.getString(R.string.TimeUnitKey), context.getString(R.string.All_W15));
        }

        return result;
    }

    /**
     * Fills {0} and the currency through getCostMoneyText, then fills {1} with the truncated hour
     * or minute count, as getCostTimeText does.
     */
    public static String getUnitCostTimeText(@NonNull Context context, String content, String money, int costTime) {
        String result;
        String baseContent = getCostMoneyText(context, content, money);
        if (TimeUtil.moreThanHour(costTime)) {
            int hour = TimeUtil.getHour(costTime);
            result = baseContent.replace("{1}", String.valueOf(hour)).replace(context.getString(R.string.TimeUnitKey), context.getString(R.string.All_W16));
        } else {
            int min = TimeUtil.getMin(costTime);
            result = baseContent.replace("{1}", String.valueOf(min)).replace(context.getString(R.string.TimeUnitKey), context.getString(R.string.All_W15));
        }

        return result;
    }

    /**
     * Removes the unit string chosen by isMile and returns the number part and the unit.
     */
    public static String[] getDistanceParts(@NonNull Context context, String distance, boolean isMile) {
        if (isMile) {
            return new String[]{distance.replace(context.getString(R.string.All_W13), ""), context.getString(R.string.All_W13)};
        }
        return new String[]{distance.replace(context.getString(R.string.All_W12), ""), context.getString(R.string.All_W12)};
    }

    /**
     * Above thresholdMeters the value is divided by 1000 with integer truncation, so 2500 becomes
     * 2. At or below the threshold the raw value is shown with the other unit resource.
     */
    public static String getDistanceText(@NonNull Context context, int distance, int thresholdMeters) {
        String result;
        if (distance > thresholdMeters) {
            distance = distance / 1000;
            result = context.getString(R.string.P1_0_3_W0).replace("{0}", String.valueOf(distance)).replace(context.getString(R.string.LengthUnitKey), context.getString(R.string.All_W13));
        } else {
            result = context.getString(R.string.P1_0_3_W0).replace("{0}", String.valueOf(distance)).replace(context.getString(R.string.LengthUnitKey), context.getString(R.string.All_W12));
        }
        return result;
    }

    /**
     * Wraps url as the visible text of an anchor whose href is the fixed string "www".
     */
    public static String getLinkFormat(String url) {
        return "<a href=\"www\">" + url + "</a>";
    }

    /**
     * Uses an empty currency when settings have no currency or its format is empty, so the
     * CurrencyUnitKey token is removed rather than left in the text.
     */
    public static String getCurrencyNumber(@NonNull Context context, String content, String number) {
        String userCurrency = "";
        if (AppSettings.getInstance().getAppSettings().getCurrency() != null && !TextUtils.isEmpty(AppSettings.getInstance().getAppSettings().getCurrency().customFormatting)) {
            userCurrency = AppSettings.getInstance().getAppSettings().getCurrency().customFormatting;
        }
        return content.replace(context.getString(R.string.CurrencyUnitKey), userCurrency).replace("{0}", number);
    }

    /**
     * Replaces both the CurrencyUnitKey and LinkeeUnitKey tokens with the currency, and {0} with
     * the ratio minus trailing zeros.
     */
    public static String getCurrencyRatioNumber(@NonNull Context context, String content, double ratio) {
        String userCurrency = "";
        if (AppSettings.getInstance().getAppSettings().getCurrency() != null && !TextUtils.isEmpty(AppSettings.getInstance().getAppSettings().getCurrency().customFormatting)) {
            userCurrency = AppSettings.getInstance().getAppSettings().getCurrency().customFormatting;
        }
        return content.replace(context.getString(R.string.CurrencyUnitKey), userCurrency)
                .replace(context.getString(R.string.LinkeeUnitKey), userCurrency)
                .replace("{0}", NumericUtil.doubleRemovedTrailZero(ratio));
    }
}
