/*
 * A thin view that draws load progress as a blue fill over a light grey background; setProgress
 * stores the value and invalidates the view so onDraw repaints it.
 */
package com.adsmogo.adview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 浏览器顶部的加载进度条，已加载部分填充显示
 */
final class WebToolbar extends View {
	private static final int BACKGROUND_COLOR = Color.rgb(0xDD, 0xDD, 0xDD);
	private static final int PROGRESS_COLOR = Color.rgb(0x33, 0x99, 0xFF);

	private final Paint paint = new Paint();
	private int progress = 0;

	WebToolbar(AdsMogoWebView view) {
		super(view);
		setBackgroundColor(BACKGROUND_COLOR);
		paint.setColor(PROGRESS_COLOR);
		paint.setStyle(Paint.Style.FILL);
	}

	/**
	 * 设置进度 (0-100)
	 */
	final void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer math: a 360 px wide view at progress 50 fills 180 px; at 0 nothing is drawn.
		int width = getWidth() * progress / 100;
		if (width > 0)
			canvas.drawRect(0, 0, width, getHeight(), paint);
	}
}
