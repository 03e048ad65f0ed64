/*
 * Wraps an error message string supplied when the event is constructed.
 */
package com.renladex.bike.event;

public class DownloadApkFailedEvent {
    public String error;

    public DownloadApkFailedEvent(String error) {
        this.error = error;
    }
}
