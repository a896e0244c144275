/*
 * Connects Android input to the native game. Touches go straight to native calls, the
 * accelerometer is watched for shakes, and a hidden EditText serves as the soft keyboard.
 * showKeyboard, setKeyboardText and hideKeyboard only build Messages tagged in obj and pass them
 * to the activity's messageUI; handleMessage then applies them to the text field. resume and pause
 * are guarded by m_resumed, so repeated calls register the sensor and toggle the keyboard only
 * once. pause hides the keyboard without clearing m_keyboardEnabled, so resume shows it again.
 */
package com.game.scrib;

import android.content.Context;
import android.graphics.Typeface;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.wb.goog.scribblenauts3.R;

public class InputController implements SensorListener {
	/**
	 * Compared with the length of the acceleration vector in m/s². Gravity alone gives about 9.8,
	 * so a reading counts only above roughly twice gravity.
	 */
	private static final float	SHAKE_THRESHOLD	= 20;
	private SensorManager		m_sensorManager;
	private GameplayActivity	m_activity		= null;
	private boolean				m_started		= false;
	private boolean				m_resumed		= false;

	private UIController		m_ui			= null;

	private InputMethodManager	m_inputManager	= null;
	private EditText			m_textField		= null;
	/**
	 * Text saved when the keyboard is hidden; it is put back when the keyboard is shown with the
	 * setText flag.
	 */
	private String				m_keyboardPreviousText	= "";
	private boolean				m_keyboardEnabled= false;
	/**
	 * True from enabling until Enter is pressed. It gates onKeyDown so that done-inputting fires
	 * once per keyboard session.
	 */
	private boolean				m_keyboardInputting = false;
	
	/*
	When set, the keyboard text field uses the font at m_customFontPath
	*/
	private boolean				m_useCustomFont = false;
	private String				m_customFontPath = "fonts/mtf.ttf";

	private boolean				m_shaking		= false;

	private static final int	SHAKE_DIALOG_ID	= 29220;
    private static final short	SHAKE_DIALOG_TITLE_ID = 8;
    private static final short	SHAKE_DIALOG_BODY_ID  = 9;
    private static final short	SHAKE_DIALOG_NO_ID = 10;
    private static final short	SHAKE_DIALOG_YES_ID = 11;
	
	public void create(GameplayActivity activity, UIController ui)
	{
		log("CREATE");
		m_activity = activity;
		m_ui = ui;
		
		m_inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		m_sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		m_textField = (EditText) activity.findViewById(R.id.ShowKeyboardEditText);
		if (m_textField != null) {
			m_textField.setVisibility(View.GONE);
			if (m_useCustomFont) {
				Typeface keyboardTypeface = Typeface.createFromAsset(activity.getAssets(), m_customFontPath);
				if (keyboardTypeface != null) {
					log("Set keyboard font to "+m_customFontPath);
					m_textField.setTypeface(keyboardTypeface);
				} else {
					log("Failed to change keyboard font.");
				}
			}
		}
	}

	public void start()
	{
		log("START");
		m_started = true;
	}

	public void resume()
	{
		log("RESUME");
		if (!m_resumed) {
			keyboardEnable(m_keyboardEnabled);  
		
			// registerListener returns false when the accelerometer cannot be registered, and the
			// listener is then removed again.
			boolean accelSupported =  m_sensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
	
			if (!accelSupported)
				m_sensorManager.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
			
			// Clears, on the game thread, any touches that native code still holds from before the
			// pause.
			m_activity.queueGame(new Runnable() {   
   				public void run()
   				{
   					clearTouches();
   				}
   	     	});
		}
		m_resumed = true;
	}

	public void pause()
	{
		log("PAUSE");
		if (m_resumed) {
			m_sensorManager.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
			keyboardEnable(false);
		}
		m_resumed = false;
	}

	public void stop()
	{
		log("STOP");
		m_started = false;
	}

	public void destroy()
	{
		log("DESTROY");
		m_activity = null;
		m_inputManager = null;
		m_sensorManager = null;
		m_textField = null;
	}

	public void handleMessage(String messageID, Message msg) {       	          
       	if (messageID == "keyboardEnable") {
       		// A non-zero arg1 enables the keyboard, and a non-zero arg2 then restores the previous
       		// text. The restore must come second, because enabling clears the field.
       		m_keyboardEnabled = (msg.arg1 != 0);
       		log("handleMessage keyboardEnable: "+m_keyboardEnabled);
       		keyboardEnable(m_keyboardEnabled);
       		if (m_keyboardEnabled && msg.arg2 != 0) {
       			keyboardSetText(m_keyboardPreviousText);
       		}
		} else if (messageID == "keyboardSetText") {
			String text = msg.getData().getString("text");
			keyboardSetText(text);
       	}
     }

