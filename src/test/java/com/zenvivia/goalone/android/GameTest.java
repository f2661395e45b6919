package com.zenvivia.goalone.android;

import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.easyndk.classes.AndroidNDKHelper;
import com.facebook.login.LoginManager;
import com.fyber.Fyber;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (Application from the manifest, ManagerGame from its launch
 * intent) and talks to it as the game's native side: script calls go in through
 * AndroidNDKHelper, replies are read where AndroidNDKHelper hands them to the game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<ManagerGame> controller;
    protected ManagerGame game;
    /** What reached Adjust's activity handler, as "method arguments". */
    protected final List<Object[]> adjust = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        // AsyncTasks run on the calling thread, so their results are in before idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the stand-ins' static state outlives a test
        LoginManager.getInstance().logOut();
        Fyber.started = null;
        // Adjust's default instance keeps its handler in a private field. A proxy replaces it, so
        // every call is recorded instead of reaching the SDK.
        Field handler = Adjust.getDefaultInstance().getClass().getDeclaredField("activityHandler");
        handler.setAccessible(true);
        handler.set(Adjust.getDefaultInstance(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {handler.getType()}, (proxy, method, args) -> {
                    // Only the first argument is kept, and a call without arguments records null.
                    adjust.add(new Object[] {method.getName(), args == null ? null : args[0]});
                    // Methods returning boolean get true; every other method gets null.
                    return method.getReturnType() == boolean.class ? true : null;
                }));
        controller = start(launchIntent());
        game = controller.get();
    }

    /**
     * The launcher intent from the manifest, as a tap on the home screen would send it.
     */
    protected Intent launchIntent() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    protected ActivityController<ManagerGame> start(Intent intent) {
        // setup() runs create, start and resume. idle() then runs the posted main-thread work, so
        // the replies are logged before anything asserts on them.
        ActivityController<ManagerGame> started = Robolectric.buildActivity(ManagerGame.class, intent).setup();
        idle();
        return started;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One script call from the game. */
    protected void call(String name, String params) {
        // The params are spliced in as raw text, so they must already be JSON, e.g. "{}".
        AndroidNDKHelper.ReceiveCppMessage("{\"calling_method_name\":\"" + name + "\",\"calling_method_params\":" + params + "}");
        idle();
    }

    /** The params of each message with this name sent to the game, oldest first. */
    protected List<JSONObject> sent(String name) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // Messages to the game are read back from this log tag. Each entry must be a JSON object,
        // and entries with other method names are skipped.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidNDKHelper")) {
            JSONObject message = new JSONObject(item.msg);
            if (name.equals(message.optString("calling_method_name"))) {
                found.add(message.getJSONObject("calling_method_params"));
            }
        }
        return found;
    }

    /** The one message with this name sent to the game. */
    protected JSONObject reply(String name) throws Exception {
        List<JSONObject> found = sent(name);
        // Sending none fails as well as sending several, and the message names the count.
        if (found.size() != 1) throw new AssertionError(name + " sent " + found.size() + " times");
        return found.get(0);
    }

    /** What was logged under a stand-in's tag, oldest first. */
    protected List<String> logs(String tag) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) found.add(item.msg);
        return found;
    }

    protected IntentForResult nextScreen() {
        // Each call takes one queued screen and returns null once the queue is empty, so a later
        // null means nothing new was opened.
        return shadowOf(game).getNextStartedActivityForResult();
    }

    /** The user leaves a screen that the app opened for result. */
    protected void answer(IntentForResult screen, int resultCode, Intent data) {
        // The result reaches the game's onActivityResult for that intent. idle() then lets any
        // replies go out.
        shadowOf(game).receiveResult(screen.intent, resultCode, data);
        idle();
    }
}
