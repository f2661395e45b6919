/*
 * Checks which deep link ManagerGame picks and when it sends openDeepLink to the game. The tests
 * build launch intents in which the data URI, the "notification" extra and the "al_applink_data"
 * bundle can each carry a "deeplink". They then read the openDeepLink and receiveSettings messages
 * that GameTest collects from the AndroidNDKHelper log. One test opens OneSignal notifications
 * instead, to cover a link that is held back until the settings load.
 */
package com.zenvivia.goalone.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class DeeplinkTest extends GameTest {

    /**
     * Every link source here is a bundle with this single "deeplink" key, nested where a source
     * needs it.
     */
    private static Bundle link(String deeplink) {
        Bundle bundle = new Bundle();
        bundle.putString("deeplink", deeplink);
        return bundle;
    }

    @Test
    public void theFirstSourceInOrderGivesTheLink() throws Exception {
        Bundle applinkData = link("data");
        applinkData.putBundle("extras", link("extras"));
        // The same intent starts four times, and each start removes the source that won before.
        // With all sources present, the al_applink_data JSON in the URI wins ("url"). Next comes
        // the notification extra ("push"), then the applink bundle's nested extras ("extras"), and
        // last the applink bundle's own deeplink ("data").
        Intent intent = launchIntent()
                .setData(Uri.parse("goalone://open?al_applink_data=" + Uri.encode("{\"deeplink\":\"url\"}")))
                .putExtra("notification", link("push"))
                .putExtra("al_applink_data", applinkData);
        start(intent);
        start(intent.setData(null));
        intent.removeExtra("notification");
        start(intent);
        applinkData.remove("extras");
        start(intent.putExtra("al_applink_data", applinkData));
        List<String> links = new ArrayList<>();
        for (JSONObject sent : sent("openDeepLink")) links.add(sent.getString("deeplink"));
        assertEquals(List.of("url", "push", "extras", "data"), links);
    }

    @Test
    public void aNewLinkWhileInTheBackgroundGoesOutOnRestart() throws Exception {
        // The second link arrives through newIntent while the activity is stopped. It is expected
        // to go out only after restart and resume, following the first link.
        ActivityController<ManagerGame> linked = start(launchIntent().putExtra("notification", link("cup")));
        linked.pause().stop();
        linked.newIntent(launchIntent().putExtra("notification", link("league")));
        linked.restart().resume();
        List<String> links = new ArrayList<>();
        for (JSONObject sent : sent("openDeepLink")) links.add(sent.getString("deeplink"));
        assertEquals(List.of("cup", "league"), links);
    }

    @Test
    public void aStoredLinkGoesOutOnceWithTheSettingsOrOnResumeAfterThem() throws Exception {
        // A link opened with false is not sent on resume. It rides in the next receiveSettings
        // reply and is not sent again on later resumes. A link opened with true goes out once as
        // openDeepLink even across two resumes, and the settings that follow no longer carry a
        // deeplink.
        OneSignal.handleNotificationOpened("News", new JSONObject("{\"deeplink\":\"cup\"}"), false);
        controller.pause().resume();
        assertEquals(0, sent("openDeepLink").size());
        call("loadSettings", "{}");
        assertEquals("cup", reply("receiveSettings").getString("deeplink"));
        controller.pause().resume();
        assertEquals(0, sent("openDeepLink").size());
        OneSignal.handleNotificationOpened("News", new JSONObject("{\"deeplink\":\"league\"}"), true);
        controller.pause().resume();
        controller.pause().resume();
        assertEquals("league", reply("openDeepLink").getString("deeplink"));
        call("loadSettings", "{}");
        assertFalse(sent("receiveSettings").get(1).has("deeplink"));
    }
}
