/*
 * Shared support for the Robolectric tests. server() starts the StubServer once per JVM, publishes
 * its base URL through the api.base system property, and installs a default ProxySelector that
 * counts lookups made on the main looper thread. mainThreadRequests reads and clears that count,
 * so tests reset it before an action and check it afterwards to show that no request ran on the
 * main thread. newAccount and signIn register an account with Tencent and log it in through the
 * app's own HTTP helper, caching the user. launch, next and start turn intents into set-up
 * activities, and await polls a condition while draining the main looper.
 */
package com.zenretro.zhuanjifenbao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tencent.tauth.Tencent;
import com.zenretro.zhuanjifenbao.helper.DataHeplers;
import com.zenretro.zhuanjifenbao.helper.HttpURLConnection;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Test helper: the stub server, started once per JVM, and signed-in users. */
public final class Api {
	/**
	 * Null until the first server() call; every later call returns the same instance, guarded by
	 * the class lock.
	 */
	private static StubServer server;
	/**
	 * Appended to each openid so two accounts made at the same nanoTime still differ.
	 */
	private static int accounts;
	/**
	 * Atomic because the ProxySelector increments it on whatever thread opens a connection.
	 */
	private static final AtomicInteger onMainThread = new AtomicInteger();

	/** Starts the stub server and points api.base at it; call before the app's classes load. */
	public static synchronized StubServer server() {
		if (server == null) {
			try {
				// Port 0 lets the system pick a free port, so the real port is known only through
				// baseUrl().
				server = StubServer.start(0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			System.setProperty("api.base", server.baseUrl());
			// Every URL connection asks the default ProxySelector for a proxy, which makes it a
			// hook for seeing the calling thread; answering NO_PROXY keeps connections direct to
			// the local server.
			ProxySelector.setDefault(new ProxySelector() {
				@Override
				public List<Proxy> select(URI uri) {
					if (Looper.getMainLooper().isCurrentThread())
						onMainThread.incrementAndGet();
					return Collections.singletonList(Proxy.NO_PROXY);
				}

				@Override
				public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				}
			});
		}
		return server;
	}

	/** Waits up to 10 s for work on other threads, idling the main looper. */
	public static void await(Callable<Boolean> done) throws Exception {
		// The deadline is fixed once, so the total wait stays about 10 s however long each idle
		// takes.
		long end = System.currentTimeMillis() + 10000;
		// Idles before the first check, so work already posted to the main looper runs before done
		// is asked; after each false answer it asserts the deadline, sleeps 20 ms and idles again.
		for (idle(); !done.call(); idle()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** HTTP connections opened on the main thread since the last call; every connection asks the ProxySelector. */
	public static int mainThreadRequests() {
		// getAndSet(0) returns the count and clears it in one step, so a call before an action
		// resets the count and a call after gives that action's count alone.
		return onMainThread.getAndSet(0);
	}

	/** A fresh QQ account in the sign-in stand-in; returns its openid. */
	public static synchronized String newAccount(String nickname) {
		// Example: the third account made at nanoTime 123 gets openid123_3.
		String openid = "openid" + System.nanoTime() + "_" + (++accounts);
		Tencent.setAccount(openid, nickname, server().baseUrl() + "pic/" + openid + ".png");
		return openid;
	}

	/** Signs a new user in through the API and caches it, as MainActivity.login does. */
	public static HashMap<String, Object> signIn(Context context, String nickname) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("act", "login");
		params.put("username", URLEncoder.encode(nickname, "UTF-8"));
		params.put("figureurl_qq", "");
		params.put("device", "");
		params.put("invite", "");
		// A freshly registered openid is the key, so each call makes a new user on the server.
		params.put("key", newAccount(nickname));
		// Uses the app's own HTTP helper and JSON parser, so the test holds the same map the app
		// would cache.
		HashMap<String, Object> user = DataHeplers.jsonObjectToMap(HttpURLConnection.doGetSingle(DataHeplers.API_URL, params));
		// Caching the user lets activities built later with this context start signed in.
		DataHeplers.setUserCache(user, context);
		return user;
	}

	/** Launches the activity that the manifest's MAIN/LAUNCHER intent resolves to. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Starts the activity that the given one asked for last. */
	public static Activity next(Activity from) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started activity
		// is followed once.
		return start(shadowOf(from).getNextStartedActivity());
	}

	private static Activity start(Intent intent) {
		try {
			// The class is looked up from the intent's component name, so only explicit intents
			// can be followed.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() runs the lifecycle through resume and makes the activity visible, so its
			// views are laid out when returned.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
