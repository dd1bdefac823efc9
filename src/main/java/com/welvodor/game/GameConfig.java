/*
 * Holds the game's configuration as three key sources, searched in order: a build-time map, the
 * game properties asset, then the Google Play services properties asset. init() must run first to
 * load the two assets and store the context. The typed getters all read through getString() and
 * turn missing or malformed values into defaults.
 */
package com.welvodor.game;

import android.content.Context;
import android.util.Log;

import com.welvodor.config.BuildConfig;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

public class GameConfig
{
  private static HashMap<String, String> m_oStaticGameConfig = BuildConfig.GAME_CONFIG;
  private static Properties m_oGameConfig = new Properties();
  private static Properties m_oGooglePlayConfig = new Properties();
  private static Context m_oContext = null;
  
  public static void init(Context oContext, String sGameConfigFile, String sGooglePlayConfigFile)
  {
    m_oContext = oContext;
    
    Log.d("Mando", m_oStaticGameConfig.toString());
    
    // Clearing before each load makes a second init() replace the old keys rather than merge with
    // them; a failed load is only logged and leaves that source empty.
    m_oGameConfig.clear();
    try (InputStream oStream = oContext.getAssets().open(sGameConfigFile))
    {
      m_oGameConfig.load(oStream);
    }
    catch (Exception e)
    {
      Log.d("Mando / Game Config", "Unable to load game config file, aborting.");
    }
    m_oGooglePlayConfig.clear();
    try (InputStream oStream = oContext.getAssets().open(sGooglePlayConfigFile))
    {
      m_oGooglePlayConfig.load(oStream);
    }
    catch (Exception e)
    {
      Log.d("Mando / Game Config", "Unable to load google play config file, aborting.");
    }
  }
  
  public static String getString(String sProperty)
  {
    // The first source holding the key wins, so a build-time value overrides both assets; an
    // absent key ends at getProperty, which returns null.
    if (m_oStaticGameConfig.containsKey(sProperty)) {
      return m_oStaticGameConfig.get(sProperty);
    }
    if ((m_oGameConfig != null) && m_oGameConfig.containsKey(sProperty)) {
      return m_oGameConfig.getProperty(sProperty);
    }
    if (m_oGooglePlayConfig != null) {
      return m_oGooglePlayConfig.getProperty(sProperty);
    }
    return null;
  }
  
  public static Boolean getBool(String sProperty)
  {
    String sPropertyValue = getString(sProperty);
    Boolean bValue = null;
    try
    {
      // parseBoolean gives true only for "true" in any case, and false for null or any other text,
      // so this never returns null.
      bValue = Boolean.parseBoolean(sPropertyValue);
    }
    catch (Exception e) {}
    return bValue;
  }
  
  public static int getInteger(String sProperty)
  {
    String sPropertyValue = getString(sProperty);
    int iValue = 0;
    try
    {
      // A missing or non-numeric value, such as "12a", leaves the result at 0.
      iValue = Integer.parseInt(sPropertyValue);
    }
    catch (Exception e) {}
    return iValue;
  }
  
  public static boolean isPluginEnabled(String sPluginName)
  {
    return PluginManager.instance().isPluginEnabled(sPluginName);
  }
  
  public static String getLocalCountry()
  {
    Locale locale = m_oContext.getResources().getConfiguration().locale;
    return locale.toString();
  }
}
