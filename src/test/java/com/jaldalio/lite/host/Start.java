package com.jaldalio.lite.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubserver.ChatServer;
import stubserver.ShopServer;

/** The start: runs the server stand-in on 127.0.0.1:8421, then plays a steps file on the app (StartRun). */
public class Start {

    public static void main(String[] args) {
        System.setProperty("steps", args.length > 0 ? args[0] : "src/test/steps/tour.txt");
        ShopServer server = ShopServer.start(8421);
        // The chat server beside it, where R.string.chat_server_host points.
        ChatServer chat = ChatServer.start(8422, server);
        Result result = JUnitCore.runClasses(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        chat.stop();
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