	public void showKeyboard(boolean setText) {
		log("Showing keyboard with setText: "+setText);
				
		Message msg = new Message();
		// obj carries the ID that handleMessage matches, and arg2 chooses whether the saved text
		// is restored.
		msg.obj = "keyboardEnable";
		msg.arg1 = 1;
		msg.arg2 = setText? 1: 0;
		m_activity.messageUI(msg);
	}
	
	public String getKeyboardText() {
		return keyboardGetText();
	}
	
	public void setKeyboardText(String text) {
		Bundle data = new Bundle();
		data.putString("text", text);
    		
		Message msg = new Message();
		msg.obj = "keyboardSetText";
		msg.setData(data);
		m_activity.messageUI(msg);
	}
	
	public void hideKeyboard() {
	        Message msg = new Message();
	        msg.obj = "keyboardEnable";
	        msg.arg1 = 0;
	        m_activity.messageUI(msg);
	}
	
	public void onKeyDown(final int keycode, KeyEvent e) {
		if (m_keyboardEnabled && m_keyboardInputting) {
			if (KeyEvent.KEYCODE_ENTER == keycode)
			{
				m_keyboardInputting = false;
				// Execute done inputting on game thread
				m_activity.queueGame(new Runnable() {   
	   				public void run()
	   				{
	   					nativeDoneInputting();
	   				}
	   	     	});			
			}
		}
	}
	
	public void touchDown(final int index, final float x, final float y)
	{
		   nativeTouchDown(index, x, y);
	}

	public void touchMove(final int index, final float x, final float y)
	{
		nativeTouchMove(index, x, y);
	}

	public void touchUp(final int index, final float x, final float y)
	{
		nativeTouchUp(index, x, y);
	}

	public void clearTouches()
	{
		nativeClearTouches();
	}

	public void onAccuracyChanged(int sensor, int accuracy) {
	}

	public void onSensorChanged(int sensor, float[] values) {
		if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
			float x = values[0];
			float y = values[1];
			float z = values[2];
			// For example, (15, 10, 9.8) gives sqrt(225 + 100 + 96.04), about 20.5, which passes
			// the threshold. A device at rest, (0, 0, 9.8), gives 9.8 and does not.
			float accelVal = (float) Math.sqrt(x * x + y * y + z * z);
			if (accelVal > SHAKE_THRESHOLD) {
				doDeviceShake();
			}
		}
	}

	private void log(String text)
	{
		ScribUtil.logv("ScribInput", text);
	}
	
	//////////////
	// Keyboard //
	//////////////

    private void keyboardEnable(final boolean enable) 
    {
    	log("InputController keyboardEnable: "+enable);
    	if (m_textField != null) {
    		if (enable) {
    			// keyboardSetText writes only while m_keyboardEnabled is true, so this clear takes
    			// effect because handleMessage and resume set or pass that flag before enabling.
    			keyboardSetText("");
    			m_textField.setVisibility(View.VISIBLE);
    			m_textField.requestFocus();
    			m_inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    			
    			// Watch for the enter key to finish inputting
       			m_keyboardInputting = true;
    		} else {
    			m_inputManager.hideSoftInputFromWindow(m_textField.getWindowToken(), 0);
    			m_textField.setVisibility(View.GONE);
       			// Saved after the field is hidden, with newlines already stripped by
       			// keyboardGetText.
       			m_keyboardPreviousText = keyboardGetText();
    		}
    	}
    }
    
    private String keyboardGetText() {
    	if (m_textField != null) {
    		// Newlines are removed, so a field holding "ab\ncd" is returned as "abcd".
    		return m_textField.getText().toString().replace("\n","");
    	}
    	return "";

    }
    
    private void keyboardSetText(final String text) {
    	if (m_keyboardEnabled && m_textField != null) {
			m_textField.setText(text);
			// Make sure cursor is at end of text
			
			int position = m_textField.length();
			Editable etext = m_textField.getText();
			Selection.setSelection(etext, position);
    	}
    }

	
    //////////////////
    // Device Shake //
    //////////////////

	private void doDeviceShake() {
	}
	
	////////////////////
	// Native Methods //
	////////////////////	
	private static native void nativeTouchDown(int pIndex, float pX, float pY);

	private static native void nativeTouchMove(int pIndex, float pX, float pY);

	private static native void nativeTouchUp(int pIndex, float pX, float pY);
	
	private static native void nativeClearTouches();
	
	private static boolean nativeCanDeviceShake() {
		return false;
	}
	
	private static void nativeDeviceShake() {
	}
	
	private static void nativeDoneInputting() {
	}
}
