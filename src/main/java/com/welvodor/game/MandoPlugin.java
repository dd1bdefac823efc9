/*
 * Subclasses override only the hooks they need, and PluginManager calls those hooks as the
 * activity moves through its lifecycle. logd writes to the Android log only while m_bLogEnabled is
 * set. sendMessage goes through PluginManager's singleton to whatever delegate the engine has set
 * there.
 */
package com.welvodor.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welvodor.cavemenpremium.BuildConfig;

/**
 * Base of every plugin that PluginManager registers. The lifecycle methods do nothing unless a
 * plugin overrides them.
 */
public abstract class MandoPlugin
{
  /**
   * Starts as the build's DEBUG flag; it is protected and not final, so a subclass can turn
   * logging on or off after construction.
   */
  protected boolean m_bLogEnabled = BuildConfig.DEBUG;
  
  public abstract String getName();
  
  public void onActivityCreate(Activity oActivity, Bundle savedInstanceState) {}
  
  public void onActivityDestroy() {}
  
  public void onActivityStart(Activity oActivity) {}
  
  public void onActivityStop(Activity oActivity) {}
  
  public void onActivityPause(Activity oActivity) {}
  
  public void onActivityResume(Activity oActivity) {}
  
  public void onActivityResult(int requestCode, int resultCode, Intent data) {}
  
  public void onSaveInstanceState(Bundle outState) {}
  
  public void logd(String sTag, String sMessage)
  {
    if (m_bLogEnabled) {
      Log.d(sTag, sMessage);
    }
  }
  
  public void sendMessage(String sName, String sFunction, String sParameter)
  {
    PluginManager.instance().sendMessage(sName, sFunction, sParameter);
  }
}
