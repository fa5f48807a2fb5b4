/*
 * How urgently a transport's events go out.
 */
package model;

public enum Priority {
    DEFAULT
}
