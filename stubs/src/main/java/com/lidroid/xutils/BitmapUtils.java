// Stand-in for xUtils 2's BitmapUtils, written from the app's callers: display(view, uri) loads the picture from an
// http(s) URL or a local file off the main thread; an ImageView gets the bitmap, any other view gets it as background.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
	/** 每个 view 最后要显示的地址：列表复用 view 时，旧图不盖新图 */
	private static final Map<View, String> sLatest = new WeakHashMap<View, String>();

	public BitmapUtils(Context context) {
	}

	public void display(final View view, final String uri) {
		sLatest.put(view, uri);
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (bitmap == null || sLatest.get(view) != uri) {
							return;
						}
						if (view instanceof ImageView) {
							((ImageView) view).setImageBitmap(bitmap);
						} else {
							view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String uri) {
		try {
			if (uri.startsWith("http")) {
				InputStream in = new URL(uri).openStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
			return BitmapFactory.decodeFile(uri);
		} catch (Exception e) {
			return null;
		}
	}
}
