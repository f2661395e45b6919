/*
 * Bridges the cocos2d-x game's native code to Google Play Games and Google+ through one
 * GoogleApiClient, which onCreate builds and which the request methods, except invite, use without
 * a null check, so onCreate must run first. Each request is a JSON object from native code whose
 * "callback" key names the native method to answer. Replies are built as new JSON objects, merged
 * with the request's keys by callCocosMethod and posted to the GL thread. Sign-in parks one-shot
 * handlers in _onConnectionFailed and _onConnectionSucceed, which the connection callbacks and
 * onActivityResult run and then clear. Token fetches run in the background in retrieveToken.
 */
package com.zenvivia.goalone.android;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleWrapperAndroid implements GoogleApiClient.ConnectionCallbacks,
                       GoogleApiClient.OnConnectionFailedListener
{	
	private static final String TAG = "ManagerGameJava GoogleWrapperAndroid";
	
	/**
	 * Read from manifest meta-data in onCreate and passed to the server auth code request in
	 * retrieveToken, so a missing entry leaves it null.
	 */
	private String googleClientID = null; 
	
	public GoogleApiClient mClient = null;
    /**
     * Request codes given to startResolutionForResult and startActivityForResult and matched again
     * in onActivityResult.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final int REQUEST_AUTHORIZATION = 1002; 
    public static final int REQUEST_ACHIEVEMENTS = 1222; 
    public static final int REQUEST_LEADERBOARD = 1223; 
    
    private static final String DIALOG_ERROR = "dialog_error";
    /**
     * True while a resolution activity is open; it blocks a second resolution and is cleared when
     * the result arrives or when onDialogDismissed is called.
     */
    private boolean mResolvingError = false;

    /**
     * Variables for callbacks
     */
    private CallbackWithPar _onConnectionFailed = null;
    /**
     * One-shot handlers: whoever runs one sets it to null, so a later reconnect or failure does
     * not answer the same request twice.
     */
    private CallbackWithPar _onConnectionSucceed = null;
    private CallbackWithPar _onConnectionAbort = null;
    
    /**
     * Additional members for google login
     */
    private Intent _onUserRecoverableIntent = null;
    /**
     * When true, retrieveToken launches _onUserRecoverableIntent instead of replying, and the
     * reply is deferred to the REQUEST_AUTHORIZATION result.
     */
    private boolean _hasUserRecoverableAuthException = false;
    /**
     * Saved request read by both REQUEST_AUTHORIZATION branches of onActivityResult, for the retry
     * and for the cancel reply, so it must be set before that activity is launched.
     */
    private JSONObject _prms2Send;
    
    /**
     * Last non-null auth code, used by onPostExecute when a fresh fetch returns null.
     */
    private String _tmpToken;
    
    public static final String SCOPES = "https://www.googleapis.com/auth/plus.login " +
            "profile https://www.googleapis.com/auth/plus.me"; 
    

    private ConnectionResult mConnectionResult;
    /**
     * Activity of the cocos engine.
     */
    Cocos2dxActivity activity;
    
    public GoogleWrapperAndroid(Cocos2dxActivity activity) 
	{
    	this.activity = activity;
	}
    
    /**
     * Must be forwarded from the activity's own onActivityResult; results that arrive before
     * onCreate are ignored because mClient is still null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	if (this.mClient != null) {
    		
    		// Result of the resolution activity started in onConnectionFailed.
    		if (requestCode == REQUEST_RESOLVE_ERROR)
    		{
    			mResolvingError = false;
    			
        		if (resultCode == Cocos2dxActivity.RESULT_OK) {
        			Log.v(TAG, "onActivityResult resultCode == Cocos2dxActivity.RESULT_OK");
        			// Reconnects only when idle, so a connect that is already in progress is not
        			// restarted.
        			if (!mClient.isConnecting() && !mClient.isConnected()) {
            			mClient.connect();
            			Log.v(TAG, "onActivityResult resultCode == Cocos2dxActivity.RESULT_OK call connect");
        			}
        		} else {
        			Log.v(TAG, "onActivityResult resultCode != Cocos2dxActivity.RESULT_OK");
	    			//RESULT_OK (-1), RESULT_CANCELED (0)
	    			if (_onConnectionFailed!=null && resultCode==Cocos2dxActivity.RESULT_CANCELED) {
	    				// RESULT_CANCELED reports err "cancelled" with code "0"; the handler is
	    				// cleared after it runs, so it fires at most once.
	    				Log.v(TAG, "onActivityResult resultCode == Cocos2dxActivity.RESULT_CANCELED");
	    				_onConnectionFailed.err = "cancelled";
	    				_onConnectionFailed.code = "0";
	    				_onConnectionFailed.run();
	    				_onConnectionFailed = null;
	    			} else {
    	    			Log.v(TAG, "onActivityResult _onConnectionFailed is null:"+(_onConnectionFailed==null?"yes":"no"));
    	    			Log.v(TAG, "onActivityResult resultCode "+resultCode);
    	    			// Any other non-OK code is passed on raw, e.g. a resultCode of 5 gives
    	    			// code "5".
    	    			if (_onConnectionFailed!=null) {
    	    				_onConnectionFailed.err = "cancelled";
    	    				_onConnectionFailed.code = ""+resultCode;
    	    				_onConnectionFailed.run();
    	    				_onConnectionFailed = null;
    	    			}    	    				
	    			}
        		}
    		}
        	if (requestCode == REQUEST_AUTHORIZATION) {
        		Log.v(TAG, "onActivityResult requestCode==REQUEST_AUTHORIZATION");
        		// A non-cancel result retries the token fetch with the saved request, tagged with
        		// source "oar" so that an error reply shows where the retry came from.
        		if (_hasUserRecoverableAuthException&&(resultCode!=Cocos2dxActivity.RESULT_CANCELED)) {
            		//resolving userrecoverable
        			try {
						_prms2Send.put("source", "oar");
					} catch (JSONException e) {
						e.printStackTrace();
					}
            		retrieveToken(_prms2Send);
        		} else if (resultCode==Cocos2dxActivity.RESULT_CANCELED) {
        			Log.i(TAG, "requestCode==REQUEST_AUTHORIZATION resultCode==0");
        			//resolving userrecoverable - declined
        			JSONObject prms2Send = new JSONObject();
        			// The declined reply goes to the callback named in the saved request and
        			// carries all of that request's keys plus "error".
        			String callback = callbackByPars(_prms2Send);	
                	try {
                		prms2Send.put("error", "session cancelled");
					} catch (JSONException e) {
						e.printStackTrace();
					}
                	callCocosMethod(callback, prms2Send, _prms2Send);
        		}
        	}
    	}
	}
    
	/**
	 * Returns the string meta-data value for key, or null when the package lookup fails or the app
	 * has no meta-data bundle (a null metaData throws the NullPointerException that is caught).
	 */
	private String getManifestInfoData(String key) {
	    String returnVal = null;
	    try {
	        ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
	                PackageManager.GET_META_DATA);

	        Bundle bundle = ai.metaData;
	        returnVal = bundle.getString(key);
	        Log.v(TAG,"getManifestInfoData "+key+" = "+returnVal);
	    } catch (PackageManager.NameNotFoundException e) {
	        Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
	    } catch (NullPointerException e) {
	        Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
	    }
	    return returnVal;
	}	
	
    /**
     * Builds the client but does not connect it; a connection starts in
     * openActiveSessionWithReadPermissions or after an error resolution. Games is set to require
     * Google+, next to the Plus API and its profile scope.
     */
    public void onCreate(Bundle savedInstanceState){
        
        googleClientID = getManifestInfoData("googleClientID");
		Log.v(TAG,"googleClientID = "+googleClientID);
        
		Games.GamesOptions.Builder bldr = Games.GamesOptions.builder();
		mClient = new GoogleApiClient.Builder(activity)
                .addApi(Games.API,
                        bldr.setRequireGooglePlus(true)
                            .build())
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
    }
    
    public void onStart() {
    }
    
    public void onStop() {
    }
    
    /**
     * Three outcomes: ignore the failure while a resolution is already open, launch the resolution
     * whose result comes back to onActivityResult under REQUEST_RESOLVE_ERROR, or report the
     * failure straight to the pending handler.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (mResolvingError) {
            // Already attempting to resolve an error.
    		Log.d(TAG, "onConnectionFailed Already attempting to resolve an error");
            return;
        } else if (result.hasResolution()) {
        	Log.d(TAG, "onConnectionFailed hasResolution err code "+result.getErrorCode());
        	Log.d(TAG, "onConnectionFailed hasResolution string "+result.toString());
            try {
                // Set before starting, so another failure callback during the resolution is
                // ignored.
                mResolvingError = true;
                result.startResolutionForResult(activity, REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
            	// If the resolution intent cannot be sent, the connection is retried.
            	mClient.connect();
            }
        } else {
        	// No dialog is shown, so the pending request is answered with the failure here.
        	Log.d(TAG, "onConnectionFailed Show err dialog. hasHandler: " +
        			((_onConnectionFailed==null)?"n":"y") );
        	if (_onConnectionFailed!=null) {
        		_onConnectionFailed.err = result.toString();
        		// err is the ConnectionResult text and code is its numeric error code as a string.
        		_onConnectionFailed.code = ""+result.getErrorCode();
        		_onConnectionFailed.run();
        		_onConnectionFailed = null;
        	}
        }
    }
    
    /**
     * Lets the next onConnectionFailed start a new resolution.
     */
    public void onDialogDismissed() {
        mResolvingError = false;
    }
    
    @Override
	public void onConnected(Bundle bundle) {
    	Log.d(TAG, "onConnected");
    	if (this._onConnectionSucceed!=null) {
    		this._onConnectionSucceed.run();
    		this._onConnectionSucceed = null;
		}
    }
   

    @Override
    public void onConnectionSuspended(int i) {
    	Log.v(TAG, "onConnectionSuspended"); 
    }
    
    /**
     * Copies every key of the original request into the reply, overwriting reply keys with the
     * same name, then sends on the engine's GL thread. E.g. a request {"callback":"cb","x":1} and
     * a reply {"list":[]} send {"list":[],"callback":"cb","x":1} to cb. The reply object is
     * captured by the Runnable, so callers must not reuse it.
     */
    private void callCocosMethod(final String callback, final JSONObject prms2Send, JSONObject originalPrmsFromCpp) 
    {
    	
        //add original parameters to the parameters sent as a reply
    	for(Iterator<String> iterator = originalPrmsFromCpp.keys(); iterator.hasNext();) {
        	String key = iterator.next();
        	try {
        		prms2Send.put(key, originalPrmsFromCpp.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        
        activity.runOnGLThread(new Runnable() {
            public void run() {
            	Log.v(TAG, "SendMessageWithParameters "+callback+", prms2Send "+String.valueOf(prms2Send));
            	AndroidNDKHelper.SendMessageWithParameters(callback, prms2Send);
            }
        });
    	
    }
    
    /**
     * Returns the "callback" string, or null when the key is missing, because the JSONException is
     * caught.
     */
    private String callbackByPars(JSONObject prms) 
    {
    	String CPPFunctionToBeCalled=null;
		try {
			CPPFunctionToBeCalled = prms.getString("callback");
		} catch (JSONException e) {
			e.printStackTrace();  
		}
		return CPPFunctionToBeCalled;
    }
	
	/**
	 * Loads the people visible to the signed-in user and replies with a "list" array; when the
	 * client is not connected, the reply carries "error" instead.
	 */
	public void friends(final JSONObject prms) 
	{	
		Log.v(TAG,"startForMe friends ");		
		
		final String callback = callbackByPars(prms);
		ResultCallback<People.LoadPeopleResult> loadPeopleCallback = new ResultCallback<People.LoadPeopleResult>() {

			public void onResult(People.LoadPeopleResult loadResult) 
			{
				Log.v(TAG,"startForMe friends callbackComplete");

				JSONObject prms2Send = new JSONObject();

				//put list in reply
				String service = "GOOGLE";

				// A null result still sends a reply, just without "list".
				if (loadResult!=null) {

					PersonBuffer pb = loadResult.getPersonBuffer();
					JSONArray list = new JSONArray();	
					if (pb!=null) {

						// Caps the list at 300 entries; a person whose fields throw, such as one
						// with no image, is skipped rather than ending the loop.
						for (int i = 0; (i < pb.getCount()) && (i < 300); ++i) {
							try {

								Person contact = pb.get(i);

								Log.v(TAG, " person " + contact.toString());

								String name = contact.getDisplayName();
								String id = contact.getId();

								String image = contact.getImage().getUrl();
								String g1user = "unknown";
								String is_silhouette = "";

								JSONObject resultDict = new JSONObject();	

								resultDict.put("name", name);
								resultDict.put("id", id);							
								resultDict.put("service", service);
								resultDict.put("imageurl", image);
								resultDict.put("g1user", g1user);
								resultDict.put("is_silhouette", is_silhouette);
								list.put(resultDict);
							}
							catch(Exception e) {
								e.printStackTrace();  
							}
						}

						// Closes the buffer once reading is done; its entries must not be used
						// after this.
						pb.close();
					}

					try {
						prms2Send.put("list", list);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}

				callCocosMethod(callback, prms2Send, prms);	
			}
		};		
		
        if (mClient.isConnected()) {
			Plus.PeopleApi.loadVisible(mClient, "").setResultCallback(loadPeopleCallback);
        }
        else //connection error
        {
        	JSONObject prms2Send = new JSONObject();	
        	try {
        		prms2Send.put("error", "client not connected");
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			callCocosMethod(callback, prms2Send, prms);	
        }
	}	

	public void invite(final JSONObject prms) 
	{	

	}
	
	/**
	 * Throws JSONException before sharing if any of the five keys is missing. Otherwise it opens
	 * the Google+ share dialog and replies at once with the request keys, without waiting for the
	 * share to finish.
	 */
	public void publish(JSONObject prms) throws JSONException
	{
    	Log.v(TAG,"publish "+prms);
    	        
        String name = prms.getString("name");
        String caption = prms.getString("caption");
        String picture = prms.getString("picture");
        String desc = prms.getString("description");
        String link = prms.getString("link");
        
        picture = picture.replace("\\", "");
        link = link.replace("\\", "");
        
    	try
    	{
    		Intent shareIntent = new PlusShare.Builder(this.activity).
    			    setType("text/plain") 
    			    .setText(desc)
    			    .setContentDeepLinkId("/goalone",
    			        name, caption,
    			        Uri.parse(picture))
    			    .setContentUrl(Uri.parse(link))
    			    .getIntent();
    		activity.startActivity(shareIntent);    	
        }
        catch (Exception e) 
        {
           e.printStackTrace();
        }  
    	
    	String callback = callbackByPars(prms);
    	JSONObject prms2Send = new JSONObject();
    	callCocosMethod(callback, prms2Send, prms);
	}
	
	/**
	 * Fetches a Games server auth code on a background thread with a blocking await. Back on the
	 * UI thread it either launches the user-recoverable intent or replies with "authtoken" or
	 * "error".
	 */
	private void retrieveToken(final JSONObject prms) 
	{		
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			 
	        // Retrieve an authentication code in the background
			@Override
	        protected String doInBackground(Void... params) {

	            String token = null;
	 
	            try {
	                
	            	/**
	            	 * retrieve using games api
	            	 */
	            	Games.GetServerAuthCodeResult result = Games.getGamesServerAuthCode(mClient, 
	                		googleClientID).await();
	                
	    			if (result!=null) token = result.getCode();	
	                
	            } catch (Exception e) {
				e.printStackTrace();
	            } 
	            return token;
	        }
	 
	        // Called once the background activity has completed.
			@Override
	        protected void onPostExecute(String token) 
	        {	  
	        	// Falls back to the last good code, e.g. a failed fetch after an earlier success
	        	// replies with the earlier code.
	        	if (token==null&&_tmpToken!=null) {
	            	token = _tmpToken;
	            } else if (token!=null) {
	                _tmpToken = token;
	            }
	        	// No reply is sent from here; the answer comes later from onActivityResult under
	        	// REQUEST_AUTHORIZATION.
	        	if (_hasUserRecoverableAuthException) 
	        	{	
	        		Log.i(TAG, "onPostExecute hasUserRecoverableAuthException");  
	        		activity.startActivityForResult(_onUserRecoverableIntent, REQUEST_AUTHORIZATION);        	
	        	}
	            else 
	            {
	            	Log.i(TAG, "onPostExecute Access token retrieved:" + (token != null));   
	            	
	                JSONObject prms2Send = new JSONObject();	
	            	String callback = callbackByPars(prms);             	
	            	try {
						if (token==null) {
							// source names the caller ("sfm", "oaswrp" or "oar"), so an error
							// reads like "Google AuthToken not set (src: sfm)".
							String callSource = "?";
							if (prms.has("source")) {
								callSource = prms.getString("source");
							}
							prms2Send.put("error", "Google AuthToken not set (src: "+callSource+")");
						}
	                	else {
	                		prms2Send.put("authtoken", token);			
	                	}					
					} catch (JSONException e) {
						e.printStackTrace();
					}		
	                
	                callCocosMethod(callback, prms2Send, prms);
	            }
	        }
	    };
	    task.execute();
	}
	
	/**
	 * Sign-in entry point. It registers the handlers, then replies through the token path on
	 * success or with "error" on failure. Calling it again replaces any handlers still pending, so
	 * the earlier request gets no reply.
	 */
	public void openActiveSessionWithReadPermissions(final JSONObject prms)
	{
    	Log.v(TAG,"openActiveSessionWithReadPermissions");

    	final String callback = callbackByPars(prms);
    	
        _onConnectionFailed = new CallbackWithPar() {	
	
            public void run() {
               	Log.v(TAG,"openActiveSessionWithReadPermissions _onConnectionFailed run");
               	
            	JSONObject prms2Send = new JSONObject();
            	try {
            		// err is set by whoever runs the handler: "cancelled" or the ConnectionResult
            		// text.
            		prms2Send.put("error", err.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	
            	callCocosMethod(callback, prms2Send, prms);
            }
    		
        };
         
        _onConnectionSucceed = new CallbackWithPar() {	
        	
            public void run() {
               	Log.v(TAG,"openActiveSessionWithReadPermissions _onConnectionSucceed run");
               	try {
            		// Writes into the caller's request, so the source tag travels into the reply.
            		prms.put("source", "oaswrp");
				} catch (JSONException e) {
					e.printStackTrace();
				}
           		retrieveToken(prms);                	
            }
    		
        };
    	
        if (mClient.isConnected()) {
        	Log.v(TAG, "openActiveSessionWithReadPermissions mClient.isConnected()");
			// Already connected, so the success path runs now, because no onConnected callback
			// will come.
			_onConnectionSucceed.run();
	    	_onConnectionSucceed = null;
		} else {
			mClient.connect();
		}
	}	
	
	/**
	 * Signs out only when connected, but always replies with an empty result plus the request
	 * keys, even when nothing was connected or sign-out threw.
	 */
	public void closeAndClearTokenInformation(final JSONObject prms)
	{
		try {
			if (mClient.isConnected()) {
		        // The account is cleared and the player signed out before disconnect, because both
		        // calls need a connected client.
		        Plus.AccountApi.clearDefaultAccount(mClient);
		        Games.signOut(mClient); 			
		        mClient.disconnect();  
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String completeCall = callbackByPars(prms);
		callCocosMethod(completeCall, new JSONObject(), prms);
	}
	
	/**
	 * Adds the current user's display name and id to the request and continues into retrieveToken,
	 * so the final reply holds name, id, source and either the auth token or an error.
	 */
	public void startForMe(final JSONObject prms)
	{
    	Log.v(TAG,"startForMe connected "+mClient.isConnected());
    	
    	final String callback = callbackByPars(prms);
        if (!mClient.isConnected()) {
        	JSONObject prms2Send = new JSONObject();
        	try {
        		prms2Send.put("error", "not connected");
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	callCocosMethod(callback, prms2Send, prms);
        } else {
        	
        	// A null profile is answered with "person not set".
        	Person mePerson = Plus.PeopleApi.getCurrentPerson(mClient);
    		if (mePerson==null) {		
            	JSONObject prms2Send = new JSONObject();
            	try {
            		prms2Send.put("error", "person not set");
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	callCocosMethod(callback, prms2Send, prms);
    		} else {
            	
        		String userName = mePerson.getDisplayName();
        		String userID = mePerson.getId();
                try {
            		prms.put("name", userName);
            		prms.put("id", userID);
            		prms.put("source", "sfm");
        		} catch (Exception e) {
        			e.printStackTrace();
        		}  
            	retrieveToken(prms);		
    		}
		}

	} 
	
}
