/*
 * Carries web view display options (URL, title bar, isPtrEnabled, menu icon, default title)
 * between components as a Parcelable, under INTENT_KEY. Instances come only from the newInstance
 * overloads or from CREATOR. Each shorter overload fills the omitted arguments and delegates to
 * the five-argument version.
 */
package com.renladex.bike.webplugin;

import android.os.Parcel;
import android.os.Parcelable;

public class WebViewIntentExtras implements Parcelable {
  public static final String INTENT_KEY = "web_view_intent_extras";

  public String url;
  public boolean showTitleBar;
  public boolean isPtrEnabled;
  public boolean showMenuIcon;
  public String defaultTitle;

  /**
   * Defaults: title bar shown, isPtrEnabled false, no default title, menu icon hidden.
   */
  public static WebViewIntentExtras newInstance(String url) {
    return newInstance(url, true, false, null, false);
  }

  public static WebViewIntentExtras newInstance(String url, boolean showTitleBar) {
    return newInstance(url, showTitleBar, false, null, false);
  }

  public static WebViewIntentExtras newInstance(String url, boolean showTitleBar, boolean isPtrEnabled) {
    return newInstance(url, showTitleBar, isPtrEnabled, null, false);
  }

  public static WebViewIntentExtras newInstance(String url, boolean showTitleBar, boolean isPtrEnabled, String defaultTitle) {
    return newInstance(url, showTitleBar, isPtrEnabled, defaultTitle, false);
  }

  public static WebViewIntentExtras newInstance(String url, boolean showTitleBar, boolean isPtrEnabled, String defaultTitle, boolean showMenuIcon) {
    WebViewIntentExtras extras = new WebViewIntentExtras();
    extras.url = url;
    extras.showTitleBar = showTitleBar;
    extras.isPtrEnabled = isPtrEnabled;
    extras.defaultTitle = defaultTitle;
    extras.showMenuIcon = showMenuIcon;
    return extras;
  }

  /**
   * Private, so callers must use newInstance; CREATOR uses the separate Parcel constructor.
   */
  private WebViewIntentExtras() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes url, showTitleBar, isPtrEnabled, defaultTitle, showMenuIcon; the Parcel constructor
    // reads in exactly this order, so reordering one side alone shifts every later field. Each
    // boolean travels as one byte, 1 or 0.
    dest.writeString(this.url);
    dest.writeByte(this.showTitleBar ? (byte) 1 : (byte) 0);
    dest.writeByte(this.isPtrEnabled ? (byte) 1 : (byte) 0);
    dest.writeString(this.defaultTitle);
    dest.writeByte(this.showMenuIcon ? (byte) 1 : (byte) 0);
  }

  protected WebViewIntentExtras(Parcel in) {
    this.url = in.readString();
    // Any nonzero byte reads back as true.
    this.showTitleBar = in.readByte() != 0;
    this.isPtrEnabled = in.readByte() != 0;
    this.defaultTitle = in.readString();
    this.showMenuIcon = in.readByte() != 0;
  }

  public static final Parcelable.Creator<WebViewIntentExtras> CREATOR = new Parcelable.Creator<WebViewIntentExtras>() {
    @Override
    public WebViewIntentExtras createFromParcel(Parcel source) {
      return new WebViewIntentExtras(source);
    }

    @Override
    public WebViewIntentExtras[] newArray(int size) {
      return new WebViewIntentExtras[size];
    }
  };
}
