/*
 * Permission name strings for cloud-to-device and push messages, scoped under the app's package.
 */
package com.renladex.bike;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.renladex.bike.uk.esp.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE = "com.renladex.bike.uk.esp.permission.JPUSH_MESSAGE";
  }
}
