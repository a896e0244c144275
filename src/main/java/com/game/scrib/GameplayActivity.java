/*
 * Hosts the game as a full-screen activity: onCreate builds the input, UI, store, game-center and
 * WBID controllers and an OpenGL view fed by the main and patch paths a subclass supplies. Native
 * code reaches Java through the static jni_ methods, which post string-tagged messages to a
 * main-thread handler that handleMessage fans out to the controllers, while Java reaches the game
 * thread through queueGame. Lifecycle callbacks are forwarded to the same controllers, and resume
 * and pause are gated so each runs once per cycle. The static app and handler fields must be set
 * by onCreate before any jni_ call.
 */
package com.game.scrib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.wb.goog.scribblenauts3.R;

import java.io.File;

public abstract class GameplayActivity extends Activity
{
  /**
   * Shared with the static jni_ methods: the handler's callback routes every message to whichever
   * instance last ran onCreate.
   */
  static GameplayActivity app = null;
  static Handler mHandler = null;

  /**
   * When true, handleMessage, resume, pause and onStop skip the store, game-center and WBID
   * controllers, while onStart, onDestroy and onActivityResult still reach them.
   */
  private static boolean DISABLE_ONLINE = false;

  private static InputController input = new InputController();
  private static UIController ui = new UIController();

  /**
   * Set by each subclass constructor; being static, every instance uses the controllers from the
   * most recent construction.
   */
  private static StoreController store = null;
  private static IGameCenterController gameCenter = null;
  private static WBIDController wbid = new WBIDController();

  static boolean s_hasRun = false;
  private ScribGLSurfaceView mGLView;
  /**
   * True from onResume until onPause, so that gaining focus resumes the controllers only while the
   * activity is resumed.
   */
  private boolean active = false;

  /**
   * Starts true so the first resume() goes through; resume() clears it and pause() sets it, so
   * repeated calls of either in a row do nothing.
   */
  private boolean b_hasPaused = true;

  public static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyYnU6Q5rnqS6uR4Xq9grbfPWURdK80fBxB16Pls+fbQFEhA7aq2ZFeQ7StZTvheBm4I1z15nwzBVBR9tKYGT7dXbAomv0sLl8N0253AdpdlRxwPL6Dj3elOpLKYlFRU+RLvfJQwYv6ePoav9US6I6hWzJmywZZx2VyG3o6+iD8tHkYL6GDhJsyY2hqbrcTuVJ9SoItY+NDH0vYa5vbx/K2Klnw6SLYD7ekjpS79LrzdmGquRgsj772vwRitn58NZ3LMCK9DXMlmTgUS/bE+17UWaoQvacIVsnMBSADr9An2VO2CUeN0D4h6f2VuyAtUDbd/yIM68yFScddMGuLU5xQIDAQAB";
  private static final boolean USE_INTERNAL_STORAGE = true;

  /**
   * Subclasses supply the store and game-center implementations; the input, UI and WBID
   * controllers are fixed.
   */
  public GameplayActivity(StoreController theStore, IGameCenterController theGameCenter)
  {
    store = theStore;
    gameCenter = theGameCenter;
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    log("APP_STATE: CREATE");
    super.onCreate(savedInstanceState);

    // A second onCreate on the same instance is skipped entirely; a new instance replaces app and
    // rebuilds the handler, the controllers' setup and the views.
    if (app != this)
    {
      app = this;
      mHandler = new Handler() {
        public void handleMessage(Message msg) { GameplayActivity.app.handleMessage(msg); } } ;
      // no title bar, full screen window
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // The layout holds the keyboard's text field, which input.create looks up.
      setContentView(R.layout.game);

      input.create(this, ui);
      ui.create(this);
      store.create(this, ui);
      gameCenter.create(this, ui);
      wbid.create(this, ui);

      // The native storage path is set and storage is mounted before the GL view is built with the
      // content paths; the wait blocks the main thread.
      createStorageDirectories();
      waitForExternalStorageMounted();
      // Defaults to 0 when the launching intent has no fastLoad extra.
      int fastLoad = getIntent().getIntExtra("fastLoad", 0);

      this.mGLView = new ScribGLSurfaceView(this, input, getMainPath(), getPatchPath(), fastLoad, this);

      // immersive sticky full screen
      this.mGLView.setSystemUiVisibility(5894);
      // behind the text field
      ((ViewGroup) findViewById(R.id.gameLayout)).addView(this.mGLView, 0);
    }
  }
  protected abstract String getMainPath();
  protected abstract String getPatchPath();

