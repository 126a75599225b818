/*
 * Keeps one shared registry of observers keyed by notification name and calls them back by
 * reflection when that name is posted. Each observer is an object plus the name of one of its
 * public methods, held in a NotificationModel with a reference count, so registering the same pair
 * twice takes two removals to drop it. addObserverForKey always registers on the main looper.
 * postNotification delivers on the calling thread, while the OnMainThread variants post delivery
 * to the main looper first. Writes and lookups on the map hold the instance monitor, and each
 * per-key list is copy-on-write, so delivery can iterate while observers change.
 */
package com.ixverio.maker.creators.tube.notificationcentre;

import android.os.Handler;
import android.os.Looper;

import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationCenter {
	int counter = 0;
	/**
	 * Created on first registration and null until then, so update and removeObserverForKey treat
	 * null as "nobody listening".
	 */
	private HashMap<String, CopyOnWriteArrayList<NotificationModel>> observers;

	private static NotificationCenter mInstance = null;

	/**
	 * Created lazily under the class lock, so two threads making the first call still get the same
	 * instance.
	 */
	public static synchronized NotificationCenter getInstance() {
		if (mInstance == null) {
			mInstance = new NotificationCenter();
		}
		return mInstance;
	}

	protected NotificationCenter() {
		// Exists only to defeat instantiation.
	}

	/**
	 * Lists are created per key on demand. A repeat of the same object (compared by identity) and
	 * the same method name only raises that model's count. For example, registering (activity,
	 * "onDone") twice under "k" leaves one model with count 2.
	 */
	synchronized void addObserverForKeyNow(String key, Object object, String methodName) {
		if (observers == null)
			observers = new HashMap<String, CopyOnWriteArrayList<NotificationModel>>();

		CopyOnWriteArrayList<NotificationModel> observerArray = observers.get(key);
		if (observerArray == null) {
			observerArray = new CopyOnWriteArrayList<NotificationModel>();
			observers.put(key, observerArray);
		}

		NotificationModel model = null;

		if (observerArray != null) {
			boolean hasObserver = false;
			for (NotificationModel nModel : observerArray) {
				if (nModel.hasSameObserver(object, methodName)) {
					model = nModel;
					hasObserver = true;
					break;
				}
			}

			if (hasObserver) {
				model.addReference();
			} else {
				observerArray.add(new NotificationModel(object, methodName));
			}
		}
	}

	/**
	 * Packs the key and optional value under the two map keys that update reads back. A null value
	 * leaves the value entry out, so observers get the no-argument call instead.
	 */
	void postData(String key, Object object) {
		HashMap<String, Object> dataHash = new HashMap<String, Object>();
		dataHash.put("Notication Name", key);
		if (object != null) {
			dataHash.put("Notication Value", object);
		}
		update(dataHash);
	}

	public void addObserverForKey(final String key, final Object object, final String methodName) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			addObserverForKeyNow(key, object, methodName);
		} else {
			Handler handler = new Handler(DZDazzleApplication.getAppContext().getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					addObserverForKeyNow(key, object, methodName);
				}
			});
		}
	}

	public void postNotification(String key) {
		postData(key, null);
	}

	public void postNotification(String key, Object object) {
		postData(key, object);
	}

	public void postNotificationOnMainThread(final String key) {
		Handler handler = new Handler(DZDazzleApplication.getAppContext().getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				postData(key, null);
			}
		});
	}

	public void postNotificationOnMainThread(final String key, final Object object) {
		Handler handler = new Handler(DZDazzleApplication.getAppContext().getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				postData(key, object);
			}
		});
	}

	/**
	 * Matches by object alone, so every method this object registered under the key loses one
	 * reference. A model leaves the list only when its count reaches zero. After two identical
	 * registrations, the first removal leaves count 1 and the second removes it.
	 */
	public synchronized void removeObserverForKey(String key, Object object) {
		if (observers == null)
			return;
		CopyOnWriteArrayList<NotificationModel> observerArray = observers.get(key);
		if (observerArray != null) {
			ArrayList<NotificationModel> tempArray = new ArrayList<NotificationModel>();
			boolean hasModel = false;
			for (NotificationModel nModel : observerArray) {
				if (nModel.hasSameObserver(object, null)) {
					hasModel = true;
					tempArray.add(nModel);
				}
			}

			if (hasModel) {
				for (NotificationModel tModel : tempArray) {
					tModel.removeReference();
					if (tModel.isNoReference()) {
						observerArray.remove(tModel);
						observers.remove(key);
						observers.put(key, observerArray);
					}
				}
			}
		}
	}

	/**
	 * Delivers synchronously on the caller's thread. The list is fetched under the lock, but the
	 * loop runs outside it, over the copy-on-write snapshot taken when iteration starts.
	 * Reflection failures, including exceptions thrown inside an observer (wrapped in
	 * InvocationTargetException), are printed and the loop moves on to the next observer.
	 */
	public void update(Object data) {

		// Expects the map built by postData; any other argument type throws ClassCastException
		// here.
		HashMap<String, Object> dataHash = (HashMap<String, Object>) data;
		String key = (String) dataHash.get("Notication Name");

		if (observers != null) {

			CopyOnWriteArrayList<NotificationModel> observerArray;
			synchronized (this) {
				observerArray = observers.get(key);
			}

			if (observerArray != null) {
				for (NotificationModel nModel : observerArray) {
					try {
						Object status = dataHash.get("Notication Value");
						if (status != null) {
							nModel.notifyWithObject(status);
						} else {
							nModel.notifyWithObject();
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
