/*
 * Connects the game to Flurry analytics and fullscreen ads through one shared instance. Setup runs
 * once initialize() has supplied the age flag and onActivityCreate() has supplied an activity, in
 * either order; it reads the feature switches and the session key from GameConfig and starts a
 * session. logEvent() turns a packed parameter string into a map and sends the event, while
 * cacheOffer() and showOffer() run ad fetch and display on the UI thread. The ad callbacks update
 * the cached flag and report outcomes to the engine as OnCacheOffer or OnShowOffer messages.
 */
package com.welvodor.flurry;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.welvodor.game.GameConfig;
import com.welvodor.game.MandoPlugin;

import java.util.HashMap;
import java.util.Map;

public class FlurryPlugin
  extends MandoPlugin
    implements FlurryAdListener
{
  private static final String TAG = "Mando / Flurry";
  /**
   * Created on the first instance() call; PluginManager reaches that method by reflection to
   * register the plugin.
   */
  private static FlurryPlugin s_oInstance = null;
  private boolean _bIsInitialized;
  private Activity m_oActivity = null;
  private boolean m_bIsOlderEnough = false;
  private boolean _enabledAnalytics = false;
  private boolean _enabledAds = false;
  private final String hookName = "HOG3D_VIDEO_HOOK";
  private String _flurryKey = null;
  /**
   * Built in setup() from the stored activity; cacheOffer() and showOffer() pass it to FlurryAds,
   * so both depend on setup() having run.
   */
  private FrameLayout layout = null;
  /**
   * Set true by spaceDidReceiveAd() and back to false by showOffer(); isOfferAvailable() reports
   * it, and cacheOffer() skips fetching while it is true.
   */
  private boolean _isAdsCached = false;
  
  public static FlurryPlugin instance()
  {
    if (s_oInstance == null) {
      s_oInstance = new FlurryPlugin();
    }
    return s_oInstance;
  }
  
  public String getName()
  {
    return "com.welvodor.flurry";
  }
  
  /**
   * The flag is set before setup() because setup() ends by calling onActivityStart(), which starts
   * a session only when this flag is true. Before any activity is here, setup() waits for
   * onActivityCreate().
   */
  public void initialize(boolean bIsOlderEnough)
  {
    this._bIsInitialized = true;
    this.m_bIsOlderEnough = bIsOlderEnough;
    if (this.m_oActivity != null) {
      setup(bIsOlderEnough);
    }
  }
  
  /**
   * If initialize() has run, setup() runs here with the stored age flag so the layout and
   * session use the newly supplied activity.
   */
  public void onActivityCreate(Activity oActivity, Bundle savedInstanceState)
  {
    logd(TAG, "FlurryPlugin.onActivityCreate");
    this.m_oActivity = oActivity;
    if (this._bIsInitialized) {
      setup(this.m_bIsOlderEnough);
    }
  }
  
  public void setup(boolean bIsOlderEnough)
  {
    logd(TAG, "FlurryPlugin.setup: " + bIsOlderEnough);
    this.m_bIsOlderEnough = bIsOlderEnough;
    // Registers this object for the ad callbacks below before any fetch can start.
    FlurryAds.setAdListener(this);
    this.layout = new FrameLayout(this.m_oActivity);
    
    // Each feature is on only when both its enabled key and its available key read "true", case
    // ignored; a missing key parses as false, so enabled=true with no available key leaves the
    // feature off.
    this._enabledAnalytics = (GameConfig.getBool("com.welvodor.flurry.analytics.enabled") && GameConfig.getBool("mando.flurry.analytics.available"));
    this._enabledAds = (GameConfig.getBool("com.welvodor.flurry.ads.enabled") && GameConfig.getBool("mando.flurry.ads.available"));
    // A player who is not old enough gets the coppa key, and every later session start uses
    // whichever key is chosen here.
    if (!bIsOlderEnough) {
      this._flurryKey = GameConfig.getString("mando.flurry.key.coppa");
    } else {
      this._flurryKey = GameConfig.getString("mando.flurry.key");
    }
    logd(TAG, "Initialize flurry. Will use " + (bIsOlderEnough ? "normal" : "coppa") + " key. Ads=" + this._enabledAds + " analytics=" + this._enabledAnalytics);
    
    onActivityStart(this.m_oActivity);
  }
  
  public void onActivityStart(Activity oActivity)
  {
    // PluginManager.onStart() also routes here, so a new session begins on each activity start
    // once initialize() has run.
    if (this._bIsInitialized) {
      FlurryAgent.onStartSession(oActivity, this._flurryKey);
    }
  }
  
  public void onActivityStop(Activity oActivity)
  {
    if (this._bIsInitialized)
    {
      logd(TAG, "Stopping Flurry Session");
      FlurryAgent.onEndSession(oActivity);
    }
  }
  
  public void logEvent(String sEventName, String sEventParams)
  {
    // The flag stays false until setup() sets it, so events logged earlier are dropped with an
    // error.
    if (this._enabledAnalytics)
    {
      logd(TAG, "FlurryLogEvent with params: " + sEventName + " and " + sEventParams);
      
      Map<String, String> oMap = new HashMap<>();
      // For example "level;3|mode;hard|" yields level=3 and mode=hard; the map is built before the
      // event name is checked.
      fillMap(oMap, sEventParams);
      if (m_bLogEnabled)
      {
        String sLogMessage = "Event Name: " + sEventName + ". Params: ";
        for (Map.Entry<String, String> entry : oMap.entrySet()) {
          sLogMessage = sLogMessage + entry.getKey() + "=" + entry.getValue() + ", ";
        }
        logd(TAG, sLogMessage);
      }
      // A null or empty name is reported and not sent, and the parsed parameters are discarded.
      if ((sEventName == null) || (sEventName.length() == 0)) {
        Log.e(TAG, "Invalid event name! sEventName =" + sEventName);
      } else {
        FlurryAgent.logEvent(sEventName, oMap);
      }
    }
    else
    {
      Log.e(TAG, "FlurryAnalytics is disabled or has not been initialized properly. Ignoring call to LogEvent.");
    }
  }
  
  // Parses "key;value|key;value|" entries; each entry must end with '|'.
  private static void fillMap(Map<String, String> oMapToFill, String sEventInfo)
  {
    int iEntryDelimiter = sEventInfo.indexOf('|');
    int iStartEntry = 0;
    // Text after the last '|' is never read, so "a;1|b;2" yields only a=1; a repeated key keeps
    // its last value.
    while (iEntryDelimiter >= 0)
    {
      String sEntry = sEventInfo.substring(iStartEntry, iEntryDelimiter);
      // Each entry needs a ';', because without one indexOf gives -1 and substring(0, -1) throws;
      // only the first ';' splits, so "k;x;y" maps k to "x;y".
      int iKeyValueDelimiter = sEntry.indexOf(';');
      String sKey = sEntry.substring(0, iKeyValueDelimiter);
      String sValue = sEntry.substring(iKeyValueDelimiter + 1);
      oMapToFill.put(sKey, sValue);
      iStartEntry = iEntryDelimiter + 1;
      iEntryDelimiter = sEventInfo.indexOf('|', iStartEntry);
    }
  }
  
  public void initializeCookies(String id)
  {
    if (this._enabledAds)
    {
      Map<String, String> map = new HashMap<>();
      map.put("gameuserid", id);
      FlurryAds.setUserCookies(map);
    }
  }
  
  public void cacheOffer()
  {
    if (this._enabledAds)
    {
      // A cached ad is reported as success at once, with no new fetch.
      if (this._isAdsCached) {
        logd(TAG, "FlurryAds already cached!");
        sendMessage("MandoFlurryAppCircleAndroidManager", "OnCacheOffer", "success");
      } else {
        // The fetch takes the FrameLayout, and Android views belong to the UI thread; its result
        // arrives later through spaceDidReceiveAd() or spaceDidFailToReceiveAd().
        this.m_oActivity.runOnUiThread(new Runnable()
        {
          public void run()
          {
            logd(TAG, "FlurryAds caching offer...");
            FlurryAds.fetchAd(m_oActivity, hookName, layout, FlurryAdSize.FULLSCREEN);
          }
        });
      }
    }
    else
    {
      sendMessage("MandoFlurryAppCircleAndroidManager", "OnCacheOffer", "error");
      logd(TAG, "FlurryAds is disabled or has not been initialized properly. Ignoring call to cacheOffer.");
    }
  }
  
  public boolean isOfferAvailable()
  {
    boolean bAvailable = false;
    if (this._enabledAds)
    {
      bAvailable = this._isAdsCached;
    }
    else
    {
      logd(TAG, "FlurryAds is disabled or has not been initialized properly. Ignoring call to isOfferAvailable.");
      
      bAvailable = false;
    }
    return bAvailable;
  }
  
  public void showOffer(String sLocation)
  {
    if (this._enabledAds)
    {
      if (!this._isAdsCached) {
        logd(TAG, "Ads was NOT cached!");
      }
      // Clearing the flag before display makes the next cacheOffer() fetch a fresh ad; display is
      // still attempted when nothing was cached.
      this._isAdsCached = false;
      this.m_oActivity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          FlurryAds.displayAd(m_oActivity, hookName, layout);
          logd(TAG, "FlurryAds showing offer...");
        }
      });
    }
    else
    {
      sendMessage("MandoFlurryAppCircleAndroidManager", "OnShowOffer", "error");
      logd(TAG, "FlurryAds is disabled or has not been initialized properly. Ignoring call to showOffer.");
    }
  }
  
  public boolean shouldDisplayAd(String adSpace, FlurryAdType type)
  {
    return true;
  }
  
  public void spaceDidFailToReceiveAd(String adSpace)
  {
    logd(TAG, "FAILED TO RECEIVE AD");
    sendMessage("MandoFlurryAppCircleAndroidManager", "OnCacheOffer", "error");
  }
  
  /**
   * Completes a fetch begun in cacheOffer(): the ad counts as cached from here until showOffer()
   * runs.
   */
  public void spaceDidReceiveAd(String adSpace)
  {
    logd(TAG, "RECEIVED AD");
    sendMessage("MandoFlurryAppCircleAndroidManager", "OnCacheOffer", "success");
    this._isAdsCached = true;
  }
  
  public void onAdClicked(String adSpace)
  {
    logd(TAG, "AD CLICKED");
  }
  
  public void onAdClosed(String adSpace)
  {
    logd(TAG, "AD CLOSED");
    // Both closing an ad and finishing a video report OnShowOffer success.
    sendMessage("MandoFlurryAppCircleAndroidManager", "OnShowOffer", "success");
  }
  
  public void onAdOpened(String adSpace)
  {
    logd(TAG, "AD OPENED");
  }
  
  public void onApplicationExit(String adSpace) {}
  
  public void onRenderFailed(String adSpace)
  {
    logd(TAG, "RENDER FAILED FOR " + adSpace);
    // A failed render reports OnShowOffer error; showOffer() has already cleared the cached flag.
    sendMessage("MandoFlurryAppCircleAndroidManager", "OnShowOffer", "error");
  }
  
  public void onVideoCompleted(String adSpace)
  {
    logd(TAG, "VIDEO COMPLETED");
    sendMessage("MandoFlurryAppCircleAndroidManager", "OnShowOffer", "success");
  }
}
