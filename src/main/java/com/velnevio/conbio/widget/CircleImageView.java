/*
 * Draws its image clipped to a circle with an optional border. Each size change makes an
 * off-screen bitmap of the view's size wrapped in a BitmapShader. onDraw lets ImageView paint into
 * that bitmap, then fills a circle with the shader and strokes the border over its edge.
 */
package com.velnevio.conbio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velnevio.conbio.R;

/**
 * 圆形图片，可带边框
 */
public class CircleImageView extends ImageView {

	private Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mBorderWidth;
	private Bitmap mBitmap;// 图片先画到这里，再用圆形画出
	private Canvas mCanvas;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = ta.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderPaint.setColor(ta.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		ta.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			mBitmapPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// No bitmap exists until a nonzero size has been seen, so nothing is drawn before then.
		if (mBitmap == null) {
			return;
		}
		// Cleared each frame so pixels of an earlier image don't show through transparent parts of
		// the new one.
		mBitmap.eraseColor(Color.TRANSPARENT);
		super.onDraw(mCanvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		// Radius is the smaller half-side minus the border, e.g. a 100x80 view with border 4 gives
		// centre (50,40) and a fill radius of 36.
		canvas.drawCircle(cx, cy, radius - mBorderWidth, mBitmapPaint);
		if (mBorderWidth > 0) {
			// A stroke straddles its path, so centring it at radius - width/2 covers exactly
			// radius - width to radius, e.g. 36 to 40.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
