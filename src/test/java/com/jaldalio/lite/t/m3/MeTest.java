package com.jaldalio.lite.t.m3;

import android.widget.TextView;

import com.jaldalio.lite.host.AppTest;

import org.junit.After;

/** Base of the Me tab's screen tests: the seed user logs in from the Me tab, which then shows in front. */
public abstract class MeTest extends AppTest {

    @After
    public void seedUserAgain() {
        server.restoreUser(ACCOUNT);
    }

    protected void meLoggedIn() {
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click("m3_header_login_reg");
        logIn();
        phone.click("tab_jaldalio_layout");
    }

    protected String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }
}
