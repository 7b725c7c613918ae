/*
 * Marker event with no fields, posted on the default EventBus by RNPageModule.userLogout.
 */
package com.velvitra.oa.event;

public class EventLogout {
}
