/*
 * Draws a horizontal row of dot images, one per page, with one dot shown in the active drawable.
 * setActiveDot swaps the images when the highlighted index changes.
 */
package com.lanvilor.music.activities;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvilor.music.R;

public class WelcomeDotsLayout extends LinearLayout {

	/**
	 * Applied to all four sides of each dot, in pixels.
	 */
	private static int DOTS_LAYOUT_MARGIN = 4;

	private int mDotsCount;
	private int mActiveDot;

	public WelcomeDotsLayout(Context context) {
		super(context);
	}

	public WelcomeDotsLayout(Context context, int dotsCount, int activeDot) {
		super(context);

		// Rejects a dot count of zero or less, and an active index greater than the count.
		if (dotsCount <= 0 || activeDot > dotsCount)
			throw new IllegalArgumentException();

		mDotsCount = dotsCount;
		mActiveDot = activeDot;
		setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(DOTS_LAYOUT_MARGIN, DOTS_LAYOUT_MARGIN,
				DOTS_LAYOUT_MARGIN, DOTS_LAYOUT_MARGIN);

		for (int i = 0; i < dotsCount; i++) {
			ImageView img = new ImageView(getContext());
			// All dots share this single LayoutParams instance.
			img.setLayoutParams(lp);

			if (i == activeDot) {
				img.setImageResource(R.drawable.dot_active);
			} else {
				img.setImageResource(R.drawable.dot);
			}
			addView(img);
		}
	}

	public boolean setActiveDot(int activeDot) {
		// Returns false and redraws nothing when the index is unchanged.
		if (mActiveDot == activeDot) {
			return false;
		}

		mActiveDot = activeDot;
		// Runs over mDotsCount children. With the one-argument constructor the count stays 0, so
		// the loop does nothing.
		for (int i = 0; i < mDotsCount; i++) {
			ImageView img = (ImageView) getChildAt(i);
			if (i == activeDot) {
				img.setImageResource(R.drawable.dot_active);
			} else {
				img.setImageResource(R.drawable.dot);
			}
		}

		return true;
	}

}
