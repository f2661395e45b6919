package com.zenvivia.goalone.android;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, then plays the game's native side: each line of the file that
 * the system property "calls" names is one script call, handed to AndroidNDKHelper. Prints each
 * message sent back to the game and each screen the app opened. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // AsyncTask work then runs at once on the thread that starts it, so the idle() below also
        // runs whatever it posts back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<ManagerGame> game = Robolectric.buildActivity(ManagerGame.class, launch).setup();
        System.out.println("started " + app.getClass().getName() + ", " + game.get().getClass().getName());
        for (String call : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (call.trim().isEmpty()) continue;
            System.out.println("\ncall: " + call);
            AndroidNDKHelper.ReceiveCppMessage(call);
            // ReceiveCppMessage only posts the call, so idling runs it, and anything it posts to
            // the main looper, before the log is read.
            shadowOf(Looper.getMainLooper()).idle();
            // Info lines are messages SendMessageWithParameters handed to the game; other levels
            // are the bridge's own errors.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidNDKHelper")) {
                System.out.println((item.type == Log.INFO ? "to the game: " : "bridge: ") + item.msg);
            }
            // Each started screen is taken off the queue, so it prints once.
            for (Intent screen; (screen = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("screen opened: " + screen + " " + screen.getExtras());
            }
            // Clearing the log makes each call print only its own lines.
            ShadowLog.clear();
        }
        game.pause().stop().destroy();
        System.out.println("\nclosed");
    }
}
