// Stand-in for Walle (com.meituan.android.walle.WalleChannelReader): reads the channel that a
// channel build writes into the installed APK's signing block. No APK installed on this host carries
// such a block, so the given default channel is the answer.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {

    private WalleChannelReader() {
    }

    public static String getChannel(Context context, String defaultChannel) {
        return defaultChannel;
    }
}
