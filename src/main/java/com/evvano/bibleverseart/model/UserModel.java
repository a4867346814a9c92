/*
 * Holds a user's id, name, email and device id; strings default to empty.
 */
package com.evvano.bibleverseart.model;

public class UserModel {
    public int user_id;
    public String full_name = "";
    public String email = "";
    public String device_id = "";
}
