package com.solsatra.android2d.iap.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Closes the connection of a request that runs for too long. HTTP cancels it when the request ends.
 */
public class RequestTimer extends Timer {

    public RequestTimer() {
        super(true);
    }

    public void start(long delay, final HTTP http) {
        schedule(new TimerTask() {
            public void run() {
                http.closeConnection();
            }
        }, delay);
    }
}
