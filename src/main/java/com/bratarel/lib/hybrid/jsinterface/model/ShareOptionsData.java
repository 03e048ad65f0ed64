/*
 * Public share-option flags and texts, with an enabled switch and no logic.
 */
package com.bratarel.lib.hybrid.jsinterface.model;

@SuppressWarnings("unused")
public class ShareOptionsData {
    public boolean enabled;
    public String title;
    public String url;
    public String description;
    public String iconUrl;
}
