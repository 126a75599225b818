/*
 * Pairs an observer object with the name of one of its public methods and a retain count, and
 * invokes that method by reflection when NotificationCenter delivers a notification.
 */
package com.ixverio.maker.creators.tube.notificationcentre;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationModel {
	private Object observer;
	private String methodName;
	private int retainCount;

	public NotificationModel() {
	}

	public NotificationModel(Object observer, String methodName) {
		this.observer = observer;
		this.methodName = methodName;
		// A new pair starts with one reference, so one removal brings it to zero.
		this.retainCount = 1;
	}

	public void addReference() {
		retainCount += 1;

	}

	/**
	 * Compares observers by identity. A null method name matches any method of that object, which
	 * is how removal finds every registration of an object.
	 */
	public boolean hasSameObserver(Object object, String methodName) {
		if (methodName != null)
			return (observer == object) && methodName.equals(this.methodName);
		else
			return observer == object;
	}

	public boolean isNoReference() {
		return retainCount == 0;
	}

	/**
	 * Looks for a public no-argument method, inherited ones included; a missing method's exception
	 * goes up to the caller.
	 */
	public void notifyWithObject() throws IllegalAccessException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException {
		Class classObject = observer.getClass();
		Method method = classObject.getMethod(methodName);
		if (method != null) {
			method.invoke(observer);
		}
	}

	/**
	 * Needs a public method whose single parameter is declared as Object, so a method taking
	 * String does not match. A missing method is logged here instead of thrown.
	 */
	public void notifyWithObject(Object object) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		Class classObject = observer.getClass();
		Method method = null;
		try {
			method = classObject.getMethod(methodName, new Class[]{Object.class});
			if (method != null) {
				method.invoke(observer, object);
			}
		} catch (NoSuchMethodException e) {
			Log.e("NotificationModel", "notifyWithObject: " + observer.getClass().getName() + "." + methodName, e);

		}
	}

	public void removeReference() {
		retainCount -= 1;
	}
}
