package com.jaldalio.lite.t.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.dialog.DialogCaptcha;

import org.junit.Test;

/** I11: no screen shows the captcha yet, so the test opens it as a limited call's caller would, with getCaptcha's reply. */
public class CaptchaTest extends AppTest {

    @Test
    public void wrongCodeLoadsANewCaptchaAndTheRightOnePasses() {
        startApp();
        HttpResult captcha = HttpService.getCaptcha("sendLoginVerifyCode");
        DialogCaptcha dialog = new DialogCaptcha(phone.current(), AppUtil.toJsonObject((String) captcha.payload), "sendLoginVerifyCode", null);
        dialog.show();
        phone.settle();
        assertTrue(phone.dump().contains("Enter the code in the picture\nChange it"));

        String first = server.captchaAnswer();
        phone.type("input_code_et", "x" + first);
        phone.click("confirm_btn");
        assertTrue(phone.dump().contains("toast: Wrong code"));

        phone.type("input_code_et", server.captchaAnswer());
        phone.click("confirm_btn");
        assertTrue(phone.toasts().contains("toast: Verified"));
        assertFalse(dialog.isShowing());
    }
}
