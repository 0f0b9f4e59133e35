package stubs.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sdksandbox.flags.FeatureFlags;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.server.LocalServer;

/**
 * The phone's part of running the app under Robolectric: starts the activities and services the app
 * asks for, hands results back on finish(), passes taps, typing and the back key on, lets the main
 * looper's clock run with real time, and describes what is on screen. Used by the start (AppShell)
 * and by the tests.
 */
public class Phone {
	public static final int WIDTH = 480, HEIGHT = 800;

	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Entry(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	private final List<Entry> stack = new ArrayList<>();
	private final StringBuilder log = new StringBuilder();
	private Object lastToast;

	private static LocalServer server;

	/**
	 * Starts the local server (once a run) and points the app's server setting, the default
	 * preferences' baseAddress, at it, as a tester would. Returns its address.
	 */
	public String useLocalServer() throws IOException {
		if (server == null) {
			server = LocalServer.start(0);
		}
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString("baseAddress", server.baseAddress()).commit();
		return server.baseAddress();
	}

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher activity (or any activity) as the first screen, on a phone with Wi-Fi. */
	public Activity launch(Class<? extends Activity> cls) {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		noSdkSandbox();
		start(new Intent(app(), cls), -1);
		settle(300);
		return top();
	}

	/**
	 * An ActivityGroup starts its pages through ActivityThread.startActivityNow, which asks the SDK
	 * sandbox (which Robolectric does not have) while the sandbox-activity flag is on: the phone has
	 * no SDK sandbox, so the flag reads off.
	 */
	private static void noSdkSandbox() {
		Object flags = ReflectionHelpers.getStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS");
		if (flags != null && !Proxy.isProxyClass(flags.getClass())) {
			ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS",
					Proxy.newProxyInstance(FeatureFlags.class.getClassLoader(), new Class<?>[] { FeatureFlags.class },
							(p, m, a) -> m.getName().equals("sandboxActivitySdkBasedContext") ? Boolean.FALSE : m.invoke(flags, a)));
		}
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Lets the app run for about ms milliseconds, then starts/finishes what it asked for. */
	public void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			follow();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
		follow();
	}

