// The game engine's part (a host program, not rebuilt): see README.
package com.welvodor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.welvodor.facebook.FacebookPlugin;
import com.welvodor.flurry.FlurryPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

/**
 * Starts EngineActivity under Robolectric and makes a few of the engine scripts' calls on each
 * plugin: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner
{
  @Test
  public void run() throws Exception
  {
    // Sends the Android log, including the plugins' logd output, to standard output so that the
    // run shows it.
    ShadowLog.stream = System.out;
    // setup() runs create, start and resume, so PluginManager has created the plugins before they
    // are used below.
    ActivityController<EngineActivity> oController = Robolectric.buildActivity(EngineActivity.class).setup();
    EngineActivity oActivity = oController.get();
    
    FacebookPlugin oFacebook = FacebookPlugin.instance();
    oFacebook.initialize();
    oFacebook.login();
    System.out.println("-- The user approves the login screen.");
    // Hands RESULT_OK for the screen that login started back to EngineActivity.onActivityResult,
    // which passes it through PluginManager to the session and opens it.
    shadowOf(oActivity).receiveResult(shadowOf(oActivity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    System.out.println("Session token: " + oFacebook.getSessionToken() + ", expires " + oFacebook.getExpirationDate());
    
    // The engine reaches these two through JNI.
    Method oCreateBundle = FacebookPlugin.class.getDeclaredMethod("createBundleFromString", String.class);
    Method oGetRequestResult = FacebookPlugin.class.getDeclaredMethod("getRequestResult", int.class);
    oCreateBundle.setAccessible(true);
    oGetRequestResult.setAccessible(true);
    // The parameter string is key=value pairs joined by &; this one gives a bundle holding message
    // and tag.
    Bundle oParameters = (Bundle)oCreateBundle.invoke(null, "message=hello&tag=cave");
    oFacebook.graphRequest("me/feed", "POST", oParameters, 1);
    oFacebook.graphRequest("me/feed", "GET", new Bundle(), 2);
    // The graph requests complete on the main looper, so their results exist only after it has
    // been idled.
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("Request 1: " + oGetRequestResult.invoke(oFacebook, 1));
    System.out.println("Request 2: " + oGetRequestResult.invoke(oFacebook, 2));
    
    oFacebook.showDialog("feed", oParameters);
    System.out.println("-- The user closes the dialog.");
    ShadowDialog.getLatestDialog().dismiss();
    oFacebook.logout();
    
    FlurryPlugin oFlurry = FlurryPlugin.instance();
    oFlurry.initialize(true);
    // Event parameters are key;value pairs, each one ended by |.
    oFlurry.logEvent("level_up", "level;3|mode;hard|");
    oFlurry.cacheOffer();
    System.out.println("Offer available: " + oFlurry.isOfferAvailable());
    oFlurry.showOffer("menu");
    
    // Ending the activity passes pause, stop and destroy through PluginManager to the plugins.
    oController.pause().stop().destroy();
  }
}
