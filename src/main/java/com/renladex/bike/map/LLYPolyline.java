/*
 * Handle returned by LLYMap's dotted-line methods; the line can be hidden or removed.
 */
package com.renladex.bike.map;

public interface LLYPolyline {
    void remove();

    void setVisible(boolean visible);
}
