/*
 * Covers Google and Facebook sign-in and the calls that depend on it, each answered to the game
 * under the callback name it was given. Google sign-in depends on a com.google account in the
 * AccountManager shadow. Without one, the app opens the add-account screen with request code 1001
 * and answers the pending login when that screen returns. Facebook login opens a screen for
 * result, and the test answers it with an intent holding access_token, user_id, name, permissions
 * and expires as needed. Play Games scores and achievements go through only after Google is signed
 * in; Play Games screens report a needed reconnect as a logout.
 */
package com.zenvivia.goalone.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.easyndk.classes.AndroidNDKHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesActivityResultCodes;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends GameTest {
    /**
     * One publish payload serves both networks. Its callback "shared" is the name of the reply the
     * tests read.
     */
    private static final String SHARE = "{\"callback\":\"shared\",\"name\":\"Cup\",\"caption\":\"Won\",\"description\":\"We won\","
            + "\"picture\":\"https://example.com/cup.png\",\"link\":\"https://example.com/cup\"}";

    /**
     * With this account present, Google sign-in finishes without opening any screen.
     */
    private void addGoogleAccount() {
        shadowOf(AccountManager.get(game)).addAccount(new Account("ana@example.com", "com.google"));
    }

    /**
     * Logs in through the Facebook login screen, answered with token tok1, a user id and a name.
     * When permissions are given, that single permission becomes the whole granted list.
     */
    private void fbLogin(String permissions) {
        call("fb_openActiveSessionWithReadPermissions", "{\"callback\":\"fbLogin\"}");
        Intent token = new Intent().putExtra("access_token", "tok1").putExtra("user_id", "u1").putExtra("name", "Ana");
        if (permissions != null) token.putStringArrayListExtra("permissions", new ArrayList<>(List.of(permissions)));
        answer(nextScreen(), Activity.RESULT_OK, token);
    }

    @Test
    public void googleSignsInWithTheDevicesAccount() throws Exception {
        // With an account, login replies at once with an auth token, and me replies with the
        // account name and a token. friends returns an empty list. google_publish starts a Plus
        // share with the link as "url" and also replies with the name. After closing, me answers
        // "not connected", and the close callback is answered exactly once.
        addGoogleAccount();
        call("google_openActiveSessionWithReadPermissions", "{\"callback\":\"login\"}");
        assertTrue(reply("login").getString("authtoken").length() > 0);
        call("google_startForMe", "{\"callback\":\"me\"}");
        assertEquals("ana@example.com", reply("me").getString("name"));
        assertTrue(reply("me").has("authtoken"));
        call("google_friends", "{\"callback\":\"friends\"}");
        assertEquals(0, reply("friends").getJSONArray("list").length());
        call("google_publish", SHARE);
        Intent share = shadowOf(game).getNextStartedActivity();
        assertEquals("com.google.android.gms.plus.SHARE", share.getAction());
        assertEquals("https://example.com/cup", share.getStringExtra("url"));
        assertEquals("Cup", reply("shared").getString("name"));
        call("google_closeAndClearTokenInformation", "{\"callback\":\"out\"}");
        call("google_startForMe", "{\"callback\":\"me\"}");
        assertEquals("not connected", sent("me").get(1).getString("error"));
        assertEquals(1, sent("out").size());
    }

    @Test
    public void googleWithoutAnAccountAsksForOne() throws Exception {
        // Cancelling the add-account screen replies "cancelled". On the second try the account is
        // added before the screen returns RESULT_OK, so the same pending login completes with an
        // auth token.
        call("google_openActiveSessionWithReadPermissions", "{\"callback\":\"login\"}");
        IntentForResult screen = nextScreen();
        assertEquals(Settings.ACTION_ADD_ACCOUNT, screen.intent.getAction());
        assertEquals(1001, screen.requestCode);
        answer(screen, Activity.RESULT_CANCELED, null);
        assertEquals("cancelled", reply("login").getString("error"));
        call("google_openActiveSessionWithReadPermissions", "{\"callback\":\"login\"}");
        addGoogleAccount();
        answer(nextScreen(), Activity.RESULT_OK, null);
        assertTrue(sent("login").get(1).has("authtoken"));
    }

    @Test
    public void googleFailureWithoutResolutionAnswersAndLaterOnesStillResolve() throws Exception {
        // googleWrapper is private, so reflection reaches it in order to deliver a connection
        // failure by hand.
        Field field = ManagerGame.class.getDeclaredField("googleWrapper");
        field.setAccessible(true);
        AndroidNDKHelper.ReceiveCppMessage("{\"calling_method_name\":\"google_openActiveSessionWithReadPermissions\","
                + "\"calling_method_params\":{\"callback\":\"login\"}}");
        // Runs only one main-looper task, where call() would idle the whole queue, before the
        // failure is delivered.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // what Play services say when they are missing from the device: no resolution
        ((GoogleWrapperAndroid) field.get(game)).onConnectionFailed(new ConnectionResult(1, null));
        idle();
        // A failure with no resolution still answers the login with an error that names
        // errorCode=1. The add-account screen still opens afterwards.
        assertTrue(reply("login").getString("error").contains("errorCode=1"));
        assertEquals(Settings.ACTION_ADD_ACCOUNT, nextScreen().intent.getAction());
    }

    @Test
    public void googleCallsBeforeSignInAnswerNotConnected() throws Exception {
        // Before sign-in each call replies with its own error text: "not connected", "client not
        // connected", or "plus_client_not_connected" for both Play Games calls. Nothing reaches
        // the Play Games log.
        call("google_startForMe", "{\"callback\":\"me\"}");
        call("google_friends", "{\"callback\":\"friends\"}");
        call("submitPlayServiceLoaderboardScore", "{\"lid\":\"L1\",\"score\":\"1200\",\"callback\":\"score\"}");
        call("submitPlayServiceAchievement", "{\"aid\":\"A1\",\"type\":\"default\",\"callback\":\"ach\"}");
        assertEquals("not connected", reply("me").getString("error"));
        assertEquals("client not connected", reply("friends").getString("error"));
        assertEquals("plus_client_not_connected", reply("score").getString("error"));
        assertEquals("plus_client_not_connected", reply("ach").getString("error"));
        assertEquals(0, logs("PlayServices").size());
    }

    @Test
    public void playGamesTakesScoresAndAchievementsOnceSignedIn() throws Exception {
        // Once signed in, the score is submitted without any reply to its callback, and a default
        // achievement is unlocked. An incremental achievement sets steps as logged: 5 for the
        // first id and 10 for A2 at the same 10 percent. Percent 0 logs nothing, yet all four
        // achievement calls are answered.
        addGoogleAccount();
        call("google_openActiveSessionWithReadPermissions", "{\"callback\":\"login\"}");
        call("submitPlayServiceLoaderboardScore", "{\"lid\":\"L1\",\"score\":\"1200\",\"callback\":\"score\"}");
        call("submitPlayServiceAchievement", "{\"aid\":\"A1\",\"type\":\"default\",\"callback\":\"ach\"}");
        call("submitPlayServiceAchievement", "{\"aid\":\"CgkIqvysldkXEAIQCQ\",\"type\":\"incremental\",\"percent\":\"10\",\"callback\":\"ach\"}");
        call("submitPlayServiceAchievement", "{\"aid\":\"A2\",\"type\":\"incremental\",\"percent\":\"10\",\"callback\":\"ach\"}");
        call("submitPlayServiceAchievement", "{\"aid\":\"A3\",\"type\":\"incremental\",\"percent\":\"0\",\"callback\":\"ach\"}");
        assertEquals(List.of("submitScore L1 1200", "unlock A1", "setSteps CgkIqvysldkXEAIQCQ 5", "setSteps A2 10"), logs("PlayServices"));
        assertEquals(0, sent("score").size());
        assertEquals("A1", sent("ach").get(0).getString("aid"));
        assertEquals(4, sent("ach").size());
    }

    @Test
    public void playGamesScreensReportAReconnectAsLogout() throws Exception {
        // Both screens open for result with their request codes, and the leaderboard id travels as
        // an extra. Only RESULT_RECONNECT_REQUIRED sends receiveLogoutViaAndroidAchievements, from
        // either screen; the cancelled leaderboard sends none.
        call("showPlayServiceAchievements", "{}");
        IntentForResult achievements = nextScreen();
        assertEquals(GoogleWrapperAndroid.REQUEST_ACHIEVEMENTS, achievements.requestCode);
        call("showPlayServiceLeaderboard", "{\"lid\":\"L1\"}");
        IntentForResult leaderboard = nextScreen();
        assertEquals(GoogleWrapperAndroid.REQUEST_LEADERBOARD, leaderboard.requestCode);
        assertEquals("L1", leaderboard.intent.getStringExtra("leaderboard_id"));
        answer(achievements, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        answer(leaderboard, Activity.RESULT_CANCELED, null);
        assertEquals(1, sent("receiveLogoutViaAndroidAchievements").size());
        call("showPlayServiceLeaderboard", "{\"lid\":\"L1\"}");
        answer(nextScreen(), GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertEquals(2, sent("receiveLogoutViaAndroidAchievements").size());
    }

    @Test
    public void facebookLogsInAndAnswersForItsUser() throws Exception {
        // The login reply carries the token and echoes the callback. me answers with id, name and
        // token, and friends with an empty list. Logging in again with a valid token replies at
        // once without opening a screen. After closing, me answers "no valid token".
        fbLogin(null);
        JSONObject login = reply("fbLogin");
        assertEquals("tok1", login.getString("accesstoken"));
        assertEquals("fbLogin", login.getString("callback"));
        call("fb_startForMe", "{\"callback\":\"me\"}");
        assertEquals("u1", reply("me").getString("id"));
        assertEquals("Ana", reply("me").getString("name"));
        assertEquals("tok1", reply("me").getString("accesstoken"));
        call("fb_friends", "{\"callback\":\"friends\"}");
        assertEquals(0, reply("friends").getJSONArray("list").length());
        call("fb_openActiveSessionWithReadPermissions", "{\"callback\":\"fbLogin\"}");
        assertEquals("tok1", sent("fbLogin").get(1).getString("accesstoken"));
        assertNull(nextScreen());
        call("fb_closeAndClearTokenInformation", "{\"callback\":\"out\"}");
        call("fb_startForMe", "{\"callback\":\"me\"}");
        assertEquals(1, sent("out").size());
        assertEquals("no valid token", sent("me").get(1).getString("error"));
    }

    @Test
    public void facebookRefreshAnswersEachCallOrItsFailure() throws Exception {
        fbLogin(null);
        // The raw message is queued without idling, and call() then drains both login requests.
        // Each is answered with tok1, so "again" has two replies.
        AndroidNDKHelper.ReceiveCppMessage("{\"calling_method_name\":\"fb_openActiveSessionWithReadPermissions\","
                + "\"calling_method_params\":{\"callback\":\"again\"}}");
        call("fb_openActiveSessionWithReadPermissions", "{\"callback\":\"again\"}");
        assertEquals("tok1", sent("again").get(1).getString("accesstoken"));
        call("fb_closeAndClearTokenInformation", "{\"callback\":\"out\"}");
        call("fb_openActiveSessionWithReadPermissions", "{\"callback\":\"old\"}");
        // This token expires at 1L. The next login answers with the FacebookException "access
        // token expired" instead of reusing the token.
        answer(nextScreen(), Activity.RESULT_OK, new Intent().putExtra("access_token", "tok0").putExtra("expires", 1L));
        call("fb_openActiveSessionWithReadPermissions", "{\"callback\":\"old\"}");
        assertEquals("com.facebook.FacebookException: access token expired", sent("old").get(1).getString("error"));
        assertEquals(2, sent("again").size());
    }

    @Test
    public void facebookLoginCancelledOrWithoutPermissions() throws Exception {
        // The login screen asks for public_profile and user_friends, and cancelling it replies
        // "cancelled". Granted only email, me fails with "public_profile not granted", while
        // friends still returns an empty list and no new login screen opens.
        call("fb_openActiveSessionWithReadPermissions", "{\"callback\":\"fbLogin\"}");
        IntentForResult screen = nextScreen();
        assertEquals(List.of("public_profile", "user_friends"), screen.intent.getStringArrayListExtra("permissions"));
        answer(screen, Activity.RESULT_CANCELED, null);
        assertEquals("cancelled", reply("fbLogin").getString("error"));
        fbLogin("email");
        call("fb_startForMe", "{\"callback\":\"me\"}");
        call("fb_friends", "{\"callback\":\"friends\"}");
        assertEquals("public_profile not granted", reply("me").getString("error"));
        assertEquals(0, reply("friends").getJSONArray("list").length());
        assertNull(nextScreen());
    }

    @Test
    public void facebookFriendsAndPublishLogInFirst() throws Exception {
        // friends without a session opens the login screen first and replies once it returns.
        // Publish asks for email alone, then opens the Facebook share with link, name as title,
        // description and picture, and answers "shared" once.
        call("fb_friends", "{\"callback\":\"friends\"}");
        answer(nextScreen(), Activity.RESULT_OK, new Intent().putExtra("access_token", "tok1"));
        assertEquals(0, reply("friends").getJSONArray("list").length());
        call("fb_publish", SHARE);
        IntentForResult login = nextScreen();
        assertEquals(List.of("email"), login.intent.getStringArrayListExtra("permissions"));
        answer(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok2"));
        Intent share = nextScreen().intent;
        assertEquals("com.facebook.SHARE", share.getAction());
        assertEquals("https://example.com/cup", share.getStringExtra("link"));
        assertEquals("Cup", share.getStringExtra("title"));
        assertEquals("We won", share.getStringExtra("description"));
        assertEquals("https://example.com/cup.png", share.getStringExtra("picture"));
        assertEquals(1, sent("shared").size());
    }

    @Test
    public void facebookPublishEndsWhenEmailIsDeclined() throws Exception {
        // When login grants only public_profile, publish stops. No share screen opens, and
        // "shared" gets the "email permission declined" error.
        call("fb_publish", SHARE);
        answer(nextScreen(), Activity.RESULT_OK, new Intent().putExtra("access_token", "tok1")
                .putStringArrayListExtra("permissions", new ArrayList<>(List.of("public_profile"))));
        assertNull(nextScreen());
        assertEquals("com.facebook.FacebookException: email permission declined", reply("shared").getString("error"));
    }
}
