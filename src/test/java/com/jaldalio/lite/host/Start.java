package com.jaldalio.lite.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;


import stubserver.ShopServer;

/** The start: runs the server stand-in on 127.0.0.1:8421, then plays a steps file on the app (StartRun). */
public class Start {

    public static void main(String[] args) {
        System.setProperty("steps", args.length > 0 ? args[0] : "src/test/steps/tour.txt");
        ShopServer server = ShopServer.start(8421);
        // The verification codes the server sent (the SMS a user reads), for the steps' "code" word: a JDK type, as
        // the steps run in Robolectric's sandbox, which loads its own copy of the server's classes.
        Result result = JUnitCore.runClasses(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
