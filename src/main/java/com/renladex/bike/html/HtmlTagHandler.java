/*
 * Turns an HTML string into styled text. fromHtml sets up a TagSoup parser with an HTML schema and
 * hands it to a converter, which receives SAX callbacks as the parser walks the markup. Text is
 * appended to one SpannableStringBuilder, and each opening tag leaves a zero-length mark at its
 * current end. The matching end tag swaps the latest mark of its kind for a real span over the
 * text written since. Block tags add line breaks, images come from the ImageGetter, any other tag
 * goes to the TagHandler, and after parsing the leftover marks and trailing line breaks are
 * removed.
 */
package com.renladex.bike.html;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import com.bratarel.loginlib.util.DebugLog;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;

import java.io.StringReader;

/**
 * HTML to styled text, like android.text.Html.fromHtml, except that a tag it does not know goes to
 * the TagHandler together with the tag's attributes.
 */
public class HtmlTagHandler {

    /**
     * Receives every tag that is not standard HTML text markup, at its start and at its end.
     * Attributes are empty at the end tag.
     */
    public interface TagHandler {
        /**
         * opening is true at the start tag. output is the text built so far, so a handler can set
         * its own spans or marks on it at output.length().
         */
        void handleTag(boolean opening, String tag, Editable output, Attributes attributes);
    }

    /**
     * One schema is shared by all conversions, while each fromHtml call makes its own Parser.
     */
    private static final HTMLSchema HTML_SCHEMA = new HTMLSchema();

    /**
     * source may hold html and body tags; images go through imageGetter, which may be null.
     */
    public static Spanned fromHtml(String source, Html.ImageGetter imageGetter, TagHandler tagHandler) {
        Parser parser = new Parser();
        try {
            parser.setProperty(Parser.schemaProperty, HTML_SCHEMA);
        } catch (org.xml.sax.SAXException e) {
            // The parser always knows the schema property.
            throw new RuntimeException(e);
        }
        HtmlToSpannedConverter converter = new HtmlToSpannedConverter(source, imageGetter, tagHandler, parser);
        return converter.convert();
    }

    /**
     * Builds the result in builder while acting as the parser's ContentHandler, and one instance
     * serves the one source string it was given.
     */
    public static class HtmlToSpannedConverter implements ContentHandler {
        /**
         * Scale factors for h1 to h6, indexed by heading level minus one: h1 is 1.5 times the text
         * size and h6 is unchanged.
         */
        private static final float[] HEADING_SIZES = {1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f};

        private final String source;
        /**
         * The parser given by fromHtml, on which convert registers this converter as content
         * handler before parsing.
         */
        private final Parser reader;
        /**
         * All text and spans collect here, and this same object is the Spanned that convert
         * returns.
         */
        private final SpannableStringBuilder builder;
        private final Html.ImageGetter imageGetter;
        private final TagHandler tagHandler;

        public HtmlToSpannedConverter(String source, Html.ImageGetter imageGetter, TagHandler tagHandler, Parser parser) {
            this.source = source;
            this.imageGetter = imageGetter;
            this.tagHandler = tagHandler;
            this.reader = parser;
            this.builder = new SpannableStringBuilder();
        }

        public Spanned convert() {
            // Must come before parse, or the SAX events would not reach handleStartTag,
            // handleEndTag and characters.
            reader.setContentHandler(this);
            try {
                reader.parse(new InputSource(new StringReader(source)));
            } catch (Exception e) {
                // The input is a string, so no I/O error can happen, and TagSoup repairs any markup.
                throw new RuntimeException(e);
            }

            // Marks left open by a tag that never closed are dropped.
            Object[] marks = builder.getSpans(0, builder.length(), Mark.class);
            // A mark still present here has no end tag to turn it into a span, so it leaves no
            // styling, and removing it keeps the mark objects out of the returned text.
            for (Object mark : marks) {
                builder.removeSpan(mark);
            }
            // Trailing line breaks from closing blocks are dropped.
            int len = builder.length();
            // Example: "Title\n\n" trims to "Title", and text made only of line breaks trims to
            // empty.
            while (len > 0 && builder.charAt(len - 1) == '\n') {
                len--;
            }
            if (len < builder.length()) {
                builder.delete(len, builder.length());
            }
            return builder;
        }

