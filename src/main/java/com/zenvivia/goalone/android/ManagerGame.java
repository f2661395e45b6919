/*
 * Hosts the Cocos2d-x game as an Android activity and connects the native game to Android services
 * for push, analytics, support screens, ads, Google Play Games and social login. Once onCreate
 * registers the activity with AndroidNDKHelper, the public methods that take one JSONObject handle
 * requests from the game. Replies go back through callCocosMethod, which posts each message to the
 * GL thread. Shared state ties the calls together: a pending deeplink is kept on the Application
 * singleton, _swrveStarted gates every Swrve call, and _spBrandEngageActivity holds the last
 * rewarded-video intent. Order matters: loadSettings must run before onResume can replay a
 * deeplink, swrveInit before any Swrve event is sent, and fyberRequestVideo before fyberPlayVideo
 * has anything to show.
 */
package com.zenvivia.goalone.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import bolts.AppLinks;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.easyndk.classes.AndroidNDKHelper;
import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.utils.FyberLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.helpshift.Helpshift;
import com.onesignal.OneSignal;
import com.dralatec.cocos2dx.store.StoreControllerBridge;
import com.dralatec.store.DralatecApp;
import com.swrve.sdk.SwrveSDK;
import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.config.SwrveStack;
import com.swrve.sdk.gcm.ISwrvePushNotificationListener;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RequestCallback so that the rewarded-video request in fyberRequestVideo reports its
 * outcome to onAdAvailable, onAdNotAvailable or onRequestError on this activity.
 */
public class ManagerGame extends AppActivity implements RequestCallback {

	private static final String TAG = "ManagerGameJavaActivity";
	/**
	 * Set to true only at the end of loadSettings. Until then, onResume leaves any stored deeplink
	 * for loadSettings to deliver.
	 */
	private boolean _didLoadSettings = false;
	/**
	 * Set to true at the start of swrveInit and reset to false if creating or starting the SDK
	 * fails. Every lifecycle forward and Swrve logging call checks it first.
	 */
	private boolean _swrveStarted = false;
	/**
	 * Holds the intent from the last successful rewarded-video request, or null after a no-fill or
	 * error. fyberPlayVideo launches it only when it is non-null.
	 */
	private Intent _spBrandEngageActivity;
	/**
	 * Request code for the rewarded-video activity. onActivityResult turns its result into a
	 * videoStatusChanged message.
	 */
	public static final int REQUEST_SPONSORPAY_ENGAGEMENT = 1234;
	/**
	 * Request code used when the offer wall activity is launched from fyberOpenOfferwalls.
	 */
	public static final int REQUEST_FYBER_OFFERWALL = 1235;
	/**
	 * Set once by the first swrveInit call that gets past its user ID lookup, and passed into the
	 * Swrve config.
	 */
	private String userID = null;
	static {
		// Loads the native game library when the class is initialised, before any instance exists
		// or any native call is made.
		System.loadLibrary("cocos2dcpp");
	}

	private FBWrapperAndroid fbWrapper;
	private GoogleWrapperAndroid googleWrapper;

