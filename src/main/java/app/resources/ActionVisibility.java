/*
 * Lists three visibility modes: always, adaptive and never.
 */
package app.resources;

public enum ActionVisibility {
    ALWAYS,
    ADAPTIVE,
    NEVER
}
