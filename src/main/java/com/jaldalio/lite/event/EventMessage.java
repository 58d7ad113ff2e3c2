/*
 * Declares an empty message type with no fields or methods.
 */
package com.jaldalio.lite.event;

public class EventMessage {
}
