/*
 * Plain stand-in for Play Games' Games API: scores, achievements and sign-out need a connected
 * client and are only logged (sign-out also ends the connection); screen Intents are returned
 * even when not connected; an auth code (random UUID) is issued only to a connected client with a
 * server client id.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.UUID;

/**
 * Static API objects send calls through check, which throws IllegalStateException for an
 * unconnected client before anything is logged, and no call reaches a server.
 */
public final class Games {
    private static final String TAG = "PlayServices";

    public static final Api<GamesOptions> API = new Api<GamesOptions>();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final AchievementsApi Achievements = new AchievementsApi();

    public static final class GamesOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public Builder setRequireGooglePlus(boolean require) {
                return this;
            }

            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }

    public static final class GetServerAuthCodeResult {
        private final String code;

        GetServerAuthCodeResult(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public static final class LeaderboardsApi {
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            check(client);
            Log.i(TAG, "submitScore " + leaderboardId + " " + score);
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                    .putExtra("leaderboard_id", leaderboardId);
        }
    }

    public static final class AchievementsApi {
        public void unlock(GoogleApiClient client, String id) {
            check(client);
            Log.i(TAG, "unlock " + id);
        }

        public void setSteps(GoogleApiClient client, String id, int numSteps) {
            check(client);
            Log.i(TAG, "setSteps " + id + " " + numSteps);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }
    }

    public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(
            GoogleApiClient client, String serverClientId) {
        // Play Games gets this code from Google's server, but this stub makes up a random UUID, or
        // null when the client is unconnected or has no server client id.
        String code = client.isConnected() && serverClientId != null
                ? UUID.randomUUID().toString() : null;
        return new PendingResult<GetServerAuthCodeResult>(new GetServerAuthCodeResult(code));
    }

    public static void signOut(GoogleApiClient client) {
        check(client);
        Log.i(TAG, "signOut");
        client.account = null;
    }

    private static void check(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
