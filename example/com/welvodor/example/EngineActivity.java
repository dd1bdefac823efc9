// The game engine's part (a host program, not rebuilt): see README.
package com.welvodor.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvodor.game.PluginManager;
import com.welvodor.game.SendMessageDelegate;

/**
 * The engine's activity: it receives the plugins' messages and forwards its lifecycle to
 * PluginManager.
 */
public class EngineActivity extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The delegate is set before PluginManager.onCreate, so a message that a plugin sends while it
    // is being created already has a receiver.
    PluginManager.instance().setEngineDelegate(new SendMessageDelegate()
    {
      public void sendMessage(String sName, String sFunction, String sParameter)
      {
        // Prints each message as Name.function(parameter), the same form in which EngineTestCase
        // records them.
        System.out.println(sName + "." + sFunction + "(" + sParameter + ")");
      }
    });
    PluginManager.instance().onCreate(this, savedInstanceState);
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
    PluginManager.instance().onStart();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    PluginManager.instance().onResume();
  }
  
  @Override
  protected void onPause()
  {
    // On the way down the plugins are told before super, and on the way up (onStart, onResume)
    // after it. Either way they act while the activity is still in the state they are leaving, or
    // already in the one they are entering.
    PluginManager.instance().onPause();
    super.onPause();
  }
  
  @Override
  protected void onStop()
  {
    PluginManager.instance().onStop();
    super.onStop();
  }
  
  @Override
  protected void onDestroy()
  {
    PluginManager.instance().onDestroy();
    super.onDestroy();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    PluginManager.instance().onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Runs after super, so the plugins add their own entries, such as the Facebook session, to the
    // bundle the activity saves.
    PluginManager.instance().onSaveInstanceState(outState);
  }
}
