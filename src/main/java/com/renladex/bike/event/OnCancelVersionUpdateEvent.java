/*
 * Holds no fields, so its type is the only information it carries.
 */
package com.renladex.bike.event;

public class OnCancelVersionUpdateEvent {
}
