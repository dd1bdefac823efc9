/*
 * Makes each test run against a fresh EngineActivity that looks like a new process. startApp sets
 * the s_oInstance singletons of PluginManager, FacebookPlugin and FlurryPlugin, and the active
 * session, to null, then builds and sets up the activity and installs a delegate that records into
 * messages. endApp ends the activity if the test has not already done so, and puts back the game
 * config copied when the test object was built, so config changes never leak into the next test.
 */
package com.welvodor.game;

import android.os.Bundle;

import com.facebook.Session;
import com.welvodor.config.BuildConfig;
import com.welvodor.example.EngineActivity;
import com.welvodor.facebook.FacebookPlugin;
import com.welvodor.flurry.FlurryPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Starts the engine's activity as a new run of the app and records the messages the engine
 * receives as "Receiver.function(parameter)".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTestCase
{
  protected final List<String> messages = new ArrayList<String>();
  protected ActivityController<EngineActivity> controller;
  protected EngineActivity activity;
  /**
   * JUnit builds a new test object for each test, so this copy is the config as it stood before
   * that test.
   */
  private final HashMap<String, String> m_oBuildConfig = new HashMap<String, String>(BuildConfig.GAME_CONFIG);
  
  @Before
  public void startApp() throws Exception
  {
    startApp(null);
  }
  
  @After
  public void endApp()
  {
    // A test that already destroyed the activity is not destroyed a second time.
    if (!activity.isDestroyed()) {
      controller.pause().stop().destroy();
    }
    BuildConfig.GAME_CONFIG.clear();
    BuildConfig.GAME_CONFIG.putAll(m_oBuildConfig);
  }
  
  /**
   * A new process: no singleton or active session is left from before.
   */
  protected void startApp(Bundle savedInstanceState) throws Exception
  {
    for (Class<?> oClass : new Class<?>[] { PluginManager.class, FacebookPlugin.class, FlurryPlugin.class })
    {
      Field oInstance = oClass.getDeclaredField("s_oInstance");
      oInstance.setAccessible(true);
      oInstance.set(null, null);
    }
    Session.setActiveSession(null);
    controller = Robolectric.buildActivity(EngineActivity.class);
    // The saved bundle reaches onCreate, so the plugins can restore from it.
    controller = savedInstanceState == null ? controller.setup() : controller.setup(savedInstanceState);
    activity = controller.get();
    // Replaces the printing delegate that EngineActivity set in onCreate, so any message sent
    // during creation was printed rather than recorded.
    PluginManager.instance().setEngineDelegate((sName, sFunction, sParameter) -> messages.add(sName + "." + sFunction + "(" + sParameter + ")"));
  }
  
  protected static String log(String sTag)
  {
    StringBuilder oLog = new StringBuilder();
    for (ShadowLog.LogItem oItem : ShadowLog.getLogsForTag(sTag)) {
      oLog.append(oItem.msg).append('\n');
    }
    return oLog.toString();
  }
}
