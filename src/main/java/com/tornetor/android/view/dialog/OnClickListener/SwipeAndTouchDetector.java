/*
 * Works as a touch listener that tints a view while it is pressed and classifies each gesture on
 * release as a horizontal swipe, a vertical swipe, a long press or a click. It calls hook methods
 * that subclasses override; by default these do nothing or return false. ACTION_DOWN records the
 * start point and time and schedules a timer that vibrates and calls onLongPress. ACTION_UP,
 * ACTION_CANCEL or a move beyond the touch slop cancels that timer first. The distance and timeout
 * thresholds are static, read from ViewConfiguration by the first instance.
 */
package com.tornetor.android.view.dialog.OnClickListener;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tornetor.android.R;
import com.tornetor.android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Generic class that handles long press, swipe and touch events for view items
 */
public class SwipeAndTouchDetector implements View.OnTouchListener {
	
	private static final String TAG = "SummaryTouchListener";
	private static final int VIBRATE_TIME_MS = 35;
	/**
	 * Zero means not yet computed; once set it holds the scaled touch slop in pixels.
	 */
	private static int MIN_DISTANCE = 0; 
	private static int LONGPRESS_TIMEOUT = 0;
	
	/**
	 * Color from the selector's selected state, falling back to background_color.
	 */
	final int focusedStateColor;
	final int emptyStateColor;
	
	private Context context;
    private float downX, downY, upX, upY;
    private long touchTime;
    private boolean implementLongpress;
    
    /**
     * The timer of this detector. Each ACTION_DOWN replaces it.
     */
    private Timer longpressTimer;
    
    public SwipeAndTouchDetector(Context context, int selectorRef, boolean implementLongpress) {
    	this.context = context;
    	this.implementLongpress = implementLongpress;
    	ColorStateList csl = context.getResources().getColorStateList(selectorRef);
    	int defaultColor = context.getResources().getColor(R.color.background_color);
    	focusedStateColor = csl.getColorForState(new int[] {android.R.attr.state_selected}, defaultColor);
    	// An empty state set picks the selector's default entry.
    	emptyStateColor = csl.getColorForState(new int[] {}, defaultColor);
		// thresholds are computed once and shared by all instances
		if (MIN_DISTANCE == 0 || LONGPRESS_TIMEOUT == 0) {
			long start = System.currentTimeMillis();
			ViewConfiguration vc = ViewConfiguration.get(context);
			LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
			MIN_DISTANCE = vc.getScaledTouchSlop();
			Log.i(TAG, "Min distance calculated to " + MIN_DISTANCE + " and longpress timout to " + LONGPRESS_TIMEOUT + " in " + (System.currentTimeMillis() - start) +  "ms");
		}
    }

    /**
     * Each swipe hook's return value becomes onTouch's result for the ACTION_UP event.
     */
    public boolean onRightToLeftSwipe(View v) {
    	return false;
    }

    public boolean onLeftToRightSwipe(View v) {
    	return false;
    }

    public boolean onTopToBottomSwipe(View v) {
    	return false;
    }

    public boolean onBottomToTopSwipe(View v) {
    	return false;
    }

    /**
     * Called from the Timer's background thread, not the UI thread.
     */
    public void onLongPress(View v) {
    	
    }

    public boolean onClick(View v) {
    	return false;
    }
    
    public boolean onTouch(final View v, MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
        
            // Returning true here is what makes Android deliver the later MOVE and UP events to
            // this listener.
            case MotionEvent.ACTION_DOWN: 
            {
            	v.setBackgroundColor(focusedStateColor);
                downX = event.getX();
                downY = event.getY();
                touchTime = System.currentTimeMillis();
                setLongPressTimer(v);
                handled = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
            	v.setBackgroundColor(emptyStateColor);
            	cancelLongpressTimer();
            	upX = event.getX(); 
                upY = event.getY();
	
	            // Positive means the finger moved left: with downX 100, upX 40 and a slop of 16,
	            // deltaX is 60, so onRightToLeftSwipe runs.
	            float deltaX = downX - upX;
	            float deltaY = downY - upY;
	
	            // horizontal swipe detection
	            if (Math.abs(deltaX) > MIN_DISTANCE) {
	                // Horizontal movement is tested first, so a diagonal gesture past the slop on
	                // both axes counts as horizontal.
	                if (deltaX < 0) handled = onLeftToRightSwipe(v);
	                else if (deltaX > 0) handled = onRightToLeftSwipe(v);
	                else handled = false;
	            } else { // vertical swipe detection
		            if (Math.abs(deltaY) > MIN_DISTANCE) {
		            	// top or down
		                if (deltaY < 0) handled = onTopToBottomSwipe(v);
		                if (deltaY > 0) handled = onBottomToTopSwipe(v);
		            }
		            else { 
		            	// A still press held longer than the timeout, such as 600 ms against 500,
		            	// skips onClick; onLongPress already ran from the timer, so only
		            	// implementLongpress is returned.
		            	handled = (System.currentTimeMillis() - touchTime > LONGPRESS_TIMEOUT) ? implementLongpress : onClick(v);
		            }
	            }
	            
	            break;
            }
            // MOVE events never set handled, so they return false.
            case MotionEvent.ACTION_MOVE:
            	// A finger moved past the slop makes a swipe, not a long press.
            	if (Math.abs(downX - event.getX()) > MIN_DISTANCE || Math.abs(downY - event.getY()) > MIN_DISTANCE)
            		cancelLongpressTimer();
            	break;
            case MotionEvent.ACTION_CANCEL:
            	v.setBackgroundColor(emptyStateColor);
            	cancelLongpressTimer();
    			break;
        }
        return handled;
    }

	private void cancelLongpressTimer() {
		if (longpressTimer != null)
			longpressTimer.cancel();
	}

	private void setLongPressTimer(final View v) {
		// A fresh Timer is needed for each press, because a cancelled Timer cannot schedule again.
		longpressTimer = new Timer();
		longpressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
	            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	            vibrator.vibrate(VIBRATE_TIME_MS);
	            onLongPress(v);
			}
		}, LONGPRESS_TIMEOUT);
	}
	
}
