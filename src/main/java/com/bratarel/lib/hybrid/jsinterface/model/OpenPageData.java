/*
 * Holds the url and title of a page to open, plus three deprecated fields (token, footerBar,
 * header).
 */
package com.bratarel.lib.hybrid.jsinterface.model;

public class OpenPageData {
    public String url;
    public String title;

    @Deprecated
    public String token;

    @Deprecated
    public boolean footerBar;

    @Deprecated
    public boolean header;
}
