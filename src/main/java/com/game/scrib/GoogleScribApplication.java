/*
 * Application subclass that adds nothing to ScribApplication.
 */
package com.game.scrib;

public class GoogleScribApplication extends ScribApplication
{

}
