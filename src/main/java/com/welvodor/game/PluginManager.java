/*
 * Loads the configuration, finds the plugins named in mando.plugin.0 to mando.plugin.29, and keeps
 * them in a map keyed by each plugin's getName(). Each plugin class is loaded by reflection and
 * reached through its static instance() method. Activity lifecycle calls are forwarded to every
 * registered plugin, and sendMessage() relays plugin messages to the engine delegate. onCreate()
 * must come before the other forwards, since it fills the map and stores the activity they pass
 * on.
 */
package com.welvodor.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PluginManager
{
  private static final String TAG = "Mando / PluginManager";
  private static PluginManager s_oInstance = null;
  private Activity m_oMainActivity = null;
  private HashMap<String, MandoPlugin> mPlugins = new HashMap<>();
  /**
   * Set by setEngineDelegate(); until then sendMessage() drops each message and logs an error.
   */
  private SendMessageDelegate _delegate;
  
  public static PluginManager instance()
  {
    if (s_oInstance == null) {
      s_oInstance = new PluginManager();
    }
    return s_oInstance;
  }
  
  public void setEngineDelegate(SendMessageDelegate delegate)
  {
    this._delegate = delegate;
  }
  
  private void checkAndRegisterPlugin(String sPluginClassName)
  {
    boolean bSuccess = false;
    try
    {
      Class<?> oPluginClass = Class.forName(sPluginClassName);
      // instance() is looked up among the class's own declared methods and invoked with a null
      // receiver, which works because the method is static.
      Method oInstanceMethod = oPluginClass.getDeclaredMethod("instance");
      MandoPlugin oPluginInstance = (MandoPlugin)oInstanceMethod.invoke(null);
      if (oPluginInstance != null)
      {
        // Replaces the "com.welvodor" prefix with "mando", so "com.welvodor.flurry" checks the key
        // "mando.flurry.available".
        String name = oPluginInstance.getName().replaceFirst("^com.welvodor", "mando");
        // Availability only decides whether a warning is logged; the plugin is registered either
        // way.
        boolean bIsAvailable = GameConfig.getBool(name + ".available");
        if (!bIsAvailable) {
          Log.w(TAG, "Plugin is linked but is not available (" + name + ".available = false)");
        }
        Log.d(TAG, "Registering plugin: " + oPluginInstance.getName());
        // The key is getName(), not the configured short name, so a second plugin with the same
        // name replaces the first.
        this.mPlugins.put(oPluginInstance.getName(), oPluginInstance);
        bSuccess = true;
      }
    }
    catch (Exception e)
    {
      // Any failure, such as a missing class, no instance() method, or an object that is not a
      // MandoPlugin, lands here and leaves the plugin out of the map.
      Log.w(TAG, "Plugin registration (" + sPluginClassName + ") failed. " + "Exception=" + e.toString());
      bSuccess = false;
    }
    if (bSuccess) {
      Log.d(TAG, "The plugin class was successfully registered: " + sPluginClassName);
    } else {
      Log.w(TAG, "Plugin registration failed: " + sPluginClassName + ". The plugin will be disabled.");
    }
  }
  
  public void onCreate(Activity oMainActivity, Bundle savedInstanceState)
  {
    this.m_oMainActivity = oMainActivity;
    
    GameConfig.init(oMainActivity, "config/game_config.properties", "config/google_play_services_config.properties");
    Log.d(TAG, "Registering plugins.");
    boolean last_one_was_empty = false;
    // Scans a fixed 30 slots, and an empty slot does not end the scan, so a plugin after a gap is
    // still registered, with a warning.
    for (int i = 0; i < 30; i++)
    {
      String plugin_name = GameConfig.getString("mando.plugin." + i);
      if ((plugin_name == null) || (plugin_name.length() == 0))
      {
        last_one_was_empty = true;
      }
      else
      {
        if (last_one_was_empty) {
          Log.w(TAG, "mando.plugin." + i + " is not empty ('" + plugin_name + "')" + "but mando.plugin." + (i - 1) + " was.");
        }
        last_one_was_empty = false;
        // For example, "Flurry" resolves to the class com.welvodor.flurry.FlurryPlugin, so the name's
        // case must match the class name.
        checkAndRegisterPlugin("com.welvodor." + plugin_name.toLowerCase(Locale.ENGLISH) + "." + plugin_name + "Plugin");
      }
    }
    Log.d(TAG, "Initializing plugins.");
    // Plugins receive onActivityCreate only after every slot is scanned, and HashMap iteration
    // gives no fixed order among them.
    for (Map.Entry<String, MandoPlugin> entry : this.mPlugins.entrySet()) {
      entry.getValue().onActivityCreate(oMainActivity, savedInstanceState);
    }
  }
  
  public void onDestroy()
  {
    Log.d(TAG, "Destroying plugins.");
    for (Map.Entry<String, MandoPlugin> entry : this.mPlugins.entrySet()) {
      entry.getValue().onActivityDestroy();
    }
    // Once the map is cleared, later forwards reach no plugin and isPluginEnabled() returns false
    // for every name until onCreate() runs again.
    this.mPlugins.clear();
    this.m_oMainActivity = null;
  }
  
  public void onStart()
  {
    Log.d(TAG, "Forwarding onStart() event to plugins.");
    for (Map.Entry<String, MandoPlugin> entry : this.mPlugins.entrySet()) {
      entry.getValue().onActivityStart(this.m_oMainActivity);
    }
  }
  
  public void onStop()
  {
    Log.d(TAG, "Forwarding onStop() event to plugins.");
    for (Map.Entry<String, MandoPlugin> entry : this.mPlugins.entrySet()) {
      entry.getValue().onActivityStop(this.m_oMainActivity);
    }
  }
  
  public void onPause()
  {
    Log.d(TAG, "Forwarding onPause() event to plugins.");
    for (Map.Entry<String, MandoPlugin> entry : this.mPlugins.entrySet()) {
      entry.getValue().onActivityPause(this.m_oMainActivity);
    }
  }
  
  public void onResume()
  {
    Log.d(TAG, "Forwarding onResume() event to plugins.");
    for (Map.Entry<String, MandoPlugin> entry : this.mPlugins.entrySet()) {
      entry.getValue().onActivityResume(this.m_oMainActivity);
    }
  }
  
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    Log.d(TAG, "Forwarding onActivityResult to plugins.");
    for (Map.Entry<String, MandoPlugin> entry : this.mPlugins.entrySet())
    {
      Log.d(TAG, "Forwarding onActivityResult to plugin " + entry.getKey() + " with official " + "name : " + entry.getValue().getName());
      entry.getValue().onActivityResult(requestCode, resultCode, data);
    }
  }
  
  public void onSaveInstanceState(Bundle outState)
  {
    Log.d(TAG, "Forwarding onSaveInstanceState to plugins.");
    for (Map.Entry<String, MandoPlugin> entry : this.mPlugins.entrySet()) {
      entry.getValue().onSaveInstanceState(outState);
    }
  }
  
  public boolean isPluginEnabled(String sPluginName)
  {
    // Expects the full getName() value such as "com.welvodor.flurry", not the short name from
    // mando.plugin.N; a plugin that is linked but not available still counts as enabled.
    MandoPlugin oPlugin = this.mPlugins.get(sPluginName);
    return oPlugin != null;
  }
  
  public Activity getMainActivity()
  {
    return this.m_oMainActivity;
  }
  
  public void sendMessage(String sName, String sFunction, String sParameter)
  {
    if (this._delegate != null)
    {
      this._delegate.sendMessage(sName, sFunction, sParameter);
    }
    else
    {
      Log.e(TAG, "PluginManager.sendMessage: delegate has not been set! The engine will not receive the message: " + sName + "." + sFunction);
    }
  }
}
