/*
 * The kinds of reported events.
 */
package app.support;

public enum EventType {
    UNKNOWN_EVENT,
    CODE_SCANNER_SCAN_API
}
