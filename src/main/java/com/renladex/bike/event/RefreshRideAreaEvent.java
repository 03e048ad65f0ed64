/*
 * Carries one flag, fixed by the constructor, telling whether all areas should be shown.
 */
package com.renladex.bike.event;

public class RefreshRideAreaEvent {

    public boolean showAllArea;

    public RefreshRideAreaEvent(boolean showAllArea){
        this.showAllArea = showAllArea;
    }
}
