/*
 * Each call to instance() makes a new object, but every probe appends to the one static calls
 * list. The record therefore shows each lifecycle call any probe received, in order, until a test
 * clears it. The strings it holds, such as create, save or result 5, are what PluginManagerTest
 * compares.
 */
package com.welvodor.probe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvodor.game.MandoPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * A plugin that the tests register through mando.plugin.N=Probe; it records the calls it gets.
 */
public class ProbePlugin extends MandoPlugin
{
  /**
   * Nothing in this class ever clears it; PluginManagerTest clears it itself.
   */
  public static final List<String> calls = new ArrayList<String>();
  
  public static ProbePlugin instance()
  {
    return new ProbePlugin();
  }
  
  public String getName()
  {
    return "com.welvodor.probe";
  }
  
  public void onActivityCreate(Activity oActivity, Bundle savedInstanceState) { calls.add("create"); }
  public void onActivityDestroy() { calls.add("destroy"); }
  public void onActivityStart(Activity oActivity) { calls.add("start"); }
  public void onActivityStop(Activity oActivity) { calls.add("stop"); }
  public void onActivityPause(Activity oActivity) { calls.add("pause"); }
  public void onActivityResume(Activity oActivity) { calls.add("resume"); }
  public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode); }
  public void onSaveInstanceState(Bundle outState) { calls.add("save"); }
}
