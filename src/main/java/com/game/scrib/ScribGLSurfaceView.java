package com.game.scrib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * The game's surface: ScribRenderer draws it, and every pointer's touches go to the
 * InputController on the GL thread.
 */
public class ScribGLSurfaceView extends GLSurfaceView
{
	private InputController mInput;
	ScribRenderer mRenderer;

	public ScribGLSurfaceView(Context context, InputController input, String mainPath, String patchPath, int fastLoad, GameplayActivity activity)
	{
		super(context);
		mInput = input;
		mRenderer = new ScribRenderer(mainPath, patchPath, context.getAssets(), fastLoad, activity);
		setEGLContextClientVersion(2);
		setRenderer(mRenderer);
	}

	public void pauseRendering(boolean pause)
	{
		if (pause) {
			mRenderer.pause();
		} else {
			mRenderer.resume();
		}
	}

	/**
	 * A move reports every pointer; a down or up reports only the pointer it concerns.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getActionMasked();
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (action == MotionEvent.ACTION_MOVE || i == event.getActionIndex()) {
				queueTouch(action, i, event.getX(i), event.getY(i));
			}
		}
		return true;
	}

	private void queueTouch(final int action, final int index, final float x, final float y)
	{
		queueEvent(new Runnable() {
			public void run()
			{
				switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					mInput.touchDown(index, x, y);
					break;
				case MotionEvent.ACTION_MOVE:
					mInput.touchMove(index, x, y);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_CANCEL:
					mInput.touchUp(index, x, y);
					break;
				}
			}
		});
	}
}
