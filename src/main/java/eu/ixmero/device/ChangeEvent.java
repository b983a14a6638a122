/*
 * Event kinds passed to addListener to choose when a device listener is called.
 */
package eu.ixmero.device;

public enum ChangeEvent {

    ALWAYS,

    CHANGE,

    SAME_STATE,

    META,

}
