/*
 * Each test drives FacebookPlugin in a fresh engine run from EngineTestCase and compares the
 * FacebookManager messages it sends. A login screen is answered by taking the activity that the
 * session started for a result and feeding a result code back, which reaches the session through
 * EngineActivity.onActivityResult. Graph requests finish on the main looper, so each one is
 * followed by idling it before its result is read through the private methods. Every test starts
 * logged out, because startApp clears the singletons and the active session.
 */
package com.welvodor.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.Session;
import com.welvodor.game.EngineTestCase;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class FacebookPluginTest extends EngineTestCase
{
  /**
   * A single read permission, used by the permission tests.
   */
  private static final String[] PERMISSIONS = { "user_friends" };
  
  private FacebookPlugin facebook()
  {
    return FacebookPlugin.instance();
  }
  
  /** The user answers the login screen that the plugin started. */
  private void answerLoginScreen(int iResultCode)
  {
    ShadowActivity.IntentForResult oScreen = shadowOf(activity).getNextStartedActivityForResult();
    // The screen must carry the session's authorize code, or the session ignores the answer.
    assertEquals(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, oScreen.requestCode);
    shadowOf(activity).receiveResult(oScreen.intent, iResultCode, null);
  }
  
  private void logIn()
  {
    facebook().login();
    answerLoginScreen(Activity.RESULT_OK);
    // Cleared so that a test's later checks see only the messages sent after the login.
    messages.clear();
  }
  
  /** The engine reaches these private methods through JNI. */
  private Object callPrivate(String sName, Class<?> oType, Object oArgument) throws Exception
  {
    Method oMethod = FacebookPlugin.class.getDeclaredMethod(sName, oType);
    oMethod.setAccessible(true);
    // For the static createBundleFromString, reflection ignores the receiver, so passing the
    // singleton does no harm.
    return oMethod.invoke(facebook(), oArgument);
  }
  
  private void graphRequest(String sPath, String sMethod, String sParameters, int iId) throws Exception
  {
    facebook().graphRequest(sPath, sMethod, (Bundle)callPrivate("createBundleFromString", String.class, sParameters), iId);
    // Without idling, the posted request never runs, and neither its callback nor its message
    // arrives.
    shadowOf(Looper.getMainLooper()).idle();
  }
  
  @Test
  public void loginApprovedOpensTheSession()
  {
    assertFalse(facebook().isSessionValid());
    // Before any login these read as empty strings, not null.
    assertEquals("", facebook().getSessionToken());
    assertEquals("", facebook().getExpirationDate());
    facebook().login();
    answerLoginScreen(Activity.RESULT_OK);
    assertEquals(Arrays.asList("FacebookManager.facebookLoginSucceeded()"), messages);
    assertTrue(facebook().isSessionValid());
    assertEquals(Session.getActiveSession().getAccessToken(), facebook().getSessionToken());
    assertFalse(facebook().getSessionToken().isEmpty());
    // The expiry is milliseconds since the epoch written as decimal text, so it parses as a long
    // later than now.
    assertTrue(Long.parseLong(facebook().getExpirationDate()) > System.currentTimeMillis());
  }
  
  @Test
  public void loginRefusedFailsWithTheReason()
  {
    facebook().login();
    answerLoginScreen(Activity.RESULT_CANCELED);
    assertEquals(Arrays.asList("FacebookManager.facebookLoginDidFail(The user turned down the login screen.)"), messages);
    assertFalse(facebook().isSessionValid());
  }
  
  @Test
  public void initializeOpensALoginCachedByAnEarlierRun() throws Exception
  {
    facebook().initialize();
    assertTrue(messages.isEmpty());
    // With no cached token, initialize neither sends a message nor starts the login screen.
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
    logIn();
    String sToken = facebook().getSessionToken();
    
    // The token cache is kept in shared preferences, which outlive this restart. The next
    // initialize therefore opens the session from the cache, with no screen and the same token.
    controller.pause().stop().destroy();
    startApp(null);
    facebook().initialize();
    assertEquals(Arrays.asList("FacebookManager.facebookLoginSucceeded()"), messages);
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
    assertEquals(sToken, facebook().getSessionToken());
  }
  
  @Test
  public void logoutClosesTheSessionAndForgetsTheLogin() throws Exception
  {
    logIn();
    facebook().logout();
    assertEquals(Arrays.asList("FacebookManager.facebookDidLogout()"), messages);
    assertFalse(facebook().isSessionValid());
    assertEquals("", facebook().getSessionToken());
    
    // A logged-out session logs in again through the login screen.
    messages.clear();
    facebook().login();
    answerLoginScreen(Activity.RESULT_OK);
    assertEquals(Arrays.asList("FacebookManager.facebookLoginSucceeded()"), messages);
  }
  
  @Test
  public void newPermissionsGrantedOrRefusedAnswerTheRequestId()
  {
    // With no open session, the request goes nowhere.
    facebook().requestNewReadPermissions(PERMISSIONS, 6);
    // No screen is started, because no session is open yet.
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
    
    logIn();
    String sToken = facebook().getSessionToken();
    facebook().requestNewReadPermissions(PERMISSIONS, 7);
    answerLoginScreen(Activity.RESULT_OK);
    assertTrue(messages.contains("FacebookManager.facebookDidReceiveCustomRequest(7)"));
    // Granting new permissions gives the session a new token.
    assertFalse(sToken.equals(facebook().getSessionToken()));
    
    messages.clear();
    facebook().requestNewPublishPermissions(new String[] { "publish_actions" }, 8);
    answerLoginScreen(Activity.RESULT_CANCELED);
    assertTrue(messages.contains("FacebookManager.facebookCustomRequestDidFail(8)"));
    assertFalse(messages.contains("FacebookManager.facebookDidReceiveCustomRequest(8)"));
    // Refusing publish permissions fails request 8 but leaves the session open.
    assertTrue(facebook().isSessionValid());
  }
  
  @Test
  public void graphRequestAnswersWithJsonReadOnce() throws Exception
  {
    graphRequest("me/feed", "POST", "message=hello&tag=cave", 1);
    // Before a login, the request fails because the session is not open.
    assertEquals(Arrays.asList("FacebookManager.facebookCustomRequestDidFail(1)"), messages);
    
    logIn();
    graphRequest("me/feed", "POST", "message=hello&tag=cave", 2);
    assertEquals(Arrays.asList("FacebookManager.facebookDidReceiveCustomRequest(2)"), messages);
    String sId = new JSONObject((String)callPrivate("getRequestResult", int.class, 2)).getString("id");
    // A result can be read only once; the second read gives null.
    assertNull(callPrivate("getRequestResult", int.class, 2));
    
    // The lowercase method name is still accepted, and it reads back the post that request 2 made,
    // with its id and both parameters.
    graphRequest("me/feed", "get", "", 3);
    JSONObject oPost = new JSONObject((String)callPrivate("getRequestResult", int.class, 3)).getJSONArray("data").getJSONObject(0);
    assertEquals(sId, oPost.getString("id"));
    assertEquals("hello", oPost.getString("message"));
    assertEquals("cave", oPost.getString("tag"));
    
    graphRequest("me/feed", "DELETE", "", 4);
    messages.clear();
    graphRequest("me/feed", "GET", "", 5);
    // DELETE removed everything under me/feed, so this GET fails, yet its result still holds JSON,
    // here with an error key.
    assertEquals(Arrays.asList("FacebookManager.facebookCustomRequestDidFail(5)"), messages);
    assertTrue(new JSONObject((String)callPrivate("getRequestResult", int.class, 5)).has("error"));
  }
  
  @Test
  public void showDialogCompletesOrNot()
  {
    facebook().showDialog("feed", new Bundle());
    // With no session open, the dialog fails at once with this reason.
    assertEquals(Arrays.asList("FacebookManager.facebookDialogDidFailWithError(Facebook has not been initialized.)"), messages);
    
    logIn();
    facebook().showDialog("feed", new Bundle());
    ShadowDialog.getLatestDialog().dismiss();
    facebook().showDialog("feed", new Bundle());
    Dialog oDialog = ShadowDialog.getLatestDialog();
    // A back press cancels the dialog, and idling lets that cancel reach the plugin.
    oDialog.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(oDialog.isShowing());
    facebook().showDialog("", new Bundle());
    // In order: the dismissed dialog completed, the cancelled one did not, and an empty action
    // fails before any dialog is shown.
    assertEquals(Arrays.asList("FacebookManager.facebookDialogDidComplete()", "FacebookManager.facebookDialogDidNotComplete()", "FacebookManager.facebookDialogDidFailWithError(The dialog has no action.)"), messages);
  }
  
  @Test
  public void theSessionIsKeptAcrossTheActivity() throws Exception
  {
    logIn();
    String sToken = facebook().getSessionToken();
    Bundle oState = new Bundle();
    // The saved state carries the Facebook session, so the restart below restores it without a
    // login.
    controller.saveInstanceState(oState);
    controller.pause().stop().destroy();
    
    startApp(oState);
    assertTrue(facebook().isSessionValid());
    assertEquals(sToken, facebook().getSessionToken());
    
    // With nothing saved, a new session waits for initialize() or login().
    controller.pause().stop().destroy();
    startApp(null);
    assertFalse(facebook().isSessionValid());
  }
}
