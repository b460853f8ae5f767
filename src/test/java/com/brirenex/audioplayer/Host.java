/*
 * Lets tests run the app without a device. prepare tears down what an earlier call left and binds
 * a fresh cache service, launch builds the activity, and settle loops over the main looper,
 * started services and IntentService workers until none has work. The services map, keyed by class
 * name, is the shared record of running services: deliver adds to it, settle removes finished
 * IntentServices from it, and tests read it to reach a service. startId grows across calls, so
 * every start command gets a new id.
 */
package com.brirenex.audioplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirenex.lguyesleofln.AudioCacheService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Does the host's part that Robolectric leaves out: it creates and starts each service that the
 * app starts, lets the services' worker threads and the main looper run until all is quiet, and
 * prints the screen.
 */
public class Host {

	/**
	 * Holds one controller per class name, so starting a running service again reuses its
	 * instance, as Android does.
	 */
	static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private static ActivityController<AudioPlayerActivity> activity;
	private static int startId;

	/**
	 * Ends what an earlier start left running (LocalBroadcastManager outlives a test), creates the
	 * audio cache service and hands its binder to the clients that bind it.
	 */
	public static AudioCacheService prepare() {
		if (activity != null) {
			activity.destroy();
			activity = null;
		}
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
		services.clear();
		// Runs AsyncTask work inline on the calling thread, so it completes inside settle's looper
		// passes.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Makes StorageHelper.isWritable return true during tests.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ServiceController<AudioCacheService> cache = Robolectric.buildService(AudioCacheService.class).create();
		services.put(AudioCacheService.class.getName(), cache);
		// Robolectric then answers bindService for this component with this binder, so the app's
		// clients and the test share one cache service.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), AudioCacheService.class),
				cache.get().onBind(null));
		return cache.get();
	}

	static AudioPlayerActivity launch() {
		prepare();
		activity = Robolectric.buildActivity(AudioPlayerActivity.class).setup();
		settle();
		return activity.get();
	}

	static String start() {
		AudioPlayerActivity activity = launch();
		return activity.getTitle() + "\n" + screen(activity.getWindow().getDecorView());
	}

	/**
	 * Delivers each intent that the app started to its service, creating the service when it is not running.
	 */
	public static void deliver() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
			if (intent.getAction() == null && intent.getExtras() == null) {
				continue; // Robolectric records bindService here too
			}
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				try {
					// A service started for the first time is built with its starting intent and
					// created before its start command, in Android's order.
					controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, controller);
			}
			// The pre-increment gives the first delivered start id 1.
			controller.withIntent(intent).startCommand(0, ++startId);
		}
	}

	/**
	 * Runs the main looper and the services' workers until no work is left; an IntentService with
	 * an empty queue is destroyed, as Android does once it stops itself.
	 */
	public static void settle() {
		boolean busy = true;
		while (busy) {
			shadowOf(Looper.getMainLooper()).idle();
			// Peeking before deliver consumes the starts records whether this round had any, so
			// the loop runs again for whatever they produce.
			busy = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
			deliver();
			for (String name : services.keySet().toArray(new String[0])) {
				Service service = services.get(name).get();
				if (service instanceof IntentService) {
					// mServiceLooper is IntentService's private worker looper; idling it runs
					// every queued onHandleIntent on this thread.
					Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
					shadowOf(worker).idle();
					// Removing the service means a later start builds a fresh instance. Setting
					// busy forces another round, which delivers what the worker posted to the main
					// looper.
					services.remove(name).destroy();
					busy = true;
				}
			}
			// Messages still waiting on the main looper keep the loop going.
			busy = busy || !shadowOf(Looper.getMainLooper()).isIdle();
		}
	}

	static String screen(View view) {
		StringBuilder text = new StringBuilder();
		// Text views with no text are skipped, so the result holds one line per visible text, in
		// depth-first child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(screen(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}
}
