/*
 * Marker event with no fields; its type alone carries the meaning.
 */
package com.velvitra.oa.event;

public class EventNextUpdate {
}