	/**
	 * The wrappers are built here, before onCreate, so every later lifecycle method can forward to
	 * them without a null check.
	 */
	public ManagerGame() {
		super();
		Log.v(TAG, "ManagerGame()");
		this.fbWrapper = new FBWrapperAndroid(this);
		this.googleWrapper = new GoogleWrapperAndroid(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		trustEveryone();
		
		Log.v(TAG, "onCreate() PackageName " + getApplicationContext().getPackageName());
		super.onCreate(savedInstanceState);

		// The three Helpshift values come from manifest meta-data. A missing key arrives here as
		// null, because getManifestInfoData returns null instead of throwing.
		Helpshift.install(Application.sharedInstance(), getManifestInfoData("helpshift_apikey"), getManifestInfoData("helpshift_domain"), getManifestInfoData("helpshift_appid"));

		// From this point the native side can call this activity's JSONObject methods.
		AndroidNDKHelper.SetNDKReceiver(this);

		googleWrapper.onCreate(savedInstanceState);
		this.fbWrapper.onCreate();

        // handle adAdjust deeplinking
        try{
        	// getData is null when the app is launched from the launcher. Any exception is caught
        	// so that deeplink handling below still runs.
        	Intent intent = getIntent();
            Uri data = intent.getData(); 
            Adjust.appWillOpenUrl(data);
        }catch(Exception e){
        	e.printStackTrace();
        }
        
		try{
			// Wrapped on its own so that a malformed link cannot stop onCreate.
			handleDeeplink();
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Looks for a deeplink in four places in a fixed order: the al_applink_data JSON in the app
	 * link target URL, the "notification" bundle of a push, the app link extras, and the app link
	 * data. Each later source is read only while deeplink is still null, so the first hit wins. A
	 * found link is sent to the game at once and also stored for replay. It runs from onCreate and
	 * from onRestart.
	 */
	private void handleDeeplink() throws Exception{
		 // handle deeplink with facebook applinks
        String deeplink = null;
        
        Uri targetUrl = AppLinks.getTargetUrl(getIntent());
        if (targetUrl != null) {
        	String linkData = targetUrl.getQueryParameter("al_applink_data");
            if ( linkData != null ){
            	// Malformed JSON throws here and leaves the method. The caller catches it, so the
            	// push and app link sources are not checked either.
            	JSONObject jsonObject = new JSONObject(linkData);
            	if (jsonObject.has("deeplink")) {
            		deeplink = jsonObject.getString("deeplink");
            	}
        	}
        }
        
       // handle deeplink with push note
        
        Bundle extras = getIntent().getExtras();
        if ( extras != null && deeplink == null ){
        	// An extra named "notification" that is not a Bundle throws ClassCastException, which
        	// the caller catches.
        	Bundle noteBundle = (Bundle) extras.get( "notification" );

			if ( noteBundle != null ){
				deeplink = noteBundle.getString( "deeplink" );
			}
        }
        // handle deeplink with applinks.
        Bundle applinkExtras = AppLinks.getAppLinkExtras(getIntent());
        if (applinkExtras != null && deeplink == null  && applinkExtras.containsKey("deeplink")) {
        	deeplink = applinkExtras.getString("deeplink");
        }
        
        Bundle applinkData = AppLinks.getAppLinkData(getIntent());
        if (applinkData != null && deeplink == null) {
            Log.v(TAG,"handle deeplink with applinkData");
            if ( applinkData.containsKey("deeplink") )
            	deeplink = applinkData.getString("deeplink");
        }
        
        if ( deeplink != null ){
        	JSONObject data2Send = new JSONObject();
        	data2Send.put("deeplink", deeplink);
        	// callCocosMethod only queues the message for the GL thread. The stored copy below is
        	// what loadSettings or onResume hands over later.
        	this.callCocosMethod("openDeepLink", data2Send);
        	Application.sharedInstance().executeDeeplinkAfterStart = deeplink;
        }
        
        Log.v(TAG, "handleDeeplink: " + deeplink );
	}
	
	/**
	 * Returns true only for ConnectionResult.SUCCESS. Any other status, such as missing, disabled
	 * or out-of-date services, gives false, which loadSettings reports as playservice "0".
	 */
	private boolean checkPlayServices() {
		// Check that Google Play services is available
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this.getContext());
		return resultCode == ConnectionResult.SUCCESS;
	}

	/**
	 * Returns null in three cases: the key is absent, the app has no meta-data bundle (the
	 * NullPointerException is caught), or the package lookup fails. Bundle.getString also returns
	 * null when the meta-data value was parsed as a number rather than a string.
	 */
	private String getManifestInfoData(String key){
		
		String returnValue = null;
		try {
			ApplicationInfo app = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			returnValue = bundle.getString(key);
			Log.v(TAG, "getManifestInfoData " + key );
		} catch (PackageManager.NameNotFoundException ex) {
			Log.e(TAG, "Failed to load meta-data, NameNotFound: " + ex.getMessage());
		} catch (NullPointerException npx) {
			Log.e(TAG, "Failed to load meta-data, NullPointer: " + npx.getMessage());
		}
		return returnValue;
		
	}
	
	/**
	 * "layer" selects the screen. The three values are distinct, so at most one branch runs, and
	 * an unknown layer does nothing. A missing key for the chosen branch throws JSONException,
	 * which is caught, so no screen opens.
	 */
	public void showHelpshift(JSONObject prms){
		try {
			String layer2show = prms.getString("layer");
			if ( layer2show.equalsIgnoreCase("faqSection") ){
				String faqSectionID = prms.getString("faqSectionID");
				Helpshift.showFAQSection(this, faqSectionID);
			}
			
			if ( layer2show.equalsIgnoreCase("conversation") ){
				String userid = prms.getString("userid");
				String teamid = prms.getString("teamid");
				
				// userid and teamid are passed as metadata on the support conversation.
				HashMap<String, String> passMap = new HashMap<String,String>(); 
				passMap.put("userid", userid);
				passMap.put("teamid", teamid);
				
				Helpshift.showConversation(this, passMap );
			}
			
			if ( layer2show.equalsIgnoreCase("faq") ){
				Helpshift.showFAQs(this);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void unsubscribePushNoteDeviceForAllChannels(JSONObject prms){
	}
	
	public void unsubscribePushNoteDeviceForChannel(JSONObject prms){
		try {
			String channelName = prms.getString("channelName");
			Log.v(TAG, "unregisterPushNoteDeviceForChannel channelName " + channelName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void subscribePushNoteDeviceForChannel(JSONObject prms){
		try {
			String channelName = prms.getString("channelName");
			Log.v(TAG, "registerPushNoteDeviceForChannel channelName " + channelName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For each signing certificate, logs the Base64 of its "SHA" digest, which the standard
	 * provider maps to SHA-1. Base64.DEFAULT adds a trailing newline to each logged value.
	 */
	private void printHashcode() {
		PackageInfo info;
		try {
			info = this.getPackageManager().getPackageInfo(this.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md;
				md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.v("ManagerGame KeyHash:", keyHash);
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
	}
	public void simulateMemoryWarning(JSONObject prms){
	}
	
	/**
	 * OneSignal delivers the IDs later, through the handler. The handler adds two keys to the
	 * caller's own prms object, sends that same object to the game and registers the registration
	 * ID with Helpshift.
	 */
	public void requestPushNoteDevice(final JSONObject prms) {
		try {
            Log.v(TAG, "requestPushNoteDevice: " + prms);
            final ManagerGame game = this;
            OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {

				@Override
				public void idsAvailable(String userId, String registrationId) {
					try {
						prms.put("pushProviderUserID", userId);
						prms.put("device", registrationId);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					callCocosMethod("pushNoteDeviceAvailable", prms);
					Helpshift.registerDeviceToken(game, registrationId);
				}
			});

        } catch (Exception e) {
            e.printStackTrace();
        }

    } 
	
    /**
     * If no installed app can handle the parsed URI, startActivity throws
     * ActivityNotFoundException, which is caught and only printed.
     */
    public void openUrl(JSONObject prms){
        Log.v(TAG, "openUrl " + prms);
        try {
            String url = prms.getString("url");
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // swrve lifecycle
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the current intent, so onRestart's handleDeeplink reads the new link.
        setIntent(intent);
        // Swrve is only told about the intent once swrveInit has started it.
        if (_swrveStarted) {
            SwrveSDK.onNewIntent(intent);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (_swrveStarted) {
            SwrveSDK.onLowMemory();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_swrveStarted) {
            SwrveSDK.onDestroy(this);
        }

        // The Facebook wrapper is notified whether or not Swrve started.
        this.fbWrapper.onDestroy();
    }

	@Override
    protected void onRestart() {
    	Log.v(TAG, "onRestart");
    	super.onRestart();
    	
    	try{
    		handleDeeplink();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
	
    @Override
    protected void onPause() {
    	Log.v(TAG, "onPause");
        super.onPause();

        if (_swrveStarted) {
            SwrveSDK.onPause();
        }
        // The Facebook wrapper is paused regardless of the Swrve state.
        this.fbWrapper.onPause();
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		Log.v(TAG, "onStart");
		// The Google wrapper gets start and stop here, and resume and pause are not forwarded to
		// it, so its work follows the visible lifetime.
		this.googleWrapper.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.v(TAG, "onStop");
		this.googleWrapper.onStop();
	}

    /**
     * Replays a stored deeplink only after loadSettings has run. On a cold start _didLoadSettings
     * is still false, so the link waits for loadSettings to carry it. On a later return, onRestart
     * runs before onResume, so handleDeeplink has already sent the link and stored it again, and
     * this block sends it once more and clears it.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (_swrveStarted) {
            SwrveSDK.onResume(this);
        }
        this.fbWrapper.onResume();

		Log.v(TAG, "onResume");
		if ( Application.sharedInstance().executeDeeplinkAfterStart != null && _didLoadSettings == true ){
			JSONObject pars = new JSONObject();
			try {
				pars.put("deeplink", Application.sharedInstance().executeDeeplinkAfterStart);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			this.callCocosMethod("openDeepLink", pars);
			Application.sharedInstance().executeDeeplinkAfterStart = null;
		}
    }

    public void onGotoHelpshiftNotificationTheme(JSONObject prms){
    }

    /**
     * Time in milliseconds of the last back press that was passed on to the game. It starts at 0,
     * so the first press is always passed on.
     */
    private long backPressedTime = 0;
	@Override
	public void onBackPressed(){
		Log.v(TAG, "onBackPressed");
		long t = System.currentTimeMillis();
		if (t - backPressedTime > 500) { // ignore repeated presses within 500 ms
			backPressedTime = t;
			this.callCocosMethod("goBackAndroid", new JSONObject());
		}
	}
 
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	    Log.v(TAG, "onConfigurationChanged:" );
		JSONObject pars = new JSONObject();
		try {
			pars.put("width", "" + metrics.widthPixels );
			pars.put("height", "" + metrics.heightPixels );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.callCocosMethod("orientationChangedAndroid", pars);    	
	}
	
	/**
	 * The keys are read in the order title, msg, yes, no. A missing key stops the reading there,
	 * so it and every key after it stay as empty strings. The positive button closes the activity
	 * and ends the process, while the negative button has no listener and only dismisses the
	 * dialog.
	 */
	public void alertCannotGoBack(JSONObject prms){
		String title="";
		String msg="";
		String yes="";
		String no="";
		
		try {
			title = prms.getString("title");
			msg = prms.getString("msg");
			yes = prms.getString("yes");
			no = prms.getString("no");
		} catch (JSONException e) {
			e.printStackTrace();
		};
		
		 new AlertDialog.Builder(this)
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setTitle(title )
		    .setMessage(msg)
		    .setPositiveButton(yes, new DialogInterface.OnClickListener() {

		        public void onClick(DialogInterface dialog, int which) {
		        	finish();
		    		android.os.Process.killProcess(android.os.Process.myPid());
		        }

		    })
		    .setNegativeButton(no, null)
		    .show();
	}
	public void onExitApp(JSONObject prms){		
		 // killProcess ends the process right after finish() is requested, so teardown work that
		 // finish would schedule is not expected to run.
		 finish();
		 android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		// The EGL arguments are red, green, blue, alpha, depth and stencil bits: an RGB565 surface
		// with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		MGGLSurfaceView glSurfaceView = new MGGLSurfaceView(this, this);
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		
		// The Dralatec store bridge must have the GL view and the application context before the
		// game uses the store.
		StoreControllerBridge.setGLView(glSurfaceView);
		DralatecApp.setExternalContext(getApplicationContext());
        return glSurfaceView;
	}
	
	/**
	 * Returns false and leaves dict untouched when exception is null. Otherwise it writes a fixed
	 * code and the exception message into dict and returns true.
	 */
	public boolean errorDictByException(Exception exception,JSONObject dict){
		if (exception==null){
			return false;
		}
		try {
			dict.put("code", 123456);
			dict.put("description", exception.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return true;
	}
	/**
	 * Reads the map that saveDataInKeychain wrote to kcdata.ser in the app's private files
	 * directory and sends it as a flat JSON object. The game gets receiveKeychainData on every
	 * path: with the stored entries, or with an empty object when the file is missing or any read,
	 * deserialisation or cast step fails.
	 */
	public void requestKeychainData(JSONObject prms){
		try {
			File file = new File(this.getFilesDir()+"/kcdata.ser");
			
			if ( file.exists() ){
				Map<String,String> readObject;
				// try-with-resources closes both streams even when reading throws.
				try (FileInputStream fis = new FileInputStream(file);
						ObjectInputStream ois = new ObjectInputStream(fis)) {
					readObject = (Map<String, String>) ois.readObject();
				}
				
				JSONObject resultDict = new JSONObject();
				for (Iterator<String> iterator = readObject.keySet().iterator(); iterator.hasNext();) {
					String key = iterator.next();
					// The unchecked cast from readObject is only checked here, when a value is
					// assigned to String. A non-string value throws ClassCastException, which ends
					// in the empty reply.
					String value = readObject.get(key);
					resultDict.put(key, value);
				}
				
				callCocosMethod("receiveKeychainData", resultDict );
			} else {
				callCocosMethod("receiveKeychainData", new JSONObject() );
			}
		}catch(Exception e) {
			callCocosMethod("receiveKeychainData", new JSONObject() );
		}
	}
	
	/**
	 * Replaces the whole file with the top-level keys of prms, so keys saved earlier but absent
	 * now are lost rather than merged. getString turns values into strings, so {"a":1} is stored
	 * as "a" mapped to "1".
	 */
	public void saveDataInKeychain(JSONObject prms) {
		try {	
			File file = new File(this.getFilesDir()+"/kcdata.ser");
			Map<String,String> map = new HashMap<String,String>();
			
			for (Iterator<String> iterator = prms.keys(); iterator.hasNext();) {
				String nextKey = iterator.next();
				try {
					String value = prms.getString(nextKey);
					map.put(nextKey, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			try (FileOutputStream fos = new FileOutputStream(file);
					ObjectOutputStream oos = new ObjectOutputStream(fos)) {
				oos.writeObject(map);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v(TAG, "onActivityResult1  requestCode = "  + requestCode + ", resultCode = " + resultCode );
		
			// Both wrappers receive every activity result, before the request-specific checks
			// below.
			this.fbWrapper.onActivityResult(requestCode, resultCode, data);
			this.googleWrapper.onActivityResult( requestCode, resultCode, data);
			
			
		// The achievements and leaderboard screens are opened below. A reconnect-required result
		// from either one is reported to the game as a logout.
		if ( (requestCode == GoogleWrapperAndroid.REQUEST_ACHIEVEMENTS || requestCode == GoogleWrapperAndroid.REQUEST_LEADERBOARD ) && resultCode ==  com.google.android.gms.games.GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED ){
			this.logoutViaAndroidAchievements();
		}
		
		// Maps the engagement status extra to a number for the game: CLOSE_ABORTED gives 4, ERROR
		// gives 2, CLOSE_FINISHED gives 3, and any other value leaves 0.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SPONSORPAY_ENGAGEMENT) {
			String engagementResult = data.getStringExtra("ENGAGEMENT_STATUS");
			Integer status = 0;
			Log.v(TAG, "onActivityResult engagementResult = "  + engagementResult);
			if ( engagementResult.equals("CLOSE_ABORTED") ){
				status = 4; 
			} else if ( engagementResult.equals("ERROR") ){
				status = 2;
			} else if ( engagementResult.equals("CLOSE_FINISHED") ){
				status = 3;
			}
			JSONObject data2Send = new JSONObject();
			try {
				data2Send.put("status", status);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			this.callCocosMethod("videoStatusChanged", data2Send);
		}
		
	}

	/**
	 * Tells the game the player should be treated as logged out after Play Games reports that a
	 * reconnect is required.
	 */
	private void logoutViaAndroidAchievements() {
		Log.v(TAG, "logoutViaAndroidAchievements" );
		try {
			this.callCocosMethod("receiveLogoutViaAndroidAchievements", new JSONObject() );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only logs the id and description. A missing key is printed as a JSONException instead.
	 */
	public void logError(JSONObject prms){
		try {
			String errID = prms.getString("id");
			String errDesc = prms.getString("desc");
			Log.v(TAG, "logError id = " + errID + ", desc = " + errDesc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void startParseSetup(JSONObject prms){
	}
	/**
	 * userid, username, teamid and teamname are required; a missing one throws before Helpshift or
	 * any tag is updated, so nothing is sent. fbid, googleid, brand and env are optional. The same
	 * values feed Swrve user attributes, only while Swrve is started, and OneSignal tags, under
	 * partly different key names. For example, env "prod" with userid "42" gives envUserid
	 * "prod_42".
	 */
	public void logStart(JSONObject prms){
		try {
			String userid = prms.getString("userid");
			String username = prms.getString("username");
			String teamid = prms.getString("teamid");
			String teamname = prms.getString("teamname");
			
			String fbid = null;
			if ( prms.has("fbid")) {
				fbid = prms.getString("fbid");
			}
			
			String googleid = null;
			if ( prms.has("googleid")) {
				googleid = prms.getString("googleid");
			}
			
			String brand = null;
			if ( prms.has("brand")) {
				brand = prms.getString("brand");
			}			
			String env = null;
			if ( prms.has("env")) {
				env = prms.getString("env");
			}
			Helpshift.setUserIdentifier(userid);
			Log.v(TAG, "logStart userid = " + userid);
			
			Map<String,String> attributes = new HashMap<String, String>();
			if ( userid != null )
				attributes.put("user.id", userid );
			if ( username != null )
				attributes.put("user.name", username);
			if ( teamid != null )	
				attributes.put("team.id", teamid );
			if ( teamname != null )
				attributes.put("team.name", teamname );
			if ( brand != null )
				attributes.put("brand", brand );
			
			if ( env != null )
				attributes.put("env", env );
			if ( env != null && userid != null )
				attributes.put("envUserid", env + "_" + userid );
			if ( _swrveStarted ) {
				SwrveSDK.userUpdate(attributes);
			}		
			JSONObject jsonObj2Send = new JSONObject();
			if ( userid != null )
				jsonObj2Send.put("userid", userid );
			if ( fbid != null )
				jsonObj2Send.put("fbid", fbid );
			
			if ( googleid != null )
				jsonObj2Send.put("googleid", googleid);

			if ( brand != null )
				jsonObj2Send.put("brand", brand);
				
			if ( env != null )
				jsonObj2Send.put("env", env);
			
			if ( env != null && userid != null )
				jsonObj2Send.put("envUserid", env + "_" + userid);
			
			OneSignal.sendTags(jsonObj2Send);	

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies each top-level key into a String map using getString's string conversion. A key whose
	 * value cannot be read is printed and skipped.
	 */
	private HashMap<String,String> jsonToMap(JSONObject jsonData){
		HashMap<String,String> result = new HashMap<String,String>();
		for(Iterator<String> iterator = jsonData.keys();iterator.hasNext();) {
		    String key = iterator.next();
		    try {
		    	result.put(key, jsonData.getString(key));
			} catch (JSONException e) {
				e.printStackTrace();
		    }
		}
		return result;
	}
	
	/**
	 * Returns the MD5 of the string's default-charset bytes as hex, or an empty string if MD5 is
	 * unavailable.
	 */
	private String md5(String s) {
        MessageDigest digest;
    	String hash = "";
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	 
	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i=0; i<messageDigest.length; i++)
	            hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
	        hash = hexString.toString();
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

        return hash;
	}

	/**
	 * Sends three event names to the Facebook wrapper. purchase_completed logs a purchase with the
	 * parsed price and currency. tutorial_complete logs the name with a skipped suffix, so skipped
	 * "1" gives "tutorial_complete_skipped_1" and a missing value gives
	 * "tutorial_complete_skipped_". character_complete logs the name as it was passed. Any other
	 * name does nothing here.
	 */
	private void logSocialNetworkEvent(String service, String eventName, JSONObject pars){
		boolean purchase_completed = false;
		purchase_completed = eventName.equalsIgnoreCase("purchase_completed");
		
		boolean tutorial_complete = false;
		tutorial_complete = eventName.equalsIgnoreCase("tutorial_complete");
	
		boolean character_complete = false;
		character_complete = eventName.equalsIgnoreCase("character_complete");
		
		try {
			if ( purchase_completed ) {
				String price = null;
				if ( pars.has("price") ) {
					price = pars.getString("price");
				}
				
				String currency = "";
				if ( pars.has("currency") ) {
					currency = pars.getString("currency");
				}

				// A missing price reaches parseDouble as null and throws NullPointerException.
				// That is not a JSONException, so it escapes to logEvent.
				BigDecimal bd = BigDecimal.valueOf(Double.parseDouble(price));
				this.fbWrapper.logPurchase(bd,currency);
			} else if (tutorial_complete) {
				String skipped = "";
				if ( pars.has("skipped") ) {
					skipped = pars.getString("skipped");
				}
				this.fbWrapper.logEvent(eventName + "_skipped_" + skipped);
				
			} else if (character_complete) {
				this.fbWrapper.logEvent(eventName);
			} 

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each tracked event's Adjust token comes from manifest meta-data. tutorial_complete is
	 * tracked only when skipped is exactly "0", and a missing or non-numeric price on
	 * purchase_completed throws out to logEvent.
	 */
	private void logAdjustEvent(String eventName, JSONObject pars) throws JSONException{
		boolean purchase_completed = false;
		purchase_completed = eventName.equalsIgnoreCase("purchase_completed");
		
		boolean purchase_started = false;
		purchase_started = eventName.equalsIgnoreCase("purchase_started");

		boolean tutorial_complete = false;
		tutorial_complete = eventName.equalsIgnoreCase("tutorial_complete");
	
		boolean character_complete = false;
		character_complete = eventName.equalsIgnoreCase("character_complete");

		if ( purchase_completed ) {
			String price = null;
			if ( pars.has("price") ) {
				price = pars.getString("price");
			}
			
			String product = null;
			if ( pars.has("product") ) {
				product = pars.getString("product");
			}
			
			String currency = "";
			if ( pars.has("currency") ) {
				currency = pars.getString("currency");
			}
						
			String purchaseData = "";
			if ( pars.has("purchaseData") ) {
				purchaseData = pars.getString("purchaseData");
			}
			
			String dataSignature = "";
			if ( pars.has("dataSignature") ) {
				dataSignature = pars.getString("dataSignature");
			}
			

			AdjustEvent event = new AdjustEvent(this.getManifestInfoData("adjust_event_purchase_completed"));
			event.setRevenue( Double.parseDouble(price), currency);
			Adjust.trackEvent(event);

		} else if (tutorial_complete) {
			
			String skipped = null;
			if ( pars.has("skipped") ) {
				skipped = pars.getString("skipped");
			}
			if ( skipped != null && skipped.equalsIgnoreCase("0") ){
				AdjustEvent event = new AdjustEvent(this.getManifestInfoData("adjust_event_tutorial_complete") );
				Adjust.trackEvent(event);
			}
			
		} else if (character_complete) {
			AdjustEvent event = new AdjustEvent(this.getManifestInfoData("adjust_event_character_complete"));
			Adjust.trackEvent(event);
		} 
	}
	
	/**
	 * Maps game events to Swrve only after swrveInit has succeeded. tutorial_step with step "3"
	 * sends "tutorial.3". tutorial_complete sends "tutorial.end" only for skipped "0", and
	 * "tutorial.skipped" for any other value or none. swrveOnly sends every other key of pars, as
	 * strings, under the name in swrveEventName. swrveAddStringProperty sets one user property.
	 */
	private void logSwrveEvent(String eventName, JSONObject pars) throws JSONException{
        if ( _swrveStarted ) {
            boolean purchase_completed = false;
            purchase_completed = eventName.equalsIgnoreCase("purchase_completed");

            boolean purchase_started = false;
            purchase_started = eventName.equalsIgnoreCase("purchase_started");

            boolean tutorial_complete = false;
            tutorial_complete = eventName.equalsIgnoreCase("tutorial_complete");

            boolean tutorial_start = false;
            tutorial_start = eventName.equalsIgnoreCase("tutorial_start");

            boolean tutorial_step = false;
            tutorial_step = eventName.equalsIgnoreCase("tutorial_step");

            boolean swrveOnly = false;
            swrveOnly = eventName.equalsIgnoreCase("swrveOnly");

			boolean swrveAddStringProperty = false;
			swrveAddStringProperty = eventName.equalsIgnoreCase("swrveAddStringProperty");

			boolean swrveAddLongProperty = false;
			swrveAddLongProperty = eventName.equalsIgnoreCase("swrveAddLongProperty");

            if (purchase_completed) {
                String price = null;
                if (pars.has("price")) {
                    price = pars.getString("price");
                }

                String product = null;
                if (pars.has("product")) {
                    product = pars.getString("product");
                }

                String currency = "";
                if (pars.has("currency")) {
                    currency = pars.getString("currency");
                }

                String purchaseData = "";
                if (pars.has("purchaseData")) {
                    purchaseData = pars.getString("purchaseData");
                }

                String dataSignature = "";
                if (pars.has("dataSignature")) {
                    dataSignature = pars.getString("dataSignature");
                }

                // Unlike the Adjust path, the product, receipt data and signature all go to Swrve
                // with the revenue.
                SwrveSDK.iapPlay(product, Double.parseDouble(price), currency, purchaseData, dataSignature);
            } else if (tutorial_complete) {

                String skipped = null;
                if (pars.has("skipped")) {
                    skipped = pars.getString("skipped");
                }
                if (skipped != null && skipped.equalsIgnoreCase("0")) {
                    SwrveSDK.event("tutorial.end");
                } else {
                    SwrveSDK.event("tutorial.skipped");
                }

            } else if (tutorial_start) {
                SwrveSDK.event("tutorial.start");
            } else if (tutorial_step) {
                SwrveSDK.event("tutorial." + pars.getString("step"));
            } else if (swrveOnly) {
                String swrveEventName = pars.getString("swrveEventName");

                Map<String, String> map = new HashMap<>();
                String key;
                Iterator<String> keysItr = pars.keys();
                while (keysItr.hasNext()) {
                    key = keysItr.next();
                    Object value = pars.get(key);

                    map.put(key, value.toString());
                }

                // The event name itself is removed so that it is not sent as a payload field.
                map.remove("swrveEventName");

                SwrveSDK.event(swrveEventName, map);
            } else if (swrveAddStringProperty) {
				String swrvePropertyName = pars.getString("swrvePropertyName");
				String swrvePropertyValue = pars.getString("swrvePropertyValue");

				Map<String, String> map = new HashMap<>();
				map.put(swrvePropertyName, swrvePropertyValue);
				SwrveSDK.userUpdate(map);
			}
        }
	}
	
	/**
	 * eventName and pars are required, and service is optional. The three loggers run in a fixed
	 * order, Swrve, then Adjust, then Facebook. An exception in one skips the ones after it, since
	 * a single catch wraps them all.
	 */
	public void logEvent(JSONObject prms){

		try {

			String eventName = prms.getString("eventName");
			String service = "";
			if ( prms.has("service")) {
				service = prms.getString("service");
			}
			
			JSONObject pars = prms.getJSONObject("pars");
			
			logSwrveEvent(eventName, pars);
			logAdjustEvent(eventName, pars);
			logSocialNetworkEvent(service, eventName, pars);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	public void logEventTimed(JSONObject prms){
		
		try {
			String eventName = prms.getString("eventName");
			JSONObject pars = prms.getJSONObject("pars");
			String end = prms.getString("end");
			boolean timedAction_end = end.equalsIgnoreCase("1");
			Log.v(TAG, "logEvent logEventTimed = " + eventName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the receiveSettings message the game needs at start-up: the pending deeplink, the
	 * Play services flag, the device model, the SDK level, the locale, the package name, the
	 * version name and the connection type. Every value is a string. It sets _didLoadSettings only
	 * after queuing the message, which lets onResume start replaying deeplinks.
	 */
	public void loadSettings(JSONObject prms){
		Log.v(TAG, "loadSettings");
		JSONObject pars = new JSONObject();
		String lang="";
		try {
			// Clearing the stored link here means onResume does not send the same link again.
			if ( Application.sharedInstance().executeDeeplinkAfterStart != null ){
				pars.put( "deeplink", Application.sharedInstance().executeDeeplinkAfterStart );
				Application.sharedInstance().executeDeeplinkAfterStart = null;
			}
			pars.put("playservice", checkPlayServices() ? "1" : "0");
			pars.put("device", "" + Build.MODEL);
			pars.put("os", "" + Build.VERSION.SDK_INT);
			// Locale.toString gives values such as "en_US". An empty result falls back to "en".
			lang = this.getResources().getConfiguration().locale.toString();
			if (lang == null || lang.equalsIgnoreCase("") )
				lang = "en";
				
			pars.put("fyberEnabled", "1");
			pars.put("lang", lang );			
			pars.put("bundleID", this.getApplicationContext().getPackageName() );
								
			try {
				PackageInfo pInfo=this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
				pars.put("version", "" + pInfo.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				pars.put("version", "unknown");
			}
			
			try {
				ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
				// Mobile data is checked before wifi, so "3G" wins when both connect. A device
				// without mobile data (no such network info) counts as not on 3G.
				NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				boolean is3g = mobile != null && mobile.isConnectedOrConnecting();
				boolean isWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
				if ( is3g==true )
					pars.put("connection", "3G");
				else if ( isWifi==true )
					pars.put("connection", "wifi");
				else
					pars.put("connection", "none");
			}catch(Exception e){
				pars.put("connection", "none");
				e.printStackTrace();
			}
											
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.v(TAG, "loadSettings lang=" + lang );			
		this.callCocosMethod("receiveSettings", pars);
		_didLoadSettings = true;
	}
	
	
	/**
	 * Can be called from any thread. The message runs on the GL thread, and prms is only
	 * serialised when the runnable runs, so changes made to it before then are included.
	 */
	private void callCocosMethod(final String callback,final JSONObject prms) {
		runOnGLThread(new Runnable() {
			public void run() { 
				Log.v(TAG, "SendMessageWithParameters " + callback + ", " + prms.toString());
				AndroidNDKHelper.SendMessageWithParameters(callback, prms);
			}
		});
	}

	
	/**
	 * When the Games client is disconnected, sends an error object to the callback name the game
	 * supplied. When connected, submits the score as an int and sends no reply.
	 */
	public void submitPlayServiceLoaderboardScore(JSONObject prms){
		Log.v(TAG, "submitPlayServiceLoaderboardScore" );
		
		String lid = null;
		String score = null;
		String callback = null;
		try {
			lid = prms.getString("lid");
			score = prms.getString("score");
			callback = prms.getString("callback");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.v(TAG, "submitLeaderboardScore lid=" + lid + ", score=" + score );
		if ( this.googleWrapper.mClient.isConnected() == false ){
			JSONObject data2Send = new JSONObject();
			try {
				data2Send.put("error", "plus_client_not_connected");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callCocosMethod(callback,data2Send);
		} else {
			com.google.android.gms.games.Games.Leaderboards.submitScore(this.googleWrapper.mClient, lid, Integer.parseInt( score ) );
		}
	}
	
	public void trainingStarted(JSONObject prms){
	}
	
	/**
	 * Unlocks a "default" achievement, or sets steps from percent for an "incremental" one, and
	 * echoes prms back to the game's callback. A disconnected client gets an error reply instead.
	 * For incremental achievements a percent of 0 or less sets no steps but still replies.
	 */
	public void submitPlayServiceAchievement(JSONObject prms){
		String aid = null;
		String type = null;
		String percent = null;
		String callback = null;
		try {
			aid = prms.getString("aid");
			type = prms.getString("type");
			if ( prms.has("percent") ){
				percent = prms.getString("percent");
			}
			callback = prms.getString("callback");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.v(TAG, "submitPlayServiceAchievement callback " + callback  );
		if ( this.googleWrapper.mClient.isConnected() == false ){
			JSONObject data2Send = new JSONObject();
			try {
				data2Send.put("error", "plus_client_not_connected");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callCocosMethod(callback,data2Send);
		} else if ( type.equalsIgnoreCase("default") ) {
			Log.v(TAG, "submitPlayServiceAchievement default" );
			Games.Achievements.unlock(this.googleWrapper.mClient, aid);
			callCocosMethod(callback,prms);
		} else if ( type.equalsIgnoreCase("incremental") ) {
			int n = Integer.parseInt( percent );
			Log.v(TAG, "submitPlayServiceAchievement incremental " + n );
			if ( n > 0 ){
				// With integer division, a percent of 7 becomes 3 steps for this achievement.
				if ( aid.equalsIgnoreCase("CgkIqvysldkXEAIQCQ") ) 	
					n = n / 2; 	// steps for this achievement are halved
				Games.Achievements.setSteps(this.googleWrapper.mClient, aid, n);
			}	
			callCocosMethod(callback,prms);
		}
	}
	
	public void showPlayServiceAchievements(JSONObject prms){
		Log.v(TAG, "showPlayServiceAchievements connected " + this.googleWrapper.mClient.isConnected() );
		// The request code is checked in onActivityResult.
		startActivityForResult(Games.Achievements.getAchievementsIntent( this.googleWrapper.mClient), GoogleWrapperAndroid.REQUEST_ACHIEVEMENTS);
	}
	
	public void showPlayServiceLeaderboard(JSONObject prms){
		Log.v(TAG, "showPlayServiceLeaderboard connected " + this.googleWrapper.mClient.isConnected() );
		String lid = null;
		try {
			lid = prms.getString("lid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request code is checked in onActivityResult.
		startActivityForResult(Games.Leaderboards.getLeaderboardIntent( this.googleWrapper.mClient, lid), GoogleWrapperAndroid.REQUEST_LEADERBOARD);
	}
	
	
	/**
	 * Each fb_ and google_ method below only logs and passes the same JSONObject to the matching
	 * wrapper; any reply to the game comes from the wrapper.
	 */
	public void fb_closeAndClearTokenInformation(JSONObject prms){
		Log.v(TAG, "fb_closeAndClearTokenInformation " );
		this.fbWrapper.closeAndClearTokenInformation(prms);
	}
	
	public void google_closeAndClearTokenInformation(JSONObject prms){
		Log.v(TAG, "google_closeAndClearTokenInformation " );
		this.googleWrapper.closeAndClearTokenInformation(prms);
	}
	
	public void fb_startForMe(JSONObject prms){
		Log.v(TAG, "fb_startForMe " );
		this.fbWrapper.startForMe(prms);
	}
	
	public void google_startForMe(JSONObject prms){
		Log.v(TAG, "google_startForMe " );
		this.googleWrapper.startForMe(prms);
	}
	
	public void fb_invite(JSONObject prms){
		Log.v(TAG, "fb_invite " );
		this.fbWrapper.invite(prms);
	}
	
	public void google_invite(JSONObject prms){
		Log.v(TAG, "google_invite " );
		this.googleWrapper.invite(prms);
	}

	public void fb_publish(JSONObject prms) throws JSONException{
		Log.v(TAG, "fb_publish " );
		this.fbWrapper.publish(prms);
	}
	
	public void google_publish(JSONObject prms) throws JSONException{
		Log.v(TAG, "google_publish " );
		this.googleWrapper.publish(prms);
	}
	
	public void fb_friends(JSONObject prms){
		Log.v(TAG, "fb_friends " );
		this.fbWrapper.friends(prms);
	}
	
	public void google_friends(JSONObject prms){
		Log.v(TAG, "google_friends " );
		this.googleWrapper.friends(prms);
	}
	
	public void fb_openActiveSessionWithReadPermissions(JSONObject prms){
		Log.v(TAG, "fb_openActiveSessionWithReadPermissions " );
		this.fbWrapper.openActiveSessionWithReadPermissions(prms);
	}
	
	public void google_openActiveSessionWithReadPermissions(JSONObject prms){
		Log.v(TAG, "google_openActiveSessionWithReadPermissions " );
		this.googleWrapper.openActiveSessionWithReadPermissions(prms);
	}
	
	/**
	 * Only the first call initialises Swrve, and later calls are ignored while _swrveStarted is
	 * true. The flag is set before setup and reset on any failure, so a later call can try again.
	 * If the app id meta-data is missing or not a string, Integer.valueOf throws
	 * NumberFormatException, a subclass of IllegalArgumentException, and the first catch handles
	 * it.
	 */
	public void swrveInit(JSONObject prms){
		Log.v(TAG, "swrveInit " + prms );
		
		try {
			String userID = prms.getString("swrveUserID");
			if ( !_swrveStarted ) {
				this.userID = userID;
				_swrveStarted = true;
				try {
					// Setup SDK config object
					SwrveConfig config = new SwrveConfig();
					config.setSelectedStack(SwrveStack.EU);
					config.setSenderId( this.getManifestInfoData("swrve_sender") );
					config.setUserId(this.userID);
					
					String swrve_appid_production = this.getManifestInfoData("swrve_appid_production");
					String swrve_apikey_production = this.getManifestInfoData("swrve_apikey_production");
					
					SwrveSDK.createInstance(this, Integer.valueOf(swrve_appid_production), swrve_apikey_production, config);

				} catch (IllegalArgumentException exp) {
					Log.e("Application", "Could not initialize the Swrve SDK", exp);
					_swrveStarted = false;
					return;
				}

				// Start tracking for the Activity
				try {
					// The activity is already created, so Swrve's activity tracking is started
					// here directly.
					SwrveSDK.onCreate(this);
				} catch (Exception e) {
					e.printStackTrace();
					_swrveStarted = false;
					return;
				}

				// Register a callback for custom button actions in an In-App Message
				SwrveSDK.setCustomButtonListener(new ISwrveCustomButtonListener() {
					@Override
					public void onAction(String customAction) {
						Log.v(TAG, "SwrveSDK.setCustomButtonListener onAction " + customAction);
						JSONObject pars = new JSONObject();
						try {
							pars.put("deeplink", customAction);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callCocosMethod("openDeepLink", pars);
					}
				});

				// Set the listener that will receive notifications when custom payloads are sent with push notifications
				SwrveSDK.setPushNotificationListener(new ISwrvePushNotificationListener() {
					@Override
					public void onPushNotification(Bundle payload) {
						JSONObject pars = new JSONObject();
						Log.v(TAG, "SwrveSDK.setPushNotificationListener onPushNotification() "  + payload  );
						if ( payload != null ){
							try {
								pars.put("deeplink", payload.getString("deeplink"));
								Application.sharedInstance().executeDeeplinkAfterStart = payload.getString("deeplink");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						callCocosMethod("openDeepLink", pars);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			this._swrveStarted = false;
		}
	}
	
	/**
	 * The app ID and token come from manifest meta-data, and the user ID comes from the game. A
	 * missing fyberUserID throws before start, so the SDK is not started.
	 */
	public void fyberInit(JSONObject prms){

		Log.v(TAG, "fyberInit " );
		try {
			String appID = this.getManifestInfoData("fyber_app_id");
			String token = this.getManifestInfoData("fyber_token");
			String userID = prms.getString("fyberUserID");
			
			FyberLogger.enableLogging(true);
			Fyber.with(appID, this).withUserId(userID).withSecurityToken(token).start();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * rewardID defaults to "0" and is sent as the pub0 parameter. The result arrives at this
	 * activity's RequestCallback methods, which store or clear the intent and send
	 * receiveAvaibleVideos.
	 */
	public void fyberRequestVideo(JSONObject prms){
		Log.v(TAG, "fyberRequestVideo");
		String rewardID = "0";
		try {
			rewardID = prms.getString("rewardID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RewardedVideoRequester.create(this).addParameter("pub0", rewardID).request(getContext());
		
	}
	
	@Override
	public void onAdAvailable(Intent intent) {
		Log.d(TAG, "Fyber RequestCallback - AdAvailable available");
		// Kept for fyberPlayVideo, and sent to the game as the string "true", not a boolean.
		_spBrandEngageActivity = intent;
		JSONObject data2Send = new JSONObject();
		try {
			data2Send.put("videosAvailable", "true");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.callCocosMethod("receiveAvaibleVideos", data2Send);
	}

	@Override
	public void onAdNotAvailable(AdFormat adFormat) {
		Log.d(TAG, "Fyber RequestCallback - no offers for the moment");
		_spBrandEngageActivity = null;
		JSONObject data2Send = new JSONObject();
		try {
			data2Send.put("videosAvailable", "false");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.callCocosMethod("receiveAvaibleVideos", data2Send);
	}

	@Override
	public void onRequestError(RequestError requestError) {
		Log.d(TAG, "Fyber RequestCallback - an error occurred:\n" + requestError.getDescription());
		_spBrandEngageActivity = null;
		JSONObject data2Send = new JSONObject();
		try {
			data2Send.put("videosAvailable", "false");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.callCocosMethod("receiveAvaibleVideos", data2Send);
	}
	
	public void fyberPlayVideo(JSONObject prms){
		Log.v(TAG, "fyberPlayVideo " );
		// Does nothing when no video is available. The result returns through onActivityResult
		// under REQUEST_SPONSORPAY_ENGAGEMENT.
		if ( _spBrandEngageActivity != null )
			startActivityForResult(_spBrandEngageActivity, REQUEST_SPONSORPAY_ENGAGEMENT);
	}
	
	/**
	 * Uses its own callback instead of this activity's, so an offer wall result never touches
	 * _spBrandEngageActivity. When offers exist the wall opens at once; the other outcomes are
	 * only logged and the game gets no message.
	 */
	public void fyberOpenOfferwalls(JSONObject prms){
		Log.v(TAG, "fyberOpenOfferwalls");
		// Create a callback to handle the 'available' or 'unavailable' states
		RequestCallback requestCallback = new RequestCallback() {
		    @Override
		    public void onRequestError(RequestError requestError) {
		        // Handle 'unavailable' state
		        Log.d(TAG, "Something went wrong with the request: " + requestError.getDescription());
		    }

		    @Override
		    public void onAdAvailable(Intent intent) {
				Log.d(TAG, "Offers are available");
		        startActivityForResult(intent, REQUEST_FYBER_OFFERWALL);
		    }

		    @Override
		    public void onAdNotAvailable(AdFormat adFormat) {
		        // Handle 'unavailable' state
		        Log.d(TAG, "No ad available");
		    }
		};
		// Create the offer wall requester
		OfferWallRequester requester = OfferWallRequester.create(requestCallback);
		requester.request(this.getContext());
	}

	/**
	 * Leaves the platform's default certificate and host name checks in place.
	 */
	private void trustEveryone() {
		Log.v(TAG, "trustEveryone" );
	}
	
}
