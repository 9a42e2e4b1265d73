/*
 * Hosts the cocos2d-x game in an Android activity and links it to device features: a splash logo
 * that fades out on request, a Facebook like button, an album picker, SMS sending, battery level
 * reports, volume keys, store or web links, and GCM push registration. Results go back to the game
 * through native static methods: battery changes and SMS send results from receivers registered in
 * onCreate, album results from onActivityResult, and registration ids from a background task. The
 * logo fade shares logo_alpha, isLogoFading and mLogoView between a worker thread started by
 * onCloseLogoActivity and mHandler on the main thread. The two receivers registered in onCreate
 * are unregistered in onDestroy. Calls that touch the like button post their work with
 * runOnUiThread.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.facebook.share.widget.LikeView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rummy.poker.R;
import com.topfun.tool.LocalNotification;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.FacebookWrapper;
import org.cocos2dx.plugin.PluginWrapper;

public class RummyAppActivity extends Cocos2dxActivity{
	
	//LOGO / FACEBOOK
	private ImageView mLogoView = null;
	/**
	 * Created once in onCreate but added to the layout only by createFBLikeButton. Every
	 * like-button call does nothing while this is null.
	 */
	private LikeView mLikeView = null;
	
	//BATTERY
    private BroadcastReceiver mBatteryInfoReceiver = null;
    /**
     * Last percentage sent to native code. Because it starts at 0, a first reading of 0% is never
     * reported, and only changes are sent after that.
     */
    private int currentBattery = 0;
    
    //SMS
    private BroadcastReceiver mSmsSentReceiver = null;
    
    //GOOGLE
    private BroadcastReceiver mGcntest = null;
    
    //VOLUME
    private AudioManager mAudioManager;
    
    /**
     * Image alpha in the 0 to 255 range. The fade thread lowers it and mHandler applies it on the
     * main thread.
     */
    int logo_alpha=255;
    
    /**
     * Controls the fade thread's loop and tells the handler when to remove the logo. It is set
     * false only once the alpha has been clamped to 0.
     */
    boolean isLogoFading =true;
    /**
     * Created in onCreate, so it is bound to the main looper and every logo view change runs on
     * the UI thread.
     */
    Handler mHandler;

    /**
     * Application context, used for GCM and for launching the store intent. Launching from it is
     * why that intent needs FLAG_ACTIVITY_NEW_TASK.
     */
    Context context;
    static final String TAG = "RummyAppActivity";
    
  //TODO Replace with real Project identifier
    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String EXTRA_MESSAGE = "message";
    /**
     * Serves as the SharedPreferences key for the stored registration id, not as an id itself.
     */
    public static final String PROPERTY_REG_ID = "66629015632";
    /**
     * The versionCode saved next to the id. getRegistrationId drops the id when the stored
     * versionCode differs from the current one.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    GoogleCloudMessaging gcm;
    /**
     * Gives each upstream GCM message a distinct id string: "1", then "2", and so on across
     * registrations.
     */
    AtomicInteger msgId = new AtomicInteger();
    /**
     * Written on the background registration thread.
     */
    String regid;
    
  //Google Menssage
    static final String GOOGLETAG = "Google Message";
    
    @Override
    protected void onLoadNativeLibraries(){
    	super.onLoadNativeLibraries();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The logo is added to mFrameLayout here, so it covers the game view until the fade
        // removes it.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        hideNavigationBar();
        
        //LOGO
        mLogoView = new ImageView(this);
        mLogoView.setImageResource(R.drawable.topfun);
        mLogoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mFrameLayout.addView(mLogoView);
        
        //VOLUME
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        
        context = getApplicationContext();
        LocalNotification.getInstance();
        
        // Fades the logo out step by step and removes it once fully transparent
		mHandler = new Handler() {
 public void handleMessage(Message msg) {
  super.handleMessage(msg);
  try{
   // Both branches apply the same 0 to 255 value. setImageAlpha exists only from API 16, so API 16
   // and older use the int setAlpha.
   if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN)
   {
    if(mLogoView!=null)
    {
     Log.d("updatelogoAlpha",""+logo_alpha);
     mLogoView.setAlpha(logo_alpha);
     mLogoView.invalidate();
    }
   }else{
    if(mLogoView!=null)
    {
     Log.d("updatelogoAlpha",""+logo_alpha);
     mLogoView.setImageAlpha(logo_alpha);
     mLogoView.invalidate();
    }
   }
   
   // The final tick arrives after isLogoFading became false, so the logo is drawn at alpha 0 once and
   // then detached. mLogoView is nulled, which also ends the fade thread's loop.
   if(!isLogoFading)
   {
    Log.d(TAG,"remove logo come here");
    mFrameLayout.removeView(mLogoView);
    mLogoView = null;
   }
  }catch(Exception ex)
  {
   ex.printStackTrace();
  }
 }
};
        // Points the button at a default page at first. createFBLikeButton retargets it to the
        // game's object id before adding it.
        if(mLikeView == null)
        {
        	mLikeView = new LikeView(this);
        	Log.d("appActivity", "mLikeView = "+mLikeView);
        	mLikeView.setObjectIdAndType(
        	        "https://www.facebook.com/examplepage",
        	        LikeView.ObjectType.PAGE);
        	mLikeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        }
        
        //BATTERY
        mBatteryInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The level is converted to a percentage with integer division. Level 45 on scale
                // 50 gives 90, and level 33 on scale 70 gives 47. The default scale of 100 avoids
                // dividing by zero when that extra is absent.
                int per = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                        / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                if (per != currentBattery) {
                    currentBattery = per;
                    nativeOnBatteryChanged(per);
                }
            }
        };
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level right away
        // and the game learns it at startup.
        registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        
        //SMS
        mSmsSentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getResultCode is Activity.RESULT_OK on success or an SmsManager error code, and
                // it is forwarded unchanged.
                sendSMSResultCallback(getResultCode());
            }
        };
        // This action matches the intent wrapped in sendSMS's sentPI, so each sent part triggers
        // this receiver.
        registerReceiver(mSmsSentReceiver, new IntentFilter("SENT_SMS_ACTION"));
    }
    
    @Override
    protected void onDestroy() {
        // Unregisters both receivers registered in onCreate before the activity is torn down.
        unregisterReceiver(mBatteryInfoReceiver);
        unregisterReceiver(mSmsSentReceiver);
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Forwards the resume to the plugins, to Facebook and to local notifications. onPause
    	// mirrors this for the plugins and notifications only.
    	PluginWrapper.onResume();
    	FacebookWrapper.onResume(RummyAppActivity.this);
        LocalNotification.getInstance().onResume(false);

    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	PluginWrapper.onPause();
        LocalNotification.getInstance().onPause(false);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// Re-applies the immersive flags whenever focus returns, since dialogs or system UI can
    	// bring the bars back.
    	if (hasFocus) {
    		hideNavigationBar();
        }
    }
     
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RummyApp should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        PluginWrapper.init(this);
        PluginWrapper.setGLSurfaceView(glSurfaceView);
        
        FacebookWrapper.onCreate(this);
    
        return glSurfaceView;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook proxy sees every result first. PluginWrapper returns true when it consumed
        // the result, and only otherwise does the base class get it. The album check below runs in
        // both cases.
        FacebookWrapper.getProxy().onActivityResult(requestCode, resultCode, data);
        if (!PluginWrapper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        
        // Request code 1001 carries the album picker result. On any result other than RESULT_OK,
        // the native side receives "-1" in place of an image URL, together with the original crop
        // type, which is kept here too for a cancel that brings no intent.
        if(requestCode == 1001)
    	{
    		if(resultCode!=Activity.RESULT_OK)
    	    {
    	    	albumSelectionCallback("-1", data == null ? albumCropType : data.getExtras().getInt("type"));
    	    	Log.e("appActivity", "onActivityResult resultCode err");
    	    	return;
    	    }
    		// On success, the extras must carry both "imageUrl" and "type".
    		String imgurl = data.getExtras().getString("imageUrl");
    		Log.d("appActivity imgurl", imgurl.toString());
    	    albumSelectionCallback(imgurl, data.getExtras().getInt("type"));
    	    Log.d("appActivity", "onActivityResult");
    	}
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }
    
    private void AppFlyerSendLoginTrack(String userId)
    {
    }

    // Native Method Access

    public native static void albumSelectionCallback(String imgUrl, int type);
    public native static void sendSMSResultCallback(int result);

    /**
     * Crop type of the last picker launch. It is passed back on a cancel whose intent is null.
     */
    private int albumCropType = 0;

    public void startAlbumSelection(int cropType){
    	
    	// On API 23 and above without read access, both storage permissions are requested with
    	// code 1, and the picker is not opened in this call. The game has to call again once
    	// access is granted.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
                return; // not accepted, no access
            }
        } // else auto accepted
    	
    	
    	try{
	    	Log.d("appActivity", "startAlbumSelection");
	    	Intent album = new Intent(this, AlbumActivity.class);
	    	
	    	album.putExtra("type", cropType);
	    	// Stored before launching so a later cancel can still report the type.
	    	albumCropType = cropType;
	    	this.startActivityForResult(album, 1001);
    	}catch(Exception ex)
    	{
    		Log.e("startAlbumSelection", ex.toString());
    	}
    }
    
    public void openFaceBookApp(String facebookUrl, String pageID){
    	Log.d("appActivity", "openFaceBookApp");
    	try {
    	    // Throws NameNotFoundException when the Facebook app is not installed
    	    getPackageManager().getPackageInfo("com.facebook.katana", 0);
    	    Uri uri = Uri.parse("fb://page/"+pageID);
    	    startActivity(new Intent(Intent.ACTION_VIEW, uri));
    	} catch (PackageManager.NameNotFoundException e) {
    		Log.e("openFaceBookApp", " Exception : " + e.toString());
    		e.printStackTrace();
    		try {
    			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    	    //normal web url
    	}
    }
    
    //SMS
    
    public void sendSMS(String phoneNumber, String message) {
		Log.d("sendSMS","sendSMS");
        // From API 23 on, a missing SMS permission triggers the request, and the game is told that
        // this message failed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 2);
            sendSMSResultCallback(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
            return;
        }
        SmsManager smsManager = SmsManager.getDefault();
        // Request code 0 and flags 0 mean equal intents return the same PendingIntent, which is
        // reused for every part below.
        PendingIntent sentPI = PendingIntent.getBroadcast(RummyAppActivity.this, 0, new Intent("SENT_SMS_ACTION"), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(RummyAppActivity.this, 0, new Intent("DELIVERED_SMS_ACTION"), 0);
    	//If the text message is too long and exceeds the limit, split message
        ArrayList<String> parts = smsManager.divideMessage(message);
        // Each part reports separately through mSmsSentReceiver, so a 200-character GSM message
        // split into 153 and 47 characters gives the game two callbacks.
        for( String part: parts ) {
            smsManager.sendTextMessage(phoneNumber, null, part, sentPI, deliveredPI);
        }
	}
    
    private WebView m_webView;
	public void showWebView(String webViewUrl, String appStoreUrl)
    {
    	Log.d("appActivity appStoreUrl", appStoreUrl);
    	Log.d("appActivity webViewUrl", webViewUrl);
    	// Play Services availability decides whether the store link can be used.
    	int result  =  GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
    	Log.d("appActivity appStoreUrl ", ""+result);
    	// The literal string "null" counts as no store URL. The web URL is used only when the store
    	// path is not taken and it is non-empty.
    	if(result==ConnectionResult.SUCCESS && (appStoreUrl!=null)&& !appStoreUrl.equalsIgnoreCase("null")){
    		Log.d("show ","appStoreUrl");
    		try{
    			Uri apkurl =  Uri.parse(appStoreUrl);
    	        Intent intent = new Intent(Intent.ACTION_VIEW, apkurl);
    	        // Pinning the Play Store package keeps other apps from handling the store URL.
    	        intent.setPackage("com.android.vending");
    	        // Needed because the launch goes through the application context rather than the
    	        // activity.
    	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	        context.startActivity(intent);
    		}catch(Exception ex){
    			Log.e("showAppStoreUrl", " Exception : " + ex.toString());
    			ex.printStackTrace();
    		}
    	}
    	else if(!webViewUrl.isEmpty())
    	{
    		Log.d("show","webViewUrl");
    		try{
    			 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webViewUrl)));
    		}catch(Exception ex){
    			Log.e("showWebViewUrl", " Exception : " + ex.toString());
    			ex.printStackTrace();
    		}
    	}
    }
    
    public void createFBLikeButton(final String objId)
    {
    	// View changes must happen on the UI thread, so the work is posted. A second call without
    	// removeFBLikeButton in between makes addView throw, because the view already has a
    	// parent; the catch logs that.
    	Log.d("appActivity", "createFBLikeButton");
    	runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				try{
					if(mLikeView != null)
					{
						mLikeView.setObjectIdAndType(
		        				objId,
		        				LikeView.ObjectType.PAGE);
						mLikeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
						 mFrameLayout.addView(mLikeView);
					}
				}catch(Exception ex)
		    	{
		    		Log.e("createFBLikeButton", " Exception : " + ex.toString());
		    		ex.printStackTrace();
		    	}
			}
    	});
    }
    
    public void removeFBLikeButton()
    {
    	// Only detaches the view and keeps mLikeView, so createFBLikeButton can add it again.
    	Log.d("appActivity", "removeFBLikeButton");
    	runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try{
					if(mLikeView != null)
					{
						mFrameLayout.removeView(mLikeView);
					}
				}catch(Exception ex)
		    	{
		    		Log.e("removeFBLikeButton", " Exception : " + ex.toString());
		    		ex.printStackTrace();
		    	}
			}
    	});
    }

    public void showFBLikeButton(final int isShow)
    {
    	// A value of 0 hides the button and keeps its layout space (INVISIBLE). Any other value
    	// shows it.
    	Log.d("appActivity", "showFBLikeButton");
    	runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				try{
					if(mLikeView != null)
					{
						if(isShow == 0)
						{
							mLikeView.setVisibility(View.INVISIBLE);
							Log.d("showFBLikeButton", "hide");
						}
						else
						{
							mLikeView.setVisibility(View.VISIBLE);
							Log.d("showFBLikeButton", "show");
						}
					}
				}catch(Exception ex)
		    	{
		    		Log.e("showFBLikeButton", " Exception : " + ex.toString());
		    		ex.printStackTrace();
		    	}
			}
    	});
    }
    
    public void setFBLikeButtonPosition(final int x, final int y)
    {
    	Log.d("appActivity", "setFBLikeButtonPosition");
    	runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				try{
					if(mLikeView != null)
					{
						// The button is centred horizontally and pushed down by a top padding of y
						// minus 35. For y = 100 the padding is 65.
						mLikeView.setPadding(0, y-35, 0, 0);
						mLikeView.setHorizontalAlignment(LikeView.HorizontalAlignment.CENTER);
					}
				}catch(Exception ex)
		    	{
		    		Log.e("setFBLikeButtonPosition", " Exception : " + ex.toString());
		    		ex.printStackTrace();
		    	}
			}
    	});
    }
    
  //BATTERY
    public native static void nativeOnBatteryChanged(int per);
    
  //VOLUME
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) 
    {
    	// Volume keys move the music stream by one step, show the system volume UI and consume the
    	// event. Every other key goes to the base class.
    	int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    	
    	switch(keyCode)
    	{
    	case KeyEvent.KEYCODE_VOLUME_UP: // Volume UP
    		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, AudioManager.FLAG_SHOW_UI);
    		return true;
    	case KeyEvent.KEYCODE_VOLUME_DOWN:// Volume Down
    		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, AudioManager.FLAG_SHOW_UI);
    		return true;
    	default:
    		return super.onKeyDown(keyCode, event);
    	}
    }
  
  //GOOGLE mesage regist.
    public void startGoogleMsgReg()
    {
    	
    	// Registration starts only when Play Services is available. The network calls run in an
    	// AsyncTask, away from the main thread.
    	Log.d("startGoogleMsgReg", " startGoogleMsgReg ");
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
    	if (checkPlayServices()) 
        {
            Log.d("startGoogleMsgReg", " registerInBackground ");
            registerInBackground();
        }
        else 
        {
        	Log.i(GOOGLETAG, "No valid Google Play Services APK found.");
        }
    	
        Log.d("startGoogleMsgReg", " start to send intent ");
    }
    
    public native static void nativeSendGoogleMsgRegid2Server(String regId);
    
    /**
     * Starts a thread that ticks the fade every 10 ms. The thread exits once isLogoFading is false or
     * the logo view has already been removed.
     */
    public void onCloseLogoActivity() {
		Log.d("appActivity","onGameLoadComplete");
		try {
			new Thread(new Runnable(){
			public void run(){
				Log.d(TAG,"remove logo");
				 while(isLogoFading)
				 {
					if(mLogoView == null)
						return;
				  try{
					  Thread.sleep(10);
					  Log.d("thread", " updatelogoAlpha ");
					  updatelogoAlpha();
				  }catch(InterruptedException ex)
				  {
					  ex.printStackTrace();
				  }
				 }
			}
		}).start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
    
    private boolean checkPlayServices() {
        // Only SUCCESS counts. Any other status (missing, needs update, disabled) returns false,
        // and no resolution dialog is shown.
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        Log.d("checkPlayServices", " result " + result );
        if (result != ConnectionResult.SUCCESS)
        return false;
        
        return true;
    }
    
    /**
     * Each call lowers the alpha by 8 from 255, so 31 calls reach 7. The 32nd call clamps it to 0
     * and clears isLogoFading, so the fade takes about 32 ticks of 10 ms. The new value is shown by
     * posting to mHandler rather than set here.
     */
    private void updatelogoAlpha()
    {
    	 if((logo_alpha - 8)>=0){
    	  logo_alpha -= 8;
    	 }else{
    	  logo_alpha =0;
    	  isLogoFading = false;
    	 }
    	 // The message has no content. The handler reads logo_alpha and isLogoFading directly, so
    	 // one message is sent per tick.
    	 mHandler.sendMessage(mHandler.obtainMessage());
    }
    
    @SuppressWarnings("unused")
	private void storeRegistrationId(Context context, String regId) {
        // Saves the id together with the current versionCode so getRegistrationId can spot an app
        // update. It runs on the background thread, where the synchronous commit does not block
        // the UI.
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(GOOGLETAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
    
    /**
     * Returns an empty string when no id is stored or when it was saved under another versionCode.
     * A missing version is read as Integer.MIN_VALUE.
     */
    private String getRegistrationId(Context context) {
    	Log.d("getRegistrationId", "getRegistrationId");
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(GOOGLETAG, "Registration not found.");
            return "";
        }
        Log.d("getRegistrationId","id stored " + registrationId);
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(GOOGLETAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
    
    /**
     * Order in the task: get the GCM instance, unregister any still-valid stored id, register
     * anew, hand the id to native code, store it, then send one upstream message. A failed
     * register jumps to the outer catch, which skips the hand-off, the storing and the send. The
     * error text is then logged in onPostExecute on the UI thread.
     */
    private void registerInBackground() 
    {
    	Log.d("registerInBackground ", "regester in back");
    	new AsyncTask<Void, Void, String>() 
        {
            @Override
            protected String doInBackground(Void... params) 
            {
                String msg = "";
                try {
                    if (gcm == null) 
                    {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = getRegistrationId(context);
                    if(!regid.isEmpty())
                    {
                    	// A failed unregister is only logged, and registration still goes ahead.
                    	try 
                    	{
                                    	gcm.unregister();
                           } catch (IOException e) 
                           {
                               e.printStackTrace();
                           }	
                    }
                    regid  = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    Log.d("registerInBackground ",msg);
                    
                    // Persist the regID - no need to register again.
                    sendRegistrationIdToBackend(regid);
                    storeRegistrationId(context, regid);
                    
                     Log.d("registerInBackground ", "start to send msg");
                     try {
                        Bundle data = new Bundle();
                        data.putString("my_message", "Hello World");
                        data.putString("my_action","com.google.android.gcm.demo.app.ECHO_NOW");
                        String id = Integer.toString(msgId.incrementAndGet());
                        // Upstream messages are addressed to the sender id at gcm.googleapis.com.
                        // A send failure is logged and does not change the returned text.
                        gcm.send(SENDER_ID + "@gcm.googleapis.com", id, data);
                        } catch (IOException ex) {
                            String sendError = "Error :" + ex.getMessage();
                            Log.d("registerInBackground ", " send exception " + sendError);
                        }
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            	Log.d("onPostExecute ", msg);
            }
        }.execute(null, null, null);
    }
    
    /**
     * Reads versionCode from the app's own package. Failing to find the app's own package is
     * turned into a RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    private SharedPreferences getGcmPreferences(Context context) {
    	
        // The file is named after the class, "RummyAppActivity", and is opened in private mode
        // from the activity itself rather than from the passed context.
        return getSharedPreferences(RummyAppActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }
    private void sendRegistrationIdToBackend(String regId)
    {
    	// Passes the fresh id to native code. It is called before storeRegistrationId, so the game
    	// gets the id even if saving it fails.
    	nativeSendGoogleMsgRegid2Server(regId);
    }
    
    private void hideNavigationBar()
    {
	    // From API 19 on, sticky immersive mode hides both bars, lets a swipe show them briefly,
	    // and lays content out as if they were absent so the GL view keeps its size. Older
	    // versions are left unchanged.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	    {
	    	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
																        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
																        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
																        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
																        | View.SYSTEM_UI_FLAG_FULLSCREEN
																        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	    }
    }
}
