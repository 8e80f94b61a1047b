/*
 * Gives a view press feedback and click handling from raw touch events. ACTION_DOWN records the
 * touch point and shows the pressed background, and optionally a pressed text color. ACTION_MOVE
 * keeps that look while the finger stays within slop pixels of the start; once it leaves, it
 * restores the normal look and gives up the gesture. ACTION_UP within slop restores the look, may
 * play a click sound, and runs the click or long-click action with the tag. Subclasses replace
 * onTouch and reuse the stored state through the getters and setters.
 */
package app.quiz.ui2;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.AppSettings;
import app.util.AppUtils;

import kotlin.jvm.functions.Function1;

//Shows the pressed background while touched and runs the click action when released inside the slop area
public class TouchFeedbackListener implements View.OnTouchListener {
    /**
     * Shared by all instances. The constructors copy it into slop, so a change made through the
     * companion only affects listeners created afterwards.
     */
    private static int defaultSlop = 80;

    public static final TouchFeedbackCompanion companion = new TouchFeedbackCompanion();
    private float downX;
    private float downY;
    private int normalBgRes;
    private int pressedBgRes;
    private Function1 clickAction;
    private boolean consumeTouch;
    private Function1 pressAction;
    private int slop;
    private boolean restoreBackground;
    /**
     * Captured on ACTION_DOWN only when restoreBackground is true; it is then put back instead of
     * normalBgRes.
     */
    private Drawable originalBackground;
    private Object tag;
    //Only used by longClickAction
    private boolean longClickEnabled;
    private Function1 longClickAction;
    /**
     * Stays -1 until the first press; it is updated only when long click is enabled.
     */
    private long pressStartTime = -1L;

    private boolean changeTextColor;
    private AppCompatTextView textView;
    private int normalTextColor = Color.BLACK;
    private int pressedTextColor = Color.BLUE;

	public TouchFeedbackListener(Function1 clickAction, int normalBgRes, int pressedBgRes) {
        this.clickAction = clickAction;
        this.normalBgRes = normalBgRes;
        this.pressedBgRes = pressedBgRes;
        this.slop = defaultSlop;
        this.consumeTouch = true;
    }
	
	/**
	 * This is the only constructor that sets the tag and a custom slop; with the others the tag
	 * stays null, so the actions receive null.
	 */
	public TouchFeedbackListener(Function1 clickAction, Object tag, int normalBgRes, int pressedBgRes, int slop) {
        this.clickAction = clickAction;
        this.tag = tag;
        this.normalBgRes = normalBgRes;
        this.pressedBgRes = pressedBgRes;
        this.slop = slop;
        this.consumeTouch = true;
    }
	
    /**
     * Also switches textView between the two colors while pressed; a null textView skips the color
     * changes.
     */
    public TouchFeedbackListener(Function1 clickAction, int normalBgRes, int pressedBgRes, AppCompatTextView textView, int normalTextColor, int pressedTextColor) {
        this.clickAction = clickAction;
        this.normalBgRes = normalBgRes;
        this.pressedBgRes = pressedBgRes;
        this.slop = defaultSlop;
        this.consumeTouch = true;
        this.textView = textView;
        this.normalTextColor = normalTextColor;
        this.pressedTextColor = pressedTextColor;

        changeTextColor = true;
    }

    /**
     * A release more than 800 ms after the press runs onLongClickAction instead of clickAction.
     */
    public TouchFeedbackListener(Function1 clickAction, int normalBgRes, int pressedBgRes, Function1 onLongClickAction) {
        this.clickAction = clickAction;
        this.normalBgRes = normalBgRes;
        this.pressedBgRes = pressedBgRes;
        this.slop = defaultSlop;
        this.consumeTouch = true;
        this.longClickAction = onLongClickAction;
        this.longClickEnabled = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();

            if (restoreBackground)
                originalBackground = v.getBackground();
            if (pressAction != null)
                pressAction.invoke(v);
            if (longClickEnabled)
                pressStartTime = System.currentTimeMillis();
            if (changeTextColor && textView != null)
                textView.setTextColor(pressedTextColor);
            v.setBackgroundResource(pressedBgRes);
            // Turning sound effects off keeps performClick on release from playing the system
            // click by itself; the ACTION_UP branch decides about sound from the app setting.
            v.setSoundEffectsEnabled(false);
 		}    
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Exactly slop pixels still counts as inside. With slop 80 and a press at x 10, a move
            // to x 90 keeps the pressed look and a move to x 91 leaves it.
            int xDiff = (int) Math.abs(downX - event.getX());
            int yDiff = (int) Math.abs(downY - event.getY());
            
