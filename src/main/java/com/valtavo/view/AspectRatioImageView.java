package com.valtavo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * An implementation of ImageView that scales itself when one of its width and height is
 * MATCH_PARENT and the other WRAP_CONTENT. The image is scaled to keep its aspect ratio.
 */
@SuppressLint("AppCompatCustomView")
public class AspectRatioImageView extends ImageView {

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams params = getLayoutParams();
		int scaledWidth, scaledHeight;

		if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT &&
				params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
			scaledWidth  = MeasureSpec.getSize(widthMeasureSpec);
			// Height follows the drawable's aspect ratio. For example, a 1080 px width with a
			// 200x100 drawable gives 540 px. Integer division truncates, and a missing drawable or
			// a zero intrinsic width throws.
			scaledHeight = scaledWidth * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
			setMeasuredDimension(scaledWidth, scaledHeight);
		} else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT &&
				params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
			scaledHeight = MeasureSpec.getSize(heightMeasureSpec);
			// This mirrors the branch above: width = height * intrinsicWidth / intrinsicHeight,
			// and it needs a drawable with a nonzero intrinsic height.
			scaledWidth  = scaledHeight * getDrawable().getIntrinsicWidth() / getDrawable().getIntrinsicHeight();
			setMeasuredDimension(scaledWidth, scaledHeight);
		} else {
			// Any other pair of layout params, including both sides fixed, uses ImageView's own
			// measuring.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
