package com.jaldalio.lite.t.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/**
 * The appeal for a taken account (only the register tab's unused activeAccount reply opens it, so it is opened
 * directly): it is stored and the success screen shows the server's words.
 */
public class AppealTest extends AppTest {

    @Test
    public void appealIsStoredAndConfirmed() {
        startApp();
        phone.launch(new Intent(phone.current(), SubmitComplainT.class));
        phone.click("submit_complain_btn");
        assertTrue(phone.dump().contains(phone.current().getString(R.string.submit_complain_phone_or_email)));
        phone.back();

        phone.type("reg_username_et", ACCOUNT);
        phone.type("email_et", "ama.help@example.com");
        phone.click("submit_complain_btn");
        assertEquals(ComplainSuccessT.class, phone.current().getClass());
        assertTrue(phone.dump().contains("Your appeal was sent\nWe will reply to ama.help@example.com within 3 working days."));
        List<Map<String, Object>> appeals = server.feedbacks("appeal");
        assertEquals(ACCOUNT, appeals.get(appeals.size() - 1).get("account"));
    }
}