        /**
         * The most recently started span of this kind, or null.
         */
        public static Object getLast(Spanned text, Class kind) {
            // Taking the last element is what lets nested tags of one kind, as in
            // <b>a<b>b</b>c</b>, close the inner mark first.
            Object[] objs = text.getSpans(0, text.length(), kind);
            if (objs.length == 0) {
                return null;
            }
            return objs[objs.length - 1];
        }

        private void handleStartTag(String tag, Attributes attributes) {
            // Tag names are compared ignoring case, so <B> acts like <b>. These four tags make no
            // span, but their contents are still processed.
            if (tag.equalsIgnoreCase("html") || tag.equalsIgnoreCase("body") || tag.equalsIgnoreCase("head")
                    || tag.equalsIgnoreCase("span")) {
                // No markup of their own.
            } else if (tag.equalsIgnoreCase("br")) {
                // The line break is written at the end tag; TagSoup reports both for <br>.
            } else if (tag.equalsIgnoreCase("p") || tag.equalsIgnoreCase("div") || tag.equalsIgnoreCase("li")) {
                // Paragraphs, divs and list items get a line break before and after (the second at
                // the end tag). They never get a blank line of their own, since startBlock adds
                // nothing after an existing break.
                startBlock();
            } else if (tag.equalsIgnoreCase("b") || tag.equalsIgnoreCase("strong")) {
                start(new Bold());
            } else if (tag.equalsIgnoreCase("i") || tag.equalsIgnoreCase("em") || tag.equalsIgnoreCase("cite")
                    || tag.equalsIgnoreCase("dfn")) {
                start(new Italic());
            } else if (tag.equalsIgnoreCase("u")) {
                start(new Underline());
            } else if (tag.equalsIgnoreCase("s") || tag.equalsIgnoreCase("strike") || tag.equalsIgnoreCase("del")) {
                start(new Strike());
            } else if (tag.equalsIgnoreCase("big")) {
                start(new Big());
            } else if (tag.equalsIgnoreCase("small")) {
                start(new Small());
            } else if (tag.equalsIgnoreCase("sup")) {
                start(new Super());
            } else if (tag.equalsIgnoreCase("sub")) {
                start(new Sub());
            } else if (tag.equalsIgnoreCase("tt")) {
                start(new Monospace());
            } else if (tag.equalsIgnoreCase("font")) {
                // Attributes are looked up with an empty namespace. Either value may be null, and
                // endFont checks each before use.
                start(new Font(attributes.getValue("", "color"), attributes.getValue("", "face")));
            } else if (tag.equalsIgnoreCase("a")) {
                // A null href is kept here, and the link span is then skipped at </a>.
                start(new Href(attributes.getValue("", "href")));
            } else if (tag.length() == 2 && Character.toLowerCase(tag.charAt(0)) == 'h'
                    && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
                // Reached for h1 to h6 in either case, while "hr" or "h7" fail the test above and
                // go on to the later branches. The block break comes first so the heading starts
                // on a fresh line. "H3" gives level 2, which endHeader maps to HEADING_SIZES[2] =
                // 1.3.
                startBlock();
                start(new Header(tag.charAt(1) - '1'));
            } else if (tag.equalsIgnoreCase("img")) {
                startImg(attributes);
            } else if (tagHandler != null) {
                // Any other tag, hr or ul for example, reaches the handler only when one was
                // given. With none, the tag is ignored but its text is still appended by
                // characters.
                tagHandler.handleTag(true, tag, builder, attributes);
            }
        }

