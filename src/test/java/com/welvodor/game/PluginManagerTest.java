/*
 * Checks how PluginManager registers plugins from the mando.plugin.N config slots, how it forwards
 * lifecycle calls and messages, and how GameConfig looks up values. The probe plugin joins by
 * being named in a slot. restartPlugins reruns PluginManager's destroy and create on the live
 * activity so that config changes take effect, clearing the probe's record in between so that only
 * the new create shows.
 */
package com.welvodor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.welvodor.config.BuildConfig;
import com.welvodor.facebook.FacebookPlugin;
import com.welvodor.probe.ProbePlugin;

import java.util.Arrays;

import org.junit.Test;

public class PluginManagerTest extends EngineTestCase
{
  private static final String TAG = "Mando / PluginManager";
  
  private void restartPlugins()
  {
    PluginManager.instance().onDestroy();
    ProbePlugin.calls.clear();
    PluginManager.instance().onCreate(activity, null);
  }
  
  @Test
  public void startUpRegistersTheConfiguredPluginsAndCreatesThem()
  {
    assertTrue(PluginManager.instance().isPluginEnabled("com.welvodor.facebook"));
    assertTrue(GameConfig.isPluginEnabled("com.welvodor.flurry"));
    // The probe is in no slot by default.
    assertFalse(GameConfig.isPluginEnabled("com.welvodor.probe"));
    // Creating the plugins hands Facebook the activity and opens an active session; destroy later
    // clears the activity again.
    assertSame(activity, FacebookPlugin.m_oActivity);
    assertNotNull(Session.getActiveSession());
    assertFalse(log(TAG).contains("is not available"));
    
    // An unavailable plugin is registered with a warning naming its key.
    BuildConfig.GAME_CONFIG.put("mando.flurry.available", "false");
    BuildConfig.GAME_CONFIG.put("mando.plugin.2", "Probe");
    restartPlugins();
    // Flurry is still registered; only the warning marks it.
    assertTrue(log(TAG).contains("not available (mando.flurry.available = false)"));
    assertTrue(GameConfig.isPluginEnabled("com.welvodor.flurry"));
    assertEquals(Arrays.asList("create"), ProbePlugin.calls);
  }
  
  @Test
  public void aSlotAfterAnEmptyOneRegistersAndAnUnknownNameIsSkipped()
  {
    BuildConfig.GAME_CONFIG.put("mando.plugin.0", "");
    BuildConfig.GAME_CONFIG.put("mando.plugin.3", "Nothing");
    BuildConfig.GAME_CONFIG.put("mando.plugin.4", "Probe");
    restartPlugins();
    assertFalse(GameConfig.isPluginEnabled("com.welvodor.facebook"));
    assertTrue(GameConfig.isPluginEnabled("com.welvodor.flurry"));
    assertTrue(GameConfig.isPluginEnabled("com.welvodor.probe"));
    // A slot's name gives the class: Nothing becomes com.welvodor.nothing.NothingPlugin, just as
    // Probe becomes com.welvodor.probe.ProbePlugin. Slot 0 is empty, so Facebook is missing, while
    // slot 1 and slot 4 still register.
    assertTrue(log(TAG).contains("mando.plugin.1 is not empty ('Flurry')but mando.plugin.0 was."));
    assertTrue(log(TAG).contains("Plugin registration failed: com.welvodor.nothing.NothingPlugin."));
  }
  
  @Test
  public void lifecycleCallsReachEveryPluginAndDestroyEmptiesTheRegistry()
  {
    BuildConfig.GAME_CONFIG.put("mando.plugin.2", "Probe");
    restartPlugins();
    controller.pause().resume();
    Bundle oState = new Bundle();
    controller.saveInstanceState(oState);
    PluginManager.instance().onActivityResult(5, 0, new Intent());
    controller.pause().stop().restart();
    // restart() runs onRestart and then onStart, so the probe sees start again but no new create.
    assertEquals(Arrays.asList("create", "pause", "resume", "save", "result 5", "pause", "stop", "start"), ProbePlugin.calls);
    // Facebook saved its session into the same bundle.
    assertFalse(oState.isEmpty());
    
    controller.pause().stop().destroy();
    assertEquals("destroy", ProbePlugin.calls.get(ProbePlugin.calls.size() - 1));
    // Destroy empties the registry, so no plugin counts as enabled any more.
    assertFalse(GameConfig.isPluginEnabled("com.welvodor.probe"));
    assertFalse(GameConfig.isPluginEnabled("com.welvodor.facebook"));
    assertNull(FacebookPlugin.m_oActivity);
  }
  
  @Test
  public void aPluginMessageReachesTheDelegateOrIsDroppedWithoutOne()
  {
    ProbePlugin oProbe = ProbePlugin.instance();
    oProbe.sendMessage("Receiver", "function", "parameter");
    assertEquals(Arrays.asList("Receiver.function(parameter)"), messages);
    
    // With no delegate, the message is dropped and a warning is logged instead.
    PluginManager.instance().setEngineDelegate(null);
    oProbe.sendMessage("Receiver", "other", "");
    assertEquals(1, messages.size());
    assertTrue(log(TAG).contains("The engine will not receive the message: Receiver.other"));
  }
  
  @Test
  public void configLooksUpTheBuildConfigBeforeTheFile()
  {
    assertEquals("Flurry", GameConfig.getString("mando.plugin.1"));
    assertEquals("YOUR_FLURRY_KEY", GameConfig.getString("mando.flurry.key"));
    // A BuildConfig entry takes precedence over the config file's value for the same key.
    BuildConfig.GAME_CONFIG.put("mando.plugin.1", "Probe");
    assertEquals("Probe", GameConfig.getString("mando.plugin.1"));
    assertNull(GameConfig.getString("no.such.key"));
    
    BuildConfig.GAME_CONFIG.put("bool.upper", "TRUE");
    BuildConfig.GAME_CONFIG.put("bool.other", "yes");
    assertTrue(GameConfig.getBool("bool.upper"));
    // Case is ignored for true, but any other word, such as yes, reads as false, as does a missing
    // key.
    assertFalse(GameConfig.getBool("bool.other"));
    assertFalse(GameConfig.getBool("no.such.key"));
    
    assertEquals(1858, GameConfig.getInteger("version.code"));
    // A value that is not a number reads as 0, the same as a missing key.
    assertEquals(0, GameConfig.getInteger("mando.application.name"));
    assertEquals(0, GameConfig.getInteger("no.such.key"));
    assertEquals("en_US", GameConfig.getLocalCountry());
  }
}
