// Stand-in for xUtils 2's @OnClick, written from the app's callers (each passes one view id).
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	/**
	 * One id here, where xUtils takes an id array and a parentId.
	 */
	int value();
}