  /**
   * Ensures the app's internal files directory exists and hands the native side a path under it; a
   * files directory of /x/files gives /x/files/Android/obb. Only the files directory is created,
   * not that subdirectory, and any exception is logged and swallowed, leaving the native path
   * unset.
   */
  private void createStorageDirectories() {
    try {
      File outputDir = null;

      outputDir = getFilesDir();
      if (!outputDir.isDirectory()) {
        outputDir.mkdirs();
      }

      String path = outputDir.toString() + "/Android/obb";

      ScribUtil.logd("ScribAndroid", "Internal storage directory - " + outputDir.toString());
      ScribUtil.logd("ScribAndroid", "Internal path - " + path);
      setFileStoragePath(path);
    } catch (Exception e) {
      ScribUtil.logd("ScribAndroid", "Can't save to internal storage"); }
  }

  /**
   * Posts msg to the main-thread handler, so handleMessage runs there later rather than on the
   * caller's thread.
   */
  public void messageUI(Message msg)
  {
    mHandler.sendMessage(msg);
  }

  /**
   * Runs code on the GL view's render thread; onCreate must have built the view first.
   */
  public void queueGame(Runnable code) {
    this.mGLView.queueEvent(code);
  }

  /**
   * msg.obj must be a String tag; every controller sees every message, and input still gets them
   * when online features are disabled.
   */
  private void handleMessage(Message msg)
  {
    String messageID = (String)msg.obj;

    input.handleMessage(messageID, msg);

    if (!DISABLE_ONLINE) {
      store.handleMessage(messageID, msg);
      gameCenter.handleMessage(messageID, msg);
      wbid.handleMessage(messageID, msg);
    }

    if (messageID == "shutDownApp") {
      finish();
      System.exit(0);
    }
  }

  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);

    // Losing focus mutes sound and saves the sandbox; regaining focus restores sound and, while
    // the activity is resumed, resumes the controllers if onResume ran before the focus came.
    if (hasFocus) {
      this.mGLView.setSystemUiVisibility(5894);
      nativeRestoreSound();
      if (this.active) resume();
    } else {
      nativeMuteSound();
      nativeSaveSandbox(); }

  }

  private static native void nativeSaveSandbox();

  private static native void nativeMuteSound();

  private static native void nativeRestoreSound();

  protected void onStart()
  {
    ScribUtil.logv("ScribAndroid", "APP_STATE: START");
    super.onStart();

    ui.start();

    store.start();
    gameCenter.start();
    wbid.start();
  }

  /**
   * Called from onResume and from a focus gain; for example, onResume without focus sets only
   * active, then the focus gain calls this with b_hasPaused still true and the controllers resume
   * once.
   */
  private void resume()
  {
    ScribUtil.logd("ScribAndroid", "resume b_hasPaused=" + this.b_hasPaused);
    if (this.b_hasPaused) {
      ScribUtil.logd("ScribAndroid", "resuming....");
      input.resume();

      ui.resume();
      if (!DISABLE_ONLINE) {
        store.resume();
        gameCenter.resume();
        wbid.resume();
      }

      this.b_hasPaused = false;
    }
  }

  /**
   * Blocks the calling thread until storage is mounted, read-only will do (the expansion files are
   * only read there), polling every 100 ms with no limit, and ignores interrupts.
   */
  void waitForExternalStorageMounted()
  {
    String state = Environment.getExternalStorageState();
    ScribUtil.logv("ScribAndroid", "Resuming " + state);
    while (!("mounted".equals(state)) && !("mounted_ro".equals(state))) {
      try
      {
        ScribUtil.logd("ScribAndroid", Environment.getExternalStorageState());
        state = Environment.getExternalStorageState();
        Thread.sleep(100L);
      }
      catch (InterruptedException e) {
      }
    }
    ScribUtil.logv("ScribAndroid", "Finished mounting: " + state);
  }

  protected void onResume()
  {
    ScribUtil.logv("ScribAndroid", "APP_STATE: RESUME");
    super.onResume();
    waitForExternalStorageMounted();
    // Marks that the activity has resumed at least once; nothing here resets it.
    s_hasRun = true;

    // resume() runs here if the window already has focus, else when the focus comes.
    if (hasWindowFocus()) {
      resume();
    }
    this.active = true;
    ScribUtil.logv("ScribAndroid", "Resuming finished");
    // The GL view resumes even when the controllers wait for window focus.
    this.mGLView.onResume();
  }

  /**
   * Mirror of resume(): pauses the controllers only once after each resume.
   */
  private void pause()
  {
    if (!this.b_hasPaused) {
      ScribUtil.logd("ScribAndroid", "pausing....");
      input.pause();

      ui.pause();
      if (!DISABLE_ONLINE) {
        store.pause();
        gameCenter.pause();
        wbid.pause();
      }

      this.b_hasPaused = true;
    }
  }

  protected void onPause()
  {
    ScribUtil.logv("ScribAndroid", "APP_STATE: PAUSE");
    super.onPause();

    this.active = false;
    // active is cleared first so a later focus gain cannot resume the controllers while the
    // activity is paused.
    pause();
    this.mGLView.onPause();
  }

  protected void onStop()
  {
    ScribUtil.logv("ScribAndroid", "APP_STATE: STOP");
    super.onStop();

    input.stop();

    ui.stop();
    if (!DISABLE_ONLINE) {
      store.stop();
      gameCenter.stop();
      wbid.stop();
    }
  }

  protected void onDestroy()
  {
    ScribUtil.logv("ScribAndroid", "APP_STATE: DESTROY");
    super.onDestroy();

    // The input controller gets no destroy call, unlike the others.
    ui.destroy();

    store.destroy();
    gameCenter.destroy();
    wbid.destroy();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // Every result goes to the game-center controller, then the store, whatever its requestCode.
    gameCenter.onActivityResult(requestCode, resultCode, data);

    store.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Consumes every key press except the volume keys; the back key's first press is tracked so
   * onKeyUp can tell a completed press from a canceled one.
   */
  public boolean onKeyDown(int keycode, KeyEvent e)
  {
    ScribUtil.logv("Scrib", "onKeyDown event occurred - GameplayActivity");
    ScribUtil.logv("Scrib", "Code = " + keycode);
    // getUnicodeChar gives 0 for keys with no character, which logs as a NUL character.
    ScribUtil.logv("Scrib", Character.toString(Character.toChars(e.getUnicodeChar())[0]));
    if (keycode == KeyEvent.KEYCODE_BACK && e.getRepeatCount() == 0) {
      // track the back key so it is handled on key up
      e.startTracking();
    } else if (keycode == KeyEvent.KEYCODE_VOLUME_DOWN || keycode == KeyEvent.KEYCODE_VOLUME_UP) {
      // leave volume keys to the system
      return false;
    }
    return true;
  }

  /**
   * Passes each key release to input's onKeyDown, then returns true for every key except the
   * volume keys, whose false lets the system change the volume; for a tracked, uncanceled back
   * key, onBackPressed decides the result.
   */
  public boolean onKeyUp(int keycode, KeyEvent e)
  {
    boolean handled = false;
    ScribUtil.logv("Scrib", "onKeyUp event occurred - GameplayActivity");
    String text = Character.toString(Character.toChars(e.getUnicodeChar())[0]);
    ScribUtil.logv("Scrib", text);
    input.onKeyDown(keycode, e);
    if (keycode == KeyEvent.KEYCODE_BACK && e.isTracking() && !e.isCanceled()) {
      handled = onBackPressed(keycode, e);
    } else if (keycode != KeyEvent.KEYCODE_VOLUME_DOWN && keycode != KeyEvent.KEYCODE_VOLUME_UP) {
      handled = true;
    }
    return handled;
  }

  /**
   * Static entry point for native code: posts a tagged message to the main-thread handler, so
   * mHandler must already exist from onCreate.
   */
  public static void jni_authenticateLocalPlayer()
  {
    ScribUtil.logw("ScribGameCenter", "JNI Authenticate Local Player!");
    Message msg = new Message();
    msg.obj = "authenticateLocalPlayer";

    mHandler.sendMessage(msg);
  }

  public static void jni_showAchievements()
  {
    ScribUtil.logw("ScribGameCenter", "JNI Show Achievements!");
    Message msg = new Message();
    msg.obj = "showAchievements";

    mHandler.sendMessage(msg);
  }

  public static void jni_shutdownApp()
  {
    ScribUtil.logw("Scrib", "JNI Shutdown!");
    Message msg = new Message();
    msg.obj = "shutDownApp";

    mHandler.sendMessage(msg);
  }

  /**
   * Packs the values under achievementID, progress and difference in the message bundle for the
   * controllers that handleMessage reaches.
   */
  public static void jni_reportAchievementProgress(String achievementString, float percentComplete, int numberOfIncrements)
  {
    ScribUtil.logw("ScribGameCenter", "JNI Report Achievement Progress for " + achievementString + " " + percentComplete);
    Message msg = new Message();
    msg.obj = "reportAchievementProgress";
    Bundle bundle = new Bundle();
    bundle.putString("achievementID", achievementString);
    bundle.putFloat("progress", percentComplete);
    bundle.putInt("difference", numberOfIncrements);
    msg.setData(bundle);

    mHandler.sendMessage(msg);
  }

  /**
   * The four overloads share the AnalyticsLogEvent tag and differ only in which of firstIndex,
   * secondIndex and eventParam they add to the bundle.
   */
  public static void jni_analyticsLogEvent(String eventType) {
    Message msg = new Message();
    msg.obj = "AnalyticsLogEvent";
    Bundle b = new Bundle();
    b.putString("eventType", eventType);
    msg.setData(b);
    mHandler.sendMessage(msg);
  }

  public static void jni_analyticsLogEvent(String eventType, int firstIndex) {
    Message msg = new Message();
    msg.obj = "AnalyticsLogEvent";
    Bundle b = new Bundle();
    b.putString("eventType", eventType);
    b.putInt("firstIndex", firstIndex);
    msg.setData(b);
    mHandler.sendMessage(msg); }

  public static void jni_analyticsLogEvent(String eventType, int firstIndex, int secondIndex) {
    Message msg = new Message();
    msg.obj = "AnalyticsLogEvent";
    Bundle b = new Bundle();
    b.putString("eventType", eventType);
    b.putInt("firstIndex", firstIndex);
    b.putInt("secondIndex", secondIndex);
    msg.setData(b);
    mHandler.sendMessage(msg);
  }

  public static void jni_analyticsLogEvent(String eventType, String eventParam) {
    Message msg = new Message();
    msg.obj = "AnalyticsLogEvent";
    Bundle b = new Bundle();
    b.putString("eventType", eventType);
    b.putString("eventParam", eventParam);
    msg.setData(b);
    mHandler.sendMessage(msg);
  }

  /**
   * Forwards straight to the GL view, which must exist.
   */
  public void pauseRendering(boolean pause)
  {
    this.mGLView.pauseRendering(pause);
  }

  private void log(String s)
  {
    ScribUtil.logv("ScribAndroid", s);
  }

  /**
   * Hands the back press to native code on the GL thread and returns true, so onKeyUp reports the
   * key as consumed.
   */
  public boolean onBackPressed(int keycode, KeyEvent e)
  {
    ScribUtil.logv("Scrib", "onBackPressed event occurred");
    queueGame(new Runnable(){
        public void run() { GameplayActivity.nativeOnBackPressed(); }
      });
    return true;
  }
  private static native void nativeOnBackPressed();

  public static native void setFileStoragePath(String path);

  /**
   * Both overloads only forward to the UI controller; this one passes numeric text IDs, the other
   * literal strings.
   */
  public void promptUser(String requestID, int strEventFileID, short strEventChunkID, short strEventStringID, short strYesEventStringID, short strNoEventStringID, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener)
  {
    ui.showDialog(requestID, strEventFileID, strEventChunkID, strEventStringID, strYesEventStringID, strNoEventStringID, yesListener, noListener);
  }

  public void promptUser(String requestID, String title, String message, String yesString, String noString, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener)
  {
    ui.showDialog(requestID, title, message, yesString, noString, yesListener, noListener);
  }

  public void spawnParentalGate()
  {
    wbid.spawnParentalGate();
  }

  /**
   * Calls the store's native nativeCancelLastDLCPurchase with the parentalGateFinished tag,
   * without involving the WBID controller.
   */
  public void finishParentalGate() {
    StoreController.nativeCancelLastDLCPurchase("parentalGateFinished");
  }
}