	/** Starts the activities and services asked for, and closes finished activities. */
	private void follow() {
		for (int guard = 0; guard < 20; guard++) {
			boolean changed = false;
			ShadowApplication instr = shadowOf(app());
			ShadowActivity.IntentForResult next;
			while ((next = instr.getNextStartedActivityForResult()) != null) {
				start(next.intent, next.requestCode);
				changed = true;
			}
			Intent service;
			while ((service = instr.getNextStartedService()) != null) {
				startService(service);
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Entry e = stack.get(i);
				if (e.controller.get().isFinishing()) {
					close(i);
					changed = true;
				}
			}
			Object toast = ShadowToast.getLatestToast();
			if (toast != null && toast != lastToast) {
				lastToast = toast;
				note("toast: " + ShadowToast.getTextOfLatestToast());
			}
			if (!changed) {
				tasks();
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The running task the system reports: this app's, with the top activity in front. */
	private void tasks() {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		if (!stack.isEmpty()) {
			ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
			t.baseActivity = stack.get(0).controller.get().getComponentName();
			t.topActivity = top().getComponentName();
			t.numActivities = stack.size();
			tasks.add(t);
		}
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, int requestCode) {
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			note("intent with no screen of this app: " + intent);
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
		} catch (ClassNotFoundException e) {
			note("no such screen: " + cn.getClassName());
			return;
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).controller.get().getClass() == cls) {
					while (stack.size() > i + 1) {
						destroy(stack.remove(stack.size() - 1));
					}
					stack.get(i).controller.newIntent(intent).restart().resume();
					note("screen: " + cls.getName());
					return;
				}
			}
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(new Entry(c, requestCode));
		tasks();
		if (stack.size() > 1) {
			stack.get(stack.size() - 2).controller.pause();
		}
		c.setup();
		if (stack.size() > 1 && !c.get().isFinishing()) {
			stack.get(stack.size() - 2).controller.stop();
		}
		note("screen: " + cls.getName());
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			note("service: " + cls.getSimpleName());
		} catch (Exception e) {
			note("service failed: " + intent + " " + e);
			e.printStackTrace();
		}
	}

	/** Closes the finished activity at index i and hands its result to the one below. */
	private void close(int i) {
		Entry e = stack.remove(i);
		Activity done = e.controller.get();
		boolean wasTop = i == stack.size();
		destroy(e);
		if (!wasTop || stack.isEmpty()) {
			return;
		}
		Entry below = stack.get(stack.size() - 1);
		if (e.requestCode >= 0) {
			ReflectionHelpers.callInstanceMethod(Activity.class, below.controller.get(), "onActivityResult",
					ClassParameter.from(int.class, e.requestCode),
					ClassParameter.from(int.class, shadowOf(done).getResultCode()),
					ClassParameter.from(Intent.class, shadowOf(done).getResultIntent()));
		}
		below.controller.restart().resume();
		note("screen: " + below.controller.get().getClass().getName());
	}

	private void destroy(Entry e) {
		try {
			e.controller.pause().stop().destroy();
		} catch (RuntimeException ex) {
			note("closing " + e.controller.get().getClass().getSimpleName() + " failed: " + ex);
		}
	}

	/** The windows on screen, top-most first: dialogs and pop-ups, then the top activity. */
	public List<View> windows() {
		List<View> out = new ArrayList<>();
		List<View> all = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		List<View> others = new ArrayList<>();
		for (Entry e : stack) {
			others.add(e.controller.get().getWindow().getDecorView());
		}
		Activity top = top();
		for (int i = all.size() - 1; i >= 0; i--) {
			View v = all.get(i);
			if (!v.isShown() || (others.contains(v) && (top == null || v != top.getWindow().getDecorView()))) {
				continue;
			}
			layout(v, v == (top == null ? null : top.getWindow().getDecorView()));
			out.add(v);
		}
		return out;
	}

	private static void layout(View root, boolean full) {
		int w = View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY);
		int h = View.MeasureSpec.makeMeasureSpec(HEIGHT, full ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
		root.measure(w, h);
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
	}

	/** What the screen shows, one view a line. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity top = top();
		sb.append("activity: ").append(top == null ? "none" : top.getClass().getName()).append('\n');
		for (View w : windows()) {
			describe(w, 0, sb);
		}
		return sb.toString();
	}

	private void describe(View v, int depth, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		String id = idName(v);
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
		boolean rowOfList = v.getParent() instanceof AdapterView;
		if (id != null || (text != null && text.length() > 0) || rowOfList || v instanceof AdapterView) {
			for (int i = 0; i < depth; i++) {
				sb.append("  ");
			}
			if (rowOfList) {
				sb.append("row ").append(((AdapterView<?>) v.getParent()).getPositionForView(v)).append(": ");
			}
			sb.append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
			if (text != null && text.length() > 0) {
				sb.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
			}
			if (v instanceof Checkable) {
				sb.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
			}
			if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
				sb.append(" (").append(((AdapterView<?>) v).getAdapter().getCount()).append(" rows)");
			}
			sb.append('\n');
			depth++;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				describe(g.getChildAt(i), depth, sb);
			}
		}
	}

	private static String idName(View v) {
		if (v.getId() == View.NO_ID || v.getId() == 0) {
			return null;
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The shown view with this id name, or else with this text (exact first, then contained). */
	public View find(String key) {
		List<View> found = new ArrayList<>();
		for (int pass = 0; pass < 3 && found.isEmpty(); pass++) {
			for (View w : windows()) {
				collect(w, key, pass, found);
				if (!found.isEmpty()) {
					break;
				}
			}
		}
		return found.isEmpty() ? null : found.get(0);
	}

	private static void collect(View v, String key, int pass, List<View> found) {
		if (!v.isShown()) {
			return;
		}
		CharSequence t = v instanceof TextView ? ((TextView) v).getText() : null;
		if ((pass == 0 && key.equals(idName(v))) || (pass == 1 && t != null && key.contentEquals(t))
				|| (pass == 2 && t != null && t.toString().contains(key))) {
			found.add(v);
			return;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), key, pass, found);
			}
		}
	}

	/** Taps the view (a list row's item click where it stands in a list), then lets the app run. */
	public boolean tap(String key, boolean longTap) {
		View v = find(key);
		if (v == null) {
			note("nothing to tap: " + key);
			return false;
		}
		View row = v;
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView) && !row.isClickable()) {
			row = (View) row.getParent();
		}
		if (row.getParent() instanceof AdapterView && !row.isClickable()) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int pos = list.getPositionForView(row);
			if (longTap) {
				list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
			} else {
				list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
			}
		} else if (longTap) {
			v.performLongClick();
		} else {
			while (!v.isClickable() && v.getParent() instanceof View) {
				v = (View) v.getParent();
			}
			v.performClick();
		}
		settle(600);
		return true;
	}

	public boolean type(String key, String text) {
		View v = find(key);
		if (!(v instanceof EditText)) {
			note("no field: " + key);
			return false;
		}
		v.requestFocus();
		((EditText) v).setText(text);
		settle(300);
		return true;
	}

	/** The back key, to the top dialog or the top activity. */
	public void back() {
		List<View> w = windows();
		View target = w.isEmpty() ? null : w.get(0);
		if (target == null && top() != null) {
			target = top().getWindow().getDecorView();
		}
		if (target != null) {
			target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		settle(600);
	}

	public void shot(String file) throws Exception {
		List<View> w = windows();
		Bitmap bmp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		for (int i = w.size() - 1; i >= 0; i--) {
			w.get(i).draw(c);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	void note(String s) {
		log.append(s).append('\n');
	}

	/** What happened since the last call: screens started, toasts, services. */
	public String events() {
		String s = log.toString();
		log.setLength(0);
		return s;
	}
}
