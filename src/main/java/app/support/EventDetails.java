/*
 * The details of a reported event, filled by TaskRunner.
 */
package app.support;

public final class EventDetails {
    public String appName;
    public String appVersion;
    public FixedList languages;
    public Boolean enabled;
    public String identifier;
    public String optionLabel;
    public String source;
    public int category;
    public String extras;
}
