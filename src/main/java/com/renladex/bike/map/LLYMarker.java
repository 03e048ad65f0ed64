/*
 * Handle to one marker on an LLYMap, used to move, restyle, drag, hide or remove it and to manage
 * its info window.
 */
package com.renladex.bike.map;

import android.graphics.Bitmap;

public interface LLYMarker {
    void setPosition(LLYLatLng latLng);

    LLYLatLng getPosition();

    /**
     * Attaches an arbitrary caller object, which getObject returns.
     */
    void setObject(Object object);

    Object getObject();

    void setIcon(Bitmap bitmap);

    void remove();

    void setRotateAngle(float rotateAngle);

    void showInfoWindow();

    void hideInfoWindow();

    boolean isInfoWindowShown();

    void setDraggable(boolean isDrag);

    void destroy();

    void setVisible(boolean isVisible);
}
