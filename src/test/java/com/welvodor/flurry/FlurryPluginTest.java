/*
 * Checks FlurryPlugin through the FlurryAgent and FlurryAds lines that it writes to the Android
 * log, and through the MandoFlurryAppCircleAndroidManager messages that it sends. A session
 * follows the activity's start and stop only once initialize has been called. Ads depend on the
 * mando.flurry.ads.available config key, which a test sets itself and EngineTestCase puts back
 * afterwards.
 */
package com.welvodor.flurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvodor.config.BuildConfig;
import com.welvodor.game.EngineTestCase;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class FlurryPluginTest extends EngineTestCase
{
  private static final String MANAGER = "MandoFlurryAppCircleAndroidManager.";
  
  private FlurryPlugin flurry()
  {
    return FlurryPlugin.instance();
  }
  
  @Test
  public void initializeStartsTheSessionAndTheActivityStartsAndEndsIt()
  {
    // Without initialize, starting and stopping the activity logs no session.
    controller.pause().stop().restart().resume();
    assertEquals("", log("FlurryAgent"));
    
    flurry().initialize(true);
    controller.pause().stop().restart();
    // That is one start from initialize, an end at stop, and a new start at restart.
    assertEquals("Session started with key YOUR_FLURRY_KEY\nSession ended with key YOUR_FLURRY_KEY\nSession started with key YOUR_FLURRY_KEY\n", log("FlurryAgent"));
    
    ShadowLog.clear();
    // Passing false selects the COPPA key.
    flurry().initialize(false);
    assertEquals("Session started with key YOUR_FLURRY_COPPA_KEY\n", log("FlurryAgent"));
    
    // A script may initialize a plugin that no activity has reached yet.
    ShadowLog.clear();
    FlurryPlugin oEarly = new FlurryPlugin();
    oEarly.initialize(true);
    assertEquals("", log("FlurryAgent"));
    // The session that the early initialize asked for starts only once the plugin's activity is
    // created.
    oEarly.onActivityCreate(activity, null);
    assertEquals("Session started with key YOUR_FLURRY_KEY\n", log("FlurryAgent"));
  }
  
  @Test
  public void logEventRecordsTheEventWithItsParameters()
  {
    flurry().logEvent("level_up", "level;3|");
    assertTrue(log("Mando / Flurry").contains("FlurryAnalytics is disabled"));
    
    flurry().initialize(true);
    flurry().logEvent("level_up", "level;3|mode;hard|");
    String sEvent = log("FlurryAgent").split("\n")[1];
    assertTrue(sEvent, sEvent.startsWith("Event level_up {") && sEvent.contains("level=3") && sEvent.contains("mode=hard"));
    
    flurry().logEvent("", "level;3|");
    assertTrue(log("Mando / Flurry").contains("Invalid event name! sEventName ="));
    // Still two lines: the event with the empty name was refused and never logged.
    assertEquals(2, ShadowLog.getLogsForTag("FlurryAgent").size());
  }
  
  @Test
  public void adsRunWhenAvailable()
  {
    // Turns ads on for this test only, since endApp restores the config.
    BuildConfig.GAME_CONFIG.put("mando.flurry.ads.available", "true");
    flurry().initialize(true);
    flurry().initializeCookies("player-7");
    assertTrue(log("FlurryAds").contains("gameuserid=player-7"));
    assertFalse(flurry().isOfferAvailable());
    
    flurry().cacheOffer();
    assertTrue(flurry().isOfferAvailable());
    flurry().showOffer("menu");
    assertFalse(flurry().isOfferAvailable());
    flurry().showOffer("menu");
    assertEquals(Arrays.asList(MANAGER + "OnCacheOffer(success)", MANAGER + "OnShowOffer(success)", MANAGER + "OnShowOffer(success)", MANAGER + "OnShowOffer(error)"), messages);
  }
  
  @Test
  public void adsAnswerErrorInThePremiumBuild()
  {
    // Without the ads key, caching and showing an offer both answer error, and no offer becomes
    // available.
    flurry().initialize(true);
    flurry().cacheOffer();
    assertFalse(flurry().isOfferAvailable());
    flurry().showOffer("menu");
    assertEquals(Arrays.asList(MANAGER + "OnCacheOffer(error)", MANAGER + "OnShowOffer(error)"), messages);
  }
}
