// Stand-in for xUtils 2's ViewUtils, written from the app's callers:
// fills @ViewInject fields and wires @OnClick methods of the given object.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(final Object handler, View view) {
		try {
			for (Field field : handler.getClass().getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					field.setAccessible(true);
					field.set(handler, view.findViewById(inject.value()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		for (final Method method : handler.getClass().getDeclaredMethods()) {
			OnClick click = method.getAnnotation(OnClick.class);
			// Each @OnClick here gives one view id, while the xUtils OnClick annotation takes an
			// array of ids.
			View target = click == null ? null : view.findViewById(click.value());
			if (target != null) {
				method.setAccessible(true);
				target.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							method.invoke(handler, v);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				});
			}
		}
	}
}
