/*
 * A LinearLayout that reads an animation duration from its XML attributes and loads a fade
 * animation when built. Its animation listener sets the panel to GONE when an animation ends.
 * SavedState carries a visibility value through a Parcel alongside the base view state.
 */
package com.mivorio.dev137436.app222568;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

    /**
     * Replaced in the constructor by the duration attribute; 300 applies only if that attribute is
     * missing.
     */
    private int duration = 300;
    private boolean animating = false;
    private Animation fadeOut = null;

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        // Reads the duration attribute, or 300 when it is absent.
        this.duration = a.getInt(R.styleable.SlidingPanel_duration, 300);
        a.recycle();

        fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade);
    }

    /**
     * Once an animation finishes the panel becomes GONE, so it no longer takes up layout space
     * instead of just being invisible.
     */
    Animation.AnimationListener animationListener =  new Animation.AnimationListener() {
        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            setVisibility(View.GONE);
        }
    };

    static class SavedState extends BaseSavedState {
        int visibility;

        /**
         * Reads the visibility int right after the base state, matching the order writeToParcel
         * writes them in.
         */
        private SavedState(Parcel in) {
            super(in);
            this.visibility = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.visibility);
        }

        /**
         * Parcelable needs this static CREATOR to rebuild SavedState objects and arrays from a
         * Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SlidingPanel.SavedState>() {

            @Override
            public SlidingPanel.SavedState createFromParcel(Parcel source) {
                return new SlidingPanel.SavedState(source);
            }

            @Override
            public SlidingPanel.SavedState[] newArray(int size) {
                return new SlidingPanel.SavedState[size];
            }
        };
    }
}
