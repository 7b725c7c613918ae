/*
 * Marker event with no fields; RNPageModule.closeNowPage posts it on the default EventBus.
 */
package com.velvitra.oa.event;

public class EventClosePage {
}
