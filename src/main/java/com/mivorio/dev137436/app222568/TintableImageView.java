/*
 * An ImageView that colours its drawable through a colour filter built from a tint ColorStateList
 * and a PorterDuff mode. The tint comes either from the tint XML attribute, read in the
 * constructors, or from the static bindTint, which takes a colour int. Each time the drawable
 * state changes, a stateful tint is looked up again so the colour follows states such as pressed.
 */
package com.mivorio.dev137436.app222568;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.databinding.ObservableInt;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {

	private ColorStateList tint;
	private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
	
	/**
	 * Built from code without attributes, the view starts with no tint.
	 */
	public TintableImageView(Context context) {
		super(context);
	}
	
	public TintableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(context, attrs, 0);
	}

	public TintableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(context, attrs, defStyle);
	}

	/**
	 * Chooses the tint colour for the current drawable state, falling back to transparent when no
	 * state matches.
	 */
	private void applyTint() {
		if (this.tint != null) {
			setColorFilter(this.tint.getColorForState(getDrawableState(), Color.TRANSPARENT), this.tintMode);
		}
	}

	private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
		try {
			if (context != null) {
				TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.TintableImageView, defStyle, 0);

				// A colour resource reference is resolved through AppCompatResources; otherwise
				// the attribute is read as an inline colour or colour list.
				int resourceId = a.getResourceId(R.styleable.TintableImageView_tint, 0);
				if (resourceId != 0) {
					this.tint = AppCompatResources.getColorStateList(context, resourceId);
				} else {
					this.tint = a.getColorStateList(R.styleable.TintableImageView_tint);
				}

				a.recycle();
				applyTint();
			}
		} catch (Resources.NotFoundException ex) {
		}
	}

	/**
	 * Turns one colour int into a single-colour list and applies it at once with SRC_IN, then
	 * invalidates so the view redraws.
	 */
	public static void bindTint(TintableImageView imageView, ObservableInt tint) {

		ColorStateList tintList = ColorStateList.valueOf(tint.get());
		PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
		imageView.tint = tintList;
		imageView.tintMode = tintMode;

		if (tintList != null) {
			imageView.setColorFilter(tintList.getColorForState(imageView.getDrawableState(), Color.TRANSPARENT), tintMode);
			imageView.invalidate();
		} else {
			imageView.clearColorFilter();
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Only stateful tints need reapplying; a single colour gives the same result in every
		// state.
		if (this.tint != null && this.tint.isStateful()) {
			applyTint();
		}
	}
}
