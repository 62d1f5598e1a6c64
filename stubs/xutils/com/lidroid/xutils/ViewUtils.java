// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;
import java.util.function.IntFunction;

/**
 * Fills the annotated fields of a handler and binds its annotated methods as listeners. Only the
 * fields and methods declared by the handler's own class are scanned; a view id that is not found
 * is skipped.
 */
public class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * Views are looked up with activity.findViewById.
	 */
	public static void inject(Activity activity) {
		inject(activity, activity::findViewById, activity.getResources());
	}

	/**
	 * Views are looked up with root.findViewById, resources through root's context.
	 */
	public static void inject(Object handler, View root) {
		inject(handler, root::findViewById, root.getContext().getResources());
	}

	private static void inject(Object handler, IntFunction<View> finder, Resources res) {
		Class<?> type = handler.getClass();
		for (Field field : type.getDeclaredFields()) {
			ViewInject viewInject = field.getAnnotation(ViewInject.class);
			if (viewInject != null) {
				View view = finder.apply(viewInject.value());
				if (view != null) {
					setField(field, handler, view);
				}
			}
			ResInject resInject = field.getAnnotation(ResInject.class);
			if (resInject != null && resInject.type() == ResType.String) {
				setField(field, handler, res.getString(resInject.id()));
			}
		}
		for (final Method method : type.getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick != null) {
				// setOnClickListener is called so that views overriding it (BaseButton and others)
				// see the listener.
				bind(onClick.value(), finder, method, view ->
						view.setOnClickListener(v -> invoke(method, handler, v)));
			}
			OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
			if (onItemClick != null) {
				bind(onItemClick.value(), finder, method, view ->
						((AdapterView<?>) view).setOnItemClickListener((parent, v, position, rowId) ->
								invoke(method, handler, parent, v, position, rowId)));
			}
			OnItemLongClick onItemLongClick = method.getAnnotation(OnItemLongClick.class);
			if (onItemLongClick != null) {
				bind(onItemLongClick.value(), finder, method, view ->
						((AdapterView<?>) view).setOnItemLongClickListener((parent, v, position, rowId) ->
								(Boolean) invoke(method, handler, parent, v, position, rowId)));
			}
			OnCompoundButtonCheckedChange onChecked = method.getAnnotation(OnCompoundButtonCheckedChange.class);
			if (onChecked != null) {
				bind(onChecked.value(), finder, method, view ->
						((CompoundButton) view).setOnCheckedChangeListener((button, isChecked) ->
								invoke(method, handler, button, isChecked)));
			}
			OnRadioGroupCheckedChange onRadio = method.getAnnotation(OnRadioGroupCheckedChange.class);
			if (onRadio != null) {
				bind(onRadio.value(), finder, method, view ->
						((RadioGroup) view).setOnCheckedChangeListener((group, checkedId) ->
								invoke(method, handler, group, checkedId)));
			}
		}
	}

	/**
	 * Hands each view found for the ids to listen, which sets the method up as its listener.
	 */
	private static void bind(int[] ids, IntFunction<View> finder, Method method, Consumer<View> listen) {
		method.setAccessible(true);
		for (int id : ids) {
			View view = finder.apply(id);
			if (view != null) {
				listen.accept(view);
			}
		}
	}

	/**
	 * Works for private and static fields alike.
	 */
	private static void setField(Field field, Object handler, Object value) {
		try {
			field.setAccessible(true);
			field.set(handler, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * An exception thrown by the handler's method is passed on unwrapped when unchecked.
	 */
	private static Object invoke(Method method, Object handler, Object... args) {
		try {
			return method.invoke(handler, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
