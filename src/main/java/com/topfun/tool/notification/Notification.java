/*
 * Holds the id that schedule assigned, so the game can later pass it to cancel.
 */
package com.topfun.tool.notification;

/** A scheduled local notification; its id is the one cancel takes. */
public class Notification {

    private final int id;

    public Notification(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
