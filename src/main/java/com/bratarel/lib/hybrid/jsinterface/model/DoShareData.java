/*
 * Four public share fields (url, title, desp, pic) with no behavior.
 */
package com.bratarel.lib.hybrid.jsinterface.model;

public class DoShareData {
    public String url;
    public String title;
    public String desp;
    public String pic;
}
