package im.twogo.godroid.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;

import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.activities.login.FacebookLoginActivity;
import im.twogo.gomatch.R;

/** The login screen's terms of service and privacy policy links open their pages in the app. */
@RunWith(DeviceTestRunner.class)
public class LoginLinksTest {

    @Test
    public void termsAndPrivacyOpenTheirPages() {
        Device.launch(GoMatchStartActivity.class);
        Device.idleUntil("the login screen", () -> Device.isTop(FacebookLoginActivity.class));
        Device.top().findViewById(R.id.facebookLogin_termsOfServiceView).performClick();
        Device.idleUntil("the terms", () -> Device.isTop(WebViewActivity.class));
        assertEquals("https://terms.datingapp.example", shadowOf(((WebViewActivity) Device.top()).webView).getLastLoadedUrl());

        Device.top().onBackPressed();
        Device.idleUntil("the login screen", () -> Device.isTop(FacebookLoginActivity.class));
        Device.top().findViewById(R.id.facebookLogin_privacyPolicyView).performClick();
        Device.idleUntil("the privacy policy", () -> Device.isTop(WebViewActivity.class));
        assertEquals("https://privacy.datingapp.example", shadowOf(((WebViewActivity) Device.top()).webView).getLastLoadedUrl());
    }
}