        private void handleEndTag(String tag) {
            if (tag.equalsIgnoreCase("html") || tag.equalsIgnoreCase("body") || tag.equalsIgnoreCase("head")
                    || tag.equalsIgnoreCase("span") || tag.equalsIgnoreCase("img")) {
                // Nothing to close.
            } else if (tag.equalsIgnoreCase("br")) {
                // Each br adds exactly one break, even right after another, so two in a row leave
                // a blank line.
                builder.append('\n');
            } else if (tag.equalsIgnoreCase("p") || tag.equalsIgnoreCase("div") || tag.equalsIgnoreCase("li")) {
                // The closing side of a block adds a break after the content unless one is already
                // there.
                startBlock();
            } else if (tag.equalsIgnoreCase("b") || tag.equalsIgnoreCase("strong")) {
                end(Bold.class, new StyleSpan(Typeface.BOLD));
            } else if (tag.equalsIgnoreCase("i") || tag.equalsIgnoreCase("em") || tag.equalsIgnoreCase("cite")
                    || tag.equalsIgnoreCase("dfn")) {
                end(Italic.class, new StyleSpan(Typeface.ITALIC));
            } else if (tag.equalsIgnoreCase("u")) {
                end(Underline.class, new UnderlineSpan());
            } else if (tag.equalsIgnoreCase("s") || tag.equalsIgnoreCase("strike") || tag.equalsIgnoreCase("del")) {
                end(Strike.class, new StrikethroughSpan());
            } else if (tag.equalsIgnoreCase("big")) {
                // Size factors are relative to the surrounding text: 1.25 for big and 0.8 for
                // small.
                end(Big.class, new RelativeSizeSpan(1.25f));
            } else if (tag.equalsIgnoreCase("small")) {
                end(Small.class, new RelativeSizeSpan(0.8f));
            } else if (tag.equalsIgnoreCase("sup")) {
                end(Super.class, new SuperscriptSpan());
            } else if (tag.equalsIgnoreCase("sub")) {
                end(Sub.class, new SubscriptSpan());
            } else if (tag.equalsIgnoreCase("tt")) {
                end(Monospace.class, new TypefaceSpan("monospace"));
            } else if (tag.equalsIgnoreCase("font")) {
                endFont();
            } else if (tag.equalsIgnoreCase("a")) {
                endHref();
            } else if (tag.length() == 2 && Character.toLowerCase(tag.charAt(0)) == 'h'
                    && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
                // The heading span is closed before the break is appended, so the trailing line
                // break is not enlarged or bold.
                endHeader();
                startBlock();
            } else if (tagHandler != null) {
                // End tags carry no attributes in SAX, so the handler gets a shared empty set
                // rather than null.
                tagHandler.handleTag(false, tag, builder, EMPTY_ATTRIBUTES);
            }
        }

        /**
         * A block starts and ends on its own line.
         */
        private void startBlock() {
            int len = builder.length();
            // Example: builder "abc" becomes "abc\n", while "abc\n" or an empty builder is left as
            // it is.
            if (len > 0 && builder.charAt(len - 1) != '\n') {
                builder.append('\n');
            }
        }

        private void start(Object mark) {
            int len = builder.length();
            // A zero-length SPAN_MARK_MARK span stays at this offset while text is appended after
            // it, so getSpanStart later gives where the tag opened.
            builder.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
        }

