package com.jaldalio.lite;

import java.util.Timer;
import java.util.TimerTask;

import io.socket.client.Ack;

/**
 * A socket.io Ack that is also called with the single argument "No Ack" when the server has not
 * acknowledged within the timeout (ms). Whoever receives a real acknowledgement must call
 * cancelTimer(), or the timeout call follows too.
 */
public abstract class AckWithTimeOut implements Ack {

    private Timer timer;

    public AckWithTimeOut(long timeout) {
        if (timeout <= 0) {
            return;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancelTimer();
                call("No Ack");
            }
        }, timeout);
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
