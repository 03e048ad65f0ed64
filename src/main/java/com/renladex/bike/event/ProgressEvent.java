/*
 * Carries one float progress value set at construction; no range is enforced here.
 */
package com.renladex.bike.event;

public class ProgressEvent {
    public float progress;

    public ProgressEvent(float progress) {
        this.progress = progress;
    }
}