            //Don't perform click if left original press area
            if (xDiff > slop || yDiff > slop) {
            	if (!restoreBackground)
            		v.setBackgroundResource(normalBgRes);
            	else
            		v.setBackground(originalBackground);
                if (changeTextColor && textView != null)
                    textView.setTextColor(normalTextColor);
            	// Returning false passes the event on, so enclosing views such as a scrolling list
            	// can take over the gesture.
            	return false;
            }
            
            //Show pressed background
    		v.setBackgroundResource(pressedBgRes);
            v.playSoundEffect(SoundEffectConstants.CLICK);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            int xDiff = (int) Math.abs(downX - event.getX());
            int yDiff = (int) Math.abs(downY - event.getY());
            
            //Don't perform click if left original press area
            if (xDiff > slop || yDiff > slop)
            	return consumeTouch;
            
            if (!restoreBackground)
            	v.setBackgroundResource(normalBgRes);
            else
            	v.setBackground(originalBackground);
            if (changeTextColor && textView != null)
                textView.setTextColor(normalTextColor);

            // Sound is re-enabled only around this one explicit click and turned off again before
            // performClick, so at most one click sound plays.
            if (AppSettings.instance.isSoundEffectsEnabled()) {
                v.setSoundEffectsEnabled(true); // sound effects were disabled on the view in ACTION_DOWN
                v.playSoundEffect(SoundEffectConstants.CLICK);
                v.setSoundEffectsEnabled(false);
            }

            if (longClickEnabled && longClickAction != null) {
                // For example, a press at time 1000 and a release at 1900 give 900, which exceeds
                // 800, so only longClickAction runs and performClick is not called. A release at
                // 1700 gives 700 and runs the normal click.
                if (System.currentTimeMillis() - pressStartTime > 800L) {
                    AppUtils.INSTANCE.logDebug("ON LONG CLICK");

                    if (longClickAction != null)
                        longClickAction.invoke(tag);
                }
                else {
                    // performClick lets any OnClickListener and accessibility services see the tap
                    // before clickAction receives the tag.
                    v.performClick();
                    clickAction.invoke(tag);
                }
            }
            else {
                v.performClick();
                clickAction.invoke(tag);
            }
        }
        else {
            // Any other action, such as ACTION_CANCEL, restores the normal look and returns false
            // without running any action.
            if (!restoreBackground)
                v.setBackgroundResource(normalBgRes);
            else
                v.setBackground(originalBackground);
            if (changeTextColor && textView != null)
                textView.setTextColor(normalTextColor);
        	return false;
        }
                
        //Return true: consume the event and prevent further processing
        return consumeTouch;
    }

    public final int getNormalBgRes() {
        return this.normalBgRes;
    }

    public final int getPressedBgRes() {
        return this.pressedBgRes;
    }

    public final Function1 getClickAction() {
        return this.clickAction;
    }

    public final Object getTag() {
        return this.tag;
    }

    public final int getSlop() {
        return this.slop;
    }

    public final float getDownX() {
        return this.downX;
    }

    public final float getDownY() {
        return this.downY;
    }

    public final boolean getConsumeTouch() {
        return this.consumeTouch;
    }

    public final void setDownX(float downX) {
        this.downX = downX;
    }

    public final void setDownY(float downY) {
        this.downY = downY;
    }

    public static final class TouchFeedbackCompanion {
        private TouchFeedbackCompanion() {
        }

        public final int getDefaultSlop() {
            return defaultSlop;
        }

        /**
         * Takes effect only for listeners constructed after this call.
         */
        public final void setDefaultSlop(int slop) {
            defaultSlop = slop;
        }
    }
}
