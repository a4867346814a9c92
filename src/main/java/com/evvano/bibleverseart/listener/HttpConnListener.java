/*
 * Receives a network call's JSON result or exception, tagged by connection ID.
 */
package com.evvano.bibleverseart.listener;

public  interface HttpConnListener {
    public void onRemoteCallComplete(String jsonFromNet, int connID);
    public void onException(Exception exception, int connID);
}
