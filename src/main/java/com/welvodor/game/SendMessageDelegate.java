package com.welvodor.game;

/**
 * Implemented by the game engine: PluginManager hands every plugin message to it.
 */
public interface SendMessageDelegate
{
  /**
   * The parameter is one string. The tests record each call as "Receiver.function(parameter)".
   */
  public void sendMessage(String sName, String sFunction, String sParameter);
}
