package com.jaldalio.lite.host;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ShopServer;

/**
 * Base of the job tests: the app on Robolectric, a Phone to drive it, and the server stand-in on 127.0.0.1:8421
 * (where R.string.server_host points), started once for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static ShopServer server;
    protected Phone phone;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = ShopServer.start(8421);
        }
    }

    @Before
    public void newPhone() {
        phone = new Phone();
    }
}
