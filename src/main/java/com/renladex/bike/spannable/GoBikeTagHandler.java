/*
 * Handles a custom font1 tag met by Html's parser, applying a text size in dp and a color to the
 * text between its opening and closing tags. The opening tag places zero-length marker spans at
 * the current end of the output. The closing tag finds the latest marker of each kind and
 * stretches it over the text appended since. init must receive the Application before any size
 * value is handled, because the dp-to-px conversion uses it.
 */
package com.renladex.bike.spannable;

import android.app.Application;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.bratarel.loginlib.util.DimenUtil;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public class GoBikeTagHandler implements Html.TagHandler {
    private static final String COLOR = "color";
    private static final String SIZE = "size";
    private static final String FONT = "font1";
    private static Application mainApplication;

    private int sIndex = 0;
    private int eIndex = 0;

    public static void init(Application application) {
        mainApplication = application;
    }

    @Override
    public void handleTag(final boolean opening, final String tag, final Editable output,
                          final XMLReader xmlReader) {
        // Tags are matched case-insensitively, and every other tag is ignored here.
        if (tag.equalsIgnoreCase(FONT)) {
            try {
                pareFont(opening, tag, output, xmlReader);
            } catch (SAXNotRecognizedException e) {
                e.printStackTrace();
            } catch (SAXNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    private void pareFont(final boolean opening, final String tag, final Editable output,
                          final XMLReader xmlReader) throws
            SAXNotRecognizedException, SAXNotSupportedException {
        int len = output.length();
        if (opening) {//start

            //颜色标记
            String size = (String) xmlReader.getProperty(SIZE);
            String color = (String) xmlReader.getProperty(COLOR);

            if (size != null) {
                int sizeInt = Integer.parseInt(size);
                // A SPAN_MARK_MARK span at len..len stays empty as text is appended after it,
                // marking where the styled text starts.
                output.setSpan(new AbsoluteSizeSpan(DimenUtil.dpToPx(mainApplication, sizeInt)), len, len, Spannable.SPAN_MARK_MARK);
            }
            if (color != null) {
                int colorInt = Integer.parseInt(color);
                output.setSpan(new ForegroundColorSpan(colorInt), len, len, Spannable.SPAN_MARK_MARK);
            }
        } else {//end
            // Walking from the end and stopping at the first span still flagged SPAN_MARK_MARK
            // closes one marker per closing tag, and color spans already closed as
            // EXCLUSIVE_EXCLUSIVE are skipped.
            ForegroundColorSpan[] fcs = output.getSpans(0, len, ForegroundColorSpan.class);

            if (fcs.length > 0) {
                for (int i = fcs.length - 1; i >= 0; i--) {
                    int flag = output.getSpanFlags(fcs[i]);
                    if (flag == Spannable.SPAN_MARK_MARK) {
                        int sIndex = output.getSpanStart(fcs[i]);
                        output.removeSpan(fcs[i]);
                        // If no text came between the tags, the marker is just dropped. Example: a
                        // marker at 5 with the output now 8 long gives a span over 5 to 8.
                        if (sIndex != len) {
                            output.setSpan(fcs[i], sIndex, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    }
                }
            }

            // Size markers are closed the same way, independently of the color ones.
            AbsoluteSizeSpan[] das = output.getSpans(0, len, AbsoluteSizeSpan.class);

            if (das.length > 0) {
                for (int i = das.length - 1; i >= 0; i--) {
                    int flag = output.getSpanFlags(das[i]);
                    if (flag == Spannable.SPAN_MARK_MARK) {
                        int sIndex = output.getSpanStart(das[i]);
                        output.removeSpan(das[i]);
                        if (sIndex != len) {
                            output.setSpan(das[i], sIndex, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    }
                }
            }
        }
    }
}