        /**
         * Replaces the latest mark of this kind by span over the text written since; an empty
         * stretch gets no span.
         */
        private Object end(Class kind, Object span) {
            // An end tag with no open mark of its kind returns null and changes nothing.
            Object mark = getLast(builder, kind);
            if (mark == null) {
                return null;
            }
            int where = builder.getSpanStart(mark);
            int len = builder.length();
            builder.removeSpan(mark);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later out of the finished span.
            // Example: a mark at 4 with length 9 gives a span over offsets 4 to 9.
            if (where != len && span != null) {
                builder.setSpan(span, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The mark is returned for callers that want it, and handleEndTag ignores it.
            return mark;
        }

        private void endFont() {
            Object mark = getLast(builder, Font.class);
            if (mark == null) {
                return;
            }
            Font font = (Font) mark;
            int where = builder.getSpanStart(mark);
            int len = builder.length();
            builder.removeSpan(mark);
            // An empty font element gets neither a colour span nor a face span.
            if (where == len) {
                return;
            }
            if (!TextUtils.isEmpty(font.color)) {
                try {
                    // The OR forces full opacity, so "#80ff0000" parses to 0x80ff0000 and becomes
                    // 0xffff0000, and a font colour is never translucent.
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor(font.color) | 0xff000000), where, len,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IllegalArgumentException e) {
                    // An unparseable colour is logged and skipped, and the face span below is
                    // still set.
                    DebugLog.w("unknown colour " + font.color);
                }
            }
            if (!TextUtils.isEmpty(font.face)) {
                // face goes to TypefaceSpan as a family name, as in face="monospace".
                builder.setSpan(new TypefaceSpan(font.face), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        private void endHref() {
            Object mark = getLast(builder, Href.class);
            if (mark == null) {
                return;
            }
            Href href = (Href) mark;
            int where = builder.getSpanStart(mark);
            int len = builder.length();
            builder.removeSpan(mark);
            // A link needs both text and an href, so an a tag without href leaves its text plain.
            if (where != len && href.url != null) {
                builder.setSpan(new URLSpan(href.url), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        private void endHeader() {
            Object mark = getLast(builder, Header.class);
            if (mark == null) {
                return;
            }
            Header header = (Header) mark;
            int where = builder.getSpanStart(mark);
            int len = builder.length();
            builder.removeSpan(mark);
            if (where != len) {
                // level is 0 to 5 from the tag test in handleStartTag, so it always indexes inside
                // HEADING_SIZES.
                builder.setSpan(new RelativeSizeSpan(HEADING_SIZES[header.level]), where, len,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Headings are bold as well as scaled.
                builder.setSpan(new StyleSpan(Typeface.BOLD), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * An image shows only when the ImageGetter gives a drawable for its src.
         */
        private void startImg(Attributes attributes) {
            String src = attributes.getValue("", "src");
            // The ImageGetter decides what src means. With no getter or a null drawable, the img
            // adds nothing to the text.
            Drawable d = imageGetter == null ? null : imageGetter.getDrawable(src);
            if (d == null) {
                return;
            }
            int len = builder.length();
            // A single character is appended for the ImageSpan to cover. The span draws d in its
            // place and keeps src as its source.
            builder.append("\uFFFC");
            builder.setSpan(new ImageSpan(d, src), len, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * These SAX callbacks with empty bodies ignore their events, so only element starts,
         * element ends and character data build output.
         */
        @Override
        public void setDocumentLocator(Locator locator) {
        }

        @Override
        public void startDocument() {
        }

        @Override
        public void endDocument() {
        }

        @Override
        public void startPrefixMapping(String prefix, String uri) {
        }

        @Override
        public void endPrefixMapping(String prefix) {
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // The handlers key on localName, and uri and qName are not used.
            handleStartTag(localName, attributes);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            handleEndTag(localName);
        }

        /**
         * Runs of white space, line breaks included, become one space; a space right after a line
         * break or another space is dropped, as a browser does.
         */
        @Override
        public void characters(char[] ch, int start, int length) {
            // The chunk's text is collected first, so a space can be checked against what this
            // chunk has already produced.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                char c = ch[i + start];
                if (c == ' ' || c == '\n' || c == '\t' || c == '\r') {
                    char pred;
                    int len = sb.length();
                    if (len == 0) {
                        len = builder.length();
                        // For the first character of a chunk, the previous one comes from builder,
                        // and an empty builder counts as a line break. Leading white space in the
                        // document and white space after a block break therefore vanish. Example:
                        // builder "Hi" and chunk " \n there" append " there".
                        pred = len == 0 ? '\n' : builder.charAt(len - 1);
                    } else {
                        pred = sb.charAt(len - 1);
                    }
                    if (pred != ' ' && pred != '\n') {
                        sb.append(' ');
                    }
                } else {
                    sb.append(c);
                }
            }
            builder.append(sb);
        }

        @Override
        public void ignorableWhitespace(char[] ch, int start, int length) {
        }

        @Override
        public void processingInstruction(String target, String data) {
        }

        @Override
        public void skippedEntity(String name) {
        }

        /**
         * A shared, never-filled attribute set, handed to the TagHandler for every end tag.
         */
        private static final Attributes EMPTY_ATTRIBUTES = new org.xml.sax.helpers.AttributesImpl();

        /**
         * These Mark subclasses exist only as span kinds that getLast and end look up by class,
         * and they carry no data.
         */
        private static class Bold extends Mark {
        }

        private static class Italic extends Mark {
        }

        private static class Underline extends Mark {
        }

        private static class Strike extends Mark {
        }

        private static class Big extends Mark {
        }

        private static class Small extends Mark {
        }

        private static class Super extends Mark {
        }

        private static class Sub extends Mark {
        }

        private static class Monospace extends Mark {
        }

        /**
         * Where a tag opened, until its end tag turns it into a span.
         */
        private static class Mark {
        }

        /**
         * Carries the raw color and face attribute strings from the start tag to endFont.
         */
        private static class Font extends Mark {
            final String color;
            final String face;

            Font(String color, String face) {
                this.color = color;
                this.face = face;
            }
        }

        /**
         * url is the raw href value and may be null.
         */
        private static class Href extends Mark {
            final String url;

            Href(String url) {
                this.url = url;
            }
        }

        private static class Header extends Mark {
            /**
             * The heading number minus one: 0 for h1 up to 5 for h6.
             */
            final int level;

            Header(int level) {
                this.level = level;
            }
        }
    }
}
