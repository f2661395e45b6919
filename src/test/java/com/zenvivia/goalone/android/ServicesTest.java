/*
 * Checks how ManagerGame passes script calls on to Helpshift, OneSignal, Swrve, Adjust, Facebook
 * and Fyber. Results are read from lines logged under each service's tag, from the Adjust calls
 * captured by GameTest's proxy, from activities started for result, and from messages sent to the
 * game. Several tests depend on call order: Swrve takes nothing until swrveInit has a user id, and
 * Fyber plays nothing until fyberInit.
 */
package com.zenvivia.goalone.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.adjust.sdk.AdjustEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ServicesTest extends GameTest {

    /** The tokens of the events tracked by Adjust. */
    private List<String> adjustEvents() throws Exception {
        // AdjustEvent keeps its token in a private field, so it is read by reflection. Only
        // captured trackEvent calls are kept; their first argument is the event.
        Field token = AdjustEvent.class.getDeclaredField("eventToken");
        token.setAccessible(true);
        List<String> tokens = new ArrayList<>();
        for (Object[] call : adjust) if (call[0].equals("trackEvent")) tokens.add((String) token.get(call[1]));
        return tokens;
    }

    @Test
    public void showHelpshiftOpensTheLayerAskedFor() {
        // Each layer opens its own Helpshift screen. FAQ opens the FAQS action. faqSection passes
        // its id as sectionPublishId. A conversation carries both userid and teamid. An inbox
        // layer and a conversation without a teamid start nothing, so no screen is pending after
        // them.
        call("showHelpshift", "{\"layer\":\"FAQ\"}");
        assertEquals("com.helpshift.FAQS", nextScreen().intent.getAction());
        call("showHelpshift", "{\"layer\":\"faqSection\",\"faqSectionID\":\"12\"}");
        assertEquals("12", nextScreen().intent.getStringExtra("sectionPublishId"));
        call("showHelpshift", "{\"layer\":\"conversation\",\"userid\":\"42\",\"teamid\":\"7\"}");
        Intent conversation = nextScreen().intent;
        assertEquals("com.helpshift.CONVERSATION", conversation.getAction());
        assertEquals("42", conversation.getStringExtra("userid"));
        assertEquals("7", conversation.getStringExtra("teamid"));
        call("showHelpshift", "{\"layer\":\"inbox\"}");
        call("showHelpshift", "{\"layer\":\"conversation\",\"userid\":\"42\"}");
        assertNull(nextScreen());
    }

    @Test
    public void requestPushNoteDeviceRepliesThisInstallsUserAndTellsHelpshift() throws Exception {
        // Both calls return the same non-empty push user id, and the given callback is echoed
        // back. Helpshift is told the device token, which is null here.
        call("requestPushNoteDevice", "{\"callback\":\"x\"}");
        call("requestPushNoteDevice", "{}");
        String userId = sent("pushNoteDeviceAvailable").get(0).getString("pushProviderUserID");
        assertTrue(userId.length() > 0);
        assertEquals(userId, sent("pushNoteDeviceAvailable").get(1).getString("pushProviderUserID"));
        assertEquals("x", sent("pushNoteDeviceAvailable").get(0).getString("callback"));
        assertTrue(logs("Helpshift").contains("registerDeviceToken null"));
    }

    @Test
    public void logStartTellsHelpshiftOneSignalAndSwrveTheUser() throws Exception {
        // The user JSON is left open so each call can append fields. Before swrveInit, logStart
        // writes nothing under Swrve. Both full calls set the Helpshift user to 42. The OneSignal
        // tags add envUserid, built as env, "_" and userid: "prod" and "42" give "prod_42". The
        // call with only a userid sends no tags, since OneSignal stays at three lines. Swrve's
        // third line is the user update after its two startup lines.
        String user = "{\"userid\":\"42\",\"username\":\"ana\",\"teamid\":\"7\",\"teamname\":\"Lions\",\"env\":\"prod\"";
        call("logStart", user + "}");
        assertEquals(0, logs("Swrve").size());
        call("swrveInit", "{\"swrveUserID\":\"s42\"}");
        call("logStart", user + ",\"fbid\":\"f1\"}");
        call("logStart", "{\"userid\":\"43\"}");
        assertEquals(List.of("setUserIdentifier 42", "setUserIdentifier 42"), logs("Helpshift").subList(1, 3));
        assertEquals("sendTags {\"userid\":\"42\",\"fbid\":\"f1\",\"env\":\"prod\",\"envUserid\":\"prod_42\"}", logs("OneSignal").get(2));
        String update = logs("Swrve").get(2);
        assertTrue(update, update.startsWith("userUpdate {") && update.contains("envUserid=prod_42") && update.contains("team.name=Lions"));
        assertEquals(3, logs("OneSignal").size());
    }

    @Test
    public void logEventReachesSwrveAdjustAndFacebookInOrder() throws Exception {
        // purchase_completed with price and currency becomes Swrve iapPlay and Facebook
        // logPurchase. tutorial_complete maps to tutorial.end or tutorial.skipped by its flag, and
        // Facebook gets the flag appended to the event name. character_complete reaches Facebook
        // but not Swrve. A purchase without a price reaches neither, so the totals stop at 5 and
        // 7. Three of the five events reach Adjust, in this token order.
        call("swrveInit", "{\"swrveUserID\":\"s42\"}");
        call("logEvent", "{\"eventName\":\"purchase_completed\",\"pars\":{\"product\":\"coins\",\"price\":\"1.99\",\"currency\":\"EUR\"}}");
        call("logEvent", "{\"eventName\":\"tutorial_complete\",\"pars\":{\"skipped\":\"0\"}}");
        call("logEvent", "{\"eventName\":\"tutorial_complete\",\"pars\":{\"skipped\":\"1\"}}");
        call("logEvent", "{\"eventName\":\"character_complete\",\"pars\":{}}");
        call("logEvent", "{\"eventName\":\"purchase_completed\",\"pars\":{\"product\":\"coins\"}}");
        assertEquals(List.of("iapPlay coins 1.99 EUR", "event tutorial.end", "event tutorial.skipped"), logs("Swrve").subList(2, 5));
        assertEquals(5, logs("Swrve").size());
        assertEquals(List.of("abc001", "abc002", "abc003"), adjustEvents());
        assertEquals(List.of("logPurchase 1.99 EUR", "logEvent tutorial_complete_skipped_0",
                "logEvent tutorial_complete_skipped_1", "logEvent character_complete"), logs("Facebook").subList(3, 7));
        assertEquals(7, logs("Facebook").size());
    }

    @Test
    public void logErrorAndLogEventTimedOnlyLog() {
        // These two calls only write to the activity's log tag. The empty AndroidNDKHelper log
        // shows nothing is sent to the game.
        call("logError", "{\"id\":\"e1\",\"desc\":\"lost\"}");
        call("logEventTimed", "{\"eventName\":\"match\",\"pars\":{},\"end\":\"1\"}");
        List<String> logged = logs("ManagerGameJavaActivity");
        assertTrue(logged.contains("logError id = e1, desc = lost"));
        assertTrue(logged.contains("logEvent logEventTimed = match"));
        assertEquals(0, logs("AndroidNDKHelper").size());
    }

    @Test
    public void swrveStartsOnceWithTheManifestsAppAndTakesItsEvents() throws Exception {
        // swrveInit without swrveUserID does nothing. The first call with an id creates the
        // instance and logs 1000 as the app id. A later call with another id changes nothing.
        // Events then map as follows: tutorial_start to tutorial.start, tutorial_step with step 3
        // to tutorial.3, swrveOnly to its swrveEventName with the remaining pars as payload, and
        // swrveAddStringProperty to a user update. A pause reaches Swrve as onPause.
        call("swrveInit", "{}");
        assertEquals(0, logs("Swrve").size());
        call("swrveInit", "{\"swrveUserID\":\"s42\"}");
        call("swrveInit", "{\"swrveUserID\":\"s43\"}");
        assertEquals(List.of("createInstance 1000", "onCreate"), logs("Swrve"));
        call("logEvent", "{\"eventName\":\"tutorial_start\",\"pars\":{}}");
        call("logEvent", "{\"eventName\":\"tutorial_step\",\"pars\":{\"step\":\"3\"}}");
        call("logEvent", "{\"eventName\":\"swrveOnly\",\"pars\":{\"swrveEventName\":\"shop.open\",\"tab\":\"gold\"}}");
        call("logEvent", "{\"eventName\":\"swrveAddStringProperty\",\"pars\":{\"swrvePropertyName\":\"club\",\"swrvePropertyValue\":\"Lions\"}}");
        controller.pause();
        assertEquals(List.of("event tutorial.start", "event tutorial.3", "event shop.open {tab=gold}",
                "userUpdate {club=Lions}", "onPause"), logs("Swrve").subList(2, 7));
        // A notification payload delivered through newIntent is sent as openDeepLink with its
        // link.
        Bundle payload = new Bundle();
        payload.putString("deeplink", "shop");
        controller.newIntent(new Intent().putExtra("notification", payload));
        assertEquals("shop", reply("openDeepLink").getString("deeplink"));
    }

    @Test
    public void fyberVideosComeAfterInitAndReportHowTheyEnded() throws Exception {
        // Before fyberInit, a video request replies false and play opens no screen. After init the
        // request replies true. Each play starts a video for result with
        // REQUEST_SPONSORPAY_ENGAGEMENT and the reward id as pub0. The engagement status sets the
        // videoStatusChanged code: CLOSE_FINISHED gives 3, CLOSE_ABORTED 4, ERROR 2 and an unknown
        // status 0.
        call("fyberRequestVideo", "{\"rewardID\":\"5\"}");
        call("fyberPlayVideo", "{}");
        assertNull(nextScreen());
        call("fyberInit", "{\"fyberUserID\":\"f42\"}");
        call("fyberRequestVideo", "{\"rewardID\":\"5\"}");
        assertEquals("false", sent("receiveAvaibleVideos").get(0).getString("videosAvailable"));
        assertEquals("true", sent("receiveAvaibleVideos").get(1).getString("videosAvailable"));
        String[] statuses = {"CLOSE_FINISHED", "CLOSE_ABORTED", "ERROR", "OTHER"};
        for (String status : statuses) {
            call("fyberPlayVideo", "{}");
            IntentForResult video = nextScreen();
            assertEquals(ManagerGame.REQUEST_SPONSORPAY_ENGAGEMENT, video.requestCode);
            assertEquals("5", video.intent.getStringExtra("pub0"));
            answer(video, Activity.RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", status));
        }
        int[] codes = {3, 4, 2, 0};
        for (int i = 0; i < codes.length; i++) assertEquals(codes[i], sent("videoStatusChanged").get(i).getInt("status"));
        // The offer wall opens for result with its own request code and a user id extra.
        call("fyberOpenOfferwalls", "{}");
        IntentForResult wall = nextScreen();
        assertEquals("com.fyber.OFFER_WALL", wall.intent.getAction());
        assertEquals(ManagerGame.REQUEST_FYBER_OFFERWALL, wall.requestCode);
        assertNotNull(wall.intent.getStringExtra("userId"));
    }
}
