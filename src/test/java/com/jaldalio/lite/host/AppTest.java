package com.jaldalio.lite.host;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;

import com.android.AppCc;
import com.jaldalio.lite.App;
import com.jaldalio.lite.t.SplashT;
import com.jaldalio.lite.t.util.greendao.GreenDaoUtils;
import com.jaldalio.lite.t.user.LoginAndRegContainerT;
import com.jaldalio.lite.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ChatServer;
import stubserver.ShopServer;

/**
 * Base of the job tests: the app on Robolectric, a Phone to drive it, and the server stand-in on 127.0.0.1:8421
 * (where R.string.server_host points), started once for the whole run and back to its seed data for each test
 * class; the seed user who signs in on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String ACCOUNT = "ama@example.com";

    protected static ShopServer server;
    /** The system property (shared by all sandboxes) holding how to stop the servers that hold the ports now. */
    private static final String STOP_SERVERS = "jaldalio.test.stopServers";
    protected Phone phone;

    /** A failed test prints the screen it ends on, with the toasts of its last step. */
    @Rule
    public TestWatcher lastScreen = new TestWatcher() {
        @Override
        protected void failed(Throwable e, Description d) {
            System.out.println(d.getMethodName() + " ends on " + phone.current() + ":\n" + phone.dump());
        }
    };

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            // A test class of another graphics mode runs in a sandbox of its own, with its own copy of this class whose
            // servers hold the ports: those stop first (and start again when a class of that sandbox comes next).
            Object others = System.getProperties().get(STOP_SERVERS);
            if (others instanceof Runnable) {
                ((Runnable) others).run();
            }
            ShopServer shop = ShopServer.start(8421);
            // The chat server (socket.io) where R.string.chat_server_host points, keeping its messages with the shop server.
            ChatServer chat = ChatServer.start(8422, shop);
            server = shop;
            System.getProperties().put(STOP_SERVERS, (Runnable) () -> {
                chat.stop();
                shop.stop();
                server = null;
            });
        } else {
            server.reset();
        }
    }

    @Before
    public void newPhone() {
        phone = new Phone();
    }

    /**
     * The process ends: the app's database closes before Robolectric deletes the test's data folder, so no connection
     * of an earlier test is left open on a deleted file for the native SQLite to close later in the run.
     */
    @After
    public void closeDatabase() {
        GreenDaoUtils.getmDaoSession().getDatabase().close();
    }

    /**
     * A returning user (country chosen, intro seen, the base data kept from the last session) taps the launcher icon;
     * the splash leads to the main screen.
     */
    protected void startApp() {
        AppCc.setSp("SP_SELECT_COUNTRY", "6");
        AppCc.setSp("SP_JALDALIO_INTRO_SHOWED", true);
        App.getInstance().tryFetchBaseData();
        phone.settle();
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), SplashT.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        phone.waitMs(2500);
        assertEquals(MainActivity.class, phone.current().getClass());
    }

    /** Types the seed user's account and password into the login screen now showing and submits. */
    protected void logIn() {
        assertEquals(LoginAndRegContainerT.class, phone.current().getClass());
        logIn(ACCOUNT, "secret123");
    }

    /** Types an account and its password into the login form now showing and submits. */
    protected void logIn(String account, String password) {
        phone.type("et_account", account);
        phone.type("et_password", password);
        phone.click("login_submit_btn");
    }

    /** On the cart tab: ticks every item (once the cart has loaded) and checks them out. */
    protected void checkOutCart() {
        phone.waitMs(300);
        if (!((CheckBox) phone.find("all_chekbox")).isChecked()) {
            phone.click("all_chekbox");
        }
        phone.click("product_checkout_btn");
    }
}
