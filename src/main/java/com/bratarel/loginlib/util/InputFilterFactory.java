/*
 * Builds InputFilter instances for text fields. The filter reconstructs the full text as it would
 * read after the pending edit and then accepts or rejects the whole edit, so a paste is judged as
 * a unit rather than character by character.
 */
package com.bratarel.loginlib.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputFilterFactory {

    public static InputFilter numberAlphabetOnly() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                       int dend) {
                // Judging the whole resulting string rather than only the inserted characters also
                // covers replacements in the middle of the text.
                String resultString = getResultString(source, start, end, dest, dstart, dend);
                if (TextUtils.isEmpty(resultString)) {
                    // Returning null accepts the edit unchanged, so clearing the field to empty is
                    // always allowed.
                    return null;
                }
                Pattern pattern = Pattern.compile("[a-z0-9A-Z]+");
                Matcher matcher = pattern.matcher(resultString);
                if (!matcher.matches()) {
                    // Rejects the edit by returning the text it would have replaced. For example,
                    // typing "-" after "ab" (dstart = dend = 2) gives "ab-", which fails the
                    // pattern, so "" is returned and nothing is inserted.
                    return dest.subSequence(dstart, dend);
                }
                // 允许输入该字符
                return null;
            }
        };
    }

    /**
     * Splices source[start, end) into dest in place of dest[dstart, dend). For example, dest
     * "abcd" with dstart=1, dend=3 and source "X" yields "aXd".
     */
    private static String getResultString(CharSequence source, int start, int end, Spanned dest, int dstart,
                                          int dend) {
        CharSequence begin = dest.subSequence(0, dstart);
        CharSequence tail = dest.subSequence(dend, dest.length());

        return String.format("%s%s%s", begin, source.subSequence(start, end), tail);
    }
}
