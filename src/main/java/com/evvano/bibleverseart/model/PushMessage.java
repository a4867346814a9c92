/*
 * Holds one push message; username defaults to empty, status_read to zero.
 */
package com.evvano.bibleverseart.model;

public class PushMessage{
    public int message_id;
    public String username = "";
    public String message;
    public long timestamp;
    public String alert;
    public int status_read = 0;
}
