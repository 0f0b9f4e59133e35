package stubs.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.ContentHandler;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.FormElement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;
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
	/** Where the start keeps the phone's storage between starts; null in tests (a fresh phone each). */
	private static java.nio.file.Path kept;
	private static int serverPort;
	/** The app's background tasks (AsyncTask) on this phone, run one after another as in the app's own process. */
	private static final List<Runnable> tasks = new ArrayList<>();
	private static java.util.concurrent.ExecutorService taskQueue;
	/** The threads of switched-off phones' apps, and how many phones were switched off. */
	private static final java.util.Set<Thread> switchedOff = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
	private static int switchOffs;

	static {
		// as on Android, URLConnection.getContent() gives the body as a stream whatever its type
		// (the JVM would turn image/* into an AWT image source)
		try {
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			});
		} catch (Error alreadySet) {
			// set once a JVM
		}
	}

	/**
	 * Starts a local server with its data as shipped (stopping the one before) and points the app's
	 * server setting, the default preferences' baseAddress, at it, as a tester would. Returns its address.
	 * With kept storage the server comes back on the port of the start before (so the kept setting still
	 * names it while the app starts), or else on a free one.
	 */
	public static String useLocalServer() throws IOException {
		if (server != null) {
			server.stop();
		}
		try {
			server = LocalServer.start(serverPort);
		} catch (java.net.BindException taken) {
			server = LocalServer.start(0);
		}
		if (kept != null) {
			Files.writeString(kept.resolve("port"), server.baseAddress().replaceAll(".*:", ""));
		}
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString("baseAddress", server.baseAddress()).commit();
		return server.baseAddress();
	}

	/** The local server started by useLocalServer, or null. */
	public static LocalServer server() {
		return server;
	}

	/**
	 * The start: keeps the app's data folder (preferences, databases, files) in dir/data and the SD card in
	 * dir/sdcard from one start to the next, written as the app writes. Called before the app is created.
	 */
	public static void keepStorage(java.nio.file.Path dir, String packageName) throws IOException {
		Files.createDirectories(dir.resolve("data"));
		Files.createDirectories(dir.resolve("sdcard"));
		Files.createSymbolicLink(RuntimeEnvironment.getTempDirectory().getBasePath().resolve(packageName + "-dataDir"),
				dir.resolve("data").toAbsolutePath());
		java.nio.file.Path port = dir.resolve("port");
		serverPort = Files.exists(port) ? Integer.parseInt(Files.readString(port).trim()) : 0;
		kept = dir;
	}

	/** The start's quit: what the app handed to be written in the background (apply()) is written. */
	public static void quit() {
		android.app.QueuedWork.waitToFinish();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A phone with Wi-Fi, an SD card with room on it (a test's starts empty, and is removed with the
	 * test's other temporary folders), and the app installed as its developer signed it.
	 */
	public Phone() {
		// the display the app reads is the size the phone lays out and shoots
		RuntimeEnvironment.setQualifiers("w" + WIDTH + "dp-h" + HEIGHT + "dp");
		connect(true);
		// services the app binds to run for real and hand back their binder
		System.setProperty("robolectric.bindRealServices", "true");
		ShadowEnvironment.setExternalStorageDirectory(kept != null ? kept.resolve("sdcard").toAbsolutePath()
				: RuntimeEnvironment.getTempDirectory().createIfNotExists("sdcard"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 18, 1 << 17, 1 << 17);
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
				new Signature[] { developerSignature() };
		taskQueue = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "AsyncTask");
			t.setDaemon(true);
			return t;
		});
		java.util.concurrent.ExecutorService queue = taskQueue;
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			synchronized (tasks) {
				tasks.removeIf(t -> ((java.util.concurrent.Future<?>) t).isDone());
				tasks.add(r);
			}
			queue.execute(r);
		});
	}

	/**
	 * The last phone is switched off, its app's process with it: its background tasks are cancelled (a
	 * 60 or 180 s SMS countdown would tick on into later tests' setup, on screens of a test gone) and no
	 * more of them start; its threads reach none of its handlers (ShadowSwitchedOffHandler), and a phone left
	 * off the network no longer holds the JVM's connections, nor its crash handler the JVM's threads (the next
	 * app's CrashManager would take it as the default to hand on to, itself). SwitchOff asks for it before each test sets up.
	 */
	static void switchOff() {
		ProxySelector.setDefault(null);
		Thread.setDefaultUncaughtExceptionHandler(null);
		synchronized (switchedOff) {
			switchedOff.addAll(Thread.getAllStackTraces().keySet());
			switchedOff.remove(Thread.currentThread());
			switchOffs++;
		}
		synchronized (tasks) {
			for (Runnable r : tasks) {
				((android.os.AsyncTask<?, ?, ?>) ReflectionHelpers.getField(r, "this$0")).cancel(true);
			}
			tasks.clear();
		}
		if (taskQueue != null) {
			taskQueue.shutdownNow();
		}
	}

	static int switchOffs() {
		synchronized (switchedOff) {
			return switchOffs;
		}
	}

	static boolean switchedOff(Thread t) {
		synchronized (switchedOff) {
			return switchedOff.contains(t);
		}
	}

	/**
	 * Wi-Fi connected, or no network at all: then every connection the app opens fails as on a phone without
	 * a network (ConnectException, ENETUNREACH), for its sockets and URL connections ask the JVM's proxy
	 * selector first; Wi-Fi has no proxy.
	 */
	private void connect(boolean on) {
		ProxySelector.setDefault(on ? null : OFFLINE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on ? wifi : null);
	}

	private static final ProxySelector OFFLINE = new ProxySelector() {
		@Override
		public List<java.net.Proxy> select(URI uri) {
			throw Phone.<RuntimeException>unchecked(new ConnectException("failed to connect to " + uri.getHost()
					+ " (port " + uri.getPort() + "): connect failed: ENETUNREACH (Network is unreachable)"));
		}

		@Override
		public void connectFailed(URI uri, SocketAddress sa, IOException e) {
		}
	};

	/** Throws e, checked or not, where a method cannot declare it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> T unchecked(Throwable e) throws T {
		throw (T) e;
	}

	/** Sends a broadcast as the system does, to the app's registered and manifest receivers, then lets the app run. */
	public void broadcast(Intent intent) {
		app().sendBroadcast(intent);
		note("broadcast: " + intent.getAction());
		settle(300);
	}

	/** Connects the phone to Wi-Fi or takes it off the network, and tells the app (CONNECTIVITY_ACTION). */
	public void network(boolean on) {
		connect(on);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
	}

	/** An incoming SMS with this text (at most 70 characters), as the phone's radio hands it on: SMS_RECEIVED with its PDU. */
	public void sms(String text) {
		broadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] { pdu("10690000", text) }).putExtra("format", SmsMessage.FORMAT_3GPP));
	}

	/** A 3GPP SMS-DELIVER PDU: no service centre, the sender's number, the text in UCS-2, now (UTC) as its time. */
	private static byte[] pdu(String from, String text) {
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		if (ud.length > 140) {
			throw new IllegalArgumentException("an SMS holds 70 characters");
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0); // no service centre address
		b.write(0x04); // SMS-DELIVER, no more messages
		b.write(from.length());
		b.write(0x81); // unknown type of number, telephone numbering plan
		for (int i = 0; i < from.length(); i += 2) {
			b.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF) << 4 | (from.charAt(i) - '0'));
		}
		b.write(0); // protocol identifier
		b.write(0x08); // UCS-2
		ZonedDateTime t = ZonedDateTime.now(ZoneOffset.UTC);
		for (int v : new int[] { t.getYear() % 100, t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond(), 0 }) {
			b.write(v % 10 << 4 | v / 10); // semi-octets, low digit first
		}
		b.write(ud.length);
		b.write(ud, 0, ud.length);
		return b.toByteArray();
	}

	/** Starts the launcher activity (or any activity) as the first screen. */
	public Activity launch(Class<? extends Activity> cls) {
		activityGroups();
		start(new Intent(app(), cls), -1);
		settle(300);
		return top();
	}

	/** The certificate the app on this phone was signed with (stubs/shell/developer.crt). */
	public static Signature developerSignature() {
		try (InputStream in = new FileInputStream(System.getProperty("shell.dir", "stubs/shell") + "/developer.crt")) {
			return new Signature(CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded());
		} catch (Exception e) {
			throw new IllegalStateException("no developer certificate", e);
		}
	}

	/**
	 * An ActivityGroup's LocalActivityManager starts its pages through ActivityThread, which asks its system
	 * context's package manager for the SDK sandbox's package: there is none here.
	 */
	private void activityGroups() {
		PackageManager pm = app().getPackageManager();
		Object binder = ReflectionHelpers.getField(pm, "mPM");
		if (!Proxy.isProxyClass(binder.getClass()) || !(Proxy.getInvocationHandler(binder) instanceof NoSandbox)) {
			ReflectionHelpers.setField(pm, "mPM", Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
					new Class<?>[] { IPackageManager.class }, new NoSandbox(binder)));
		}
		ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", app().getBaseContext());
	}

	private static class NoSandbox implements InvocationHandler {
		final Object pm;

		NoSandbox(Object pm) {
			this.pm = pm;
		}

		@Override
		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			if (m.getName().equals("getSdkSandboxPackageName")) {
				return "";
			}
			try {
				return m.invoke(pm, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Lets the app run for about ms milliseconds, then starts/finishes what it asked for. */
	public void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			run(50);
			follow();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		run(0);
		follow();
	}

	/**
	 * Runs the main looper's tasks due within ms of its clock (0: those due now) one by one, moving the clock on to
	 * each as idleFor does; but as a phone's clock moves while its tasks run, every 100 run at one instant move it on
	 * 1 ms, so a task posting itself again at once (Gallery's fling, timed by the clock) ends, or stops at ms, where
	 * idleFor and idle ran it for ever.
	 */
	private static void run(long ms) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = android.os.SystemClock.uptimeMillis() + ms, at = -1;
		for (int same = 0;; main.runOneTask()) {
			long now = android.os.SystemClock.uptimeMillis(), next = main.getNextScheduledTaskTime().toMillis();
			if (main.isIdle() ? next == 0 || next > end : now > end) {
				break;
			}
			same = now == at ? same + 1 : 0;
			at = now;
			if (same == 100) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(1));
			}
		}
		ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - android.os.SystemClock.uptimeMillis())));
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
			// every toast shown since the last noted one, as a phone shows them one after another
			List<Toast> toasts = shadowOf(app()).getShownToasts();
			for (int i = toasts.indexOf(lastToast) + 1; i < toasts.size(); i++) {
				lastToast = toasts.get(i);
				note("toast: " + ReflectionHelpers.getField(Shadow.extract(lastToast), "text"));
			}
			if (!changed) {
				tasks();
				return;
			}
			run(0);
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
				// a finishing screen is not brought back: Android starts a new one
				if (stack.get(i).controller.get().getClass() == cls && !stack.get(i).controller.get().isFinishing()) {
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
		// setup idles the looper with the clock stopped, where a task posting itself at once (a fling still
		// running) would run for ever: such tasks first run out on the moving clock, as on a phone
		while (!shadowOf(Looper.getMainLooper()).isIdle()) {
			run(50);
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
		if (below.controller.get().isFinishing()) {
			return; // it closes next: as on Android, only the screen left on top is resumed
		}
		if (e.requestCode >= 0) {
			ReflectionHelpers.callInstanceMethod(Activity.class, below.controller.get(), "onActivityResult",
					ClassParameter.from(int.class, e.requestCode),
					ClassParameter.from(int.class, shadowOf(done).getResultCode()),
					ClassParameter.from(Intent.class, shadowOf(done).getResultIntent()));
			if (below.controller.get().isFinishing()) {
				return; // finished on the result: Android does not resume it either
			}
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

	/**
	 * The windows on screen, top-most first: the dialogs and pop-ups showing over the top activity (also
	 * those shown before its window was added, in onCreate), then its window. Those of other screens (under
	 * it, or finished) do not show.
	 */
	public List<View> windows() {
		List<View> out = new ArrayList<>();
		Activity top = top();
		View decor = top == null ? null : top.getWindow().getDecorView();
		if (decor == null || !decor.isShown()) {
			return out;
		}
		List<View> all = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (int i = all.size() - 1; i >= 0; i--) {
			View v = all.get(i);
			if (v != decor && v.isShown() && owner(v) == top) {
				layout(v, false);
				out.add(v);
			}
		}
		layout(decor, true);
		out.add(decor);
		return out;
	}

	/** The screen a window belongs to (a page of an activity group: the group), or null. */
	private static Activity owner(View window) {
		Context c = window.getContext();
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		Activity a = c instanceof Activity ? (Activity) c : null;
		while (a != null && a.getParent() != null) {
			a = a.getParent();
		}
		return a;
	}

	/** The windows a finger reaches, top-most first: down to the first that takes every touch (a dialog). */
	private List<View> reachable() {
		List<View> out = new ArrayList<>();
		for (View w : windows()) {
			out.add(w);
			int passOn = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			if (w.getLayoutParams() instanceof WindowManager.LayoutParams
					&& (((WindowManager.LayoutParams) w.getLayoutParams()).flags & passOn) == 0) {
				break;
			}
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
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v instanceof WebView ? page((WebView) v) : null;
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
			if (v instanceof WebView) {
				targets((WebView) v, depth, sb);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				describe(g.getChildAt(i), depth, sb);
			}
		}
	}

	/** A web view's page as text (style and script left out), or else the URL it loaded. */
	private static String page(WebView w) {
		ShadowWebView s = shadowOf(w);
		String html = html(s);
		if (html == null) {
			return s.getLastLoadedUrl();
		}
		html = html.replaceAll("(?is)<(style|script)\\b.*?</\\1\\s*>", " ");
		return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().replaceAll("\\s+", " ").trim();
	}

	private static String html(ShadowWebView s) {
		return s instanceof ShadowPageWebView && ((ShadowPageWebView) s).page != null ? ((ShadowPageWebView) s).page
				: s.getLastLoadDataWithBaseURL() != null ? s.getLastLoadDataWithBaseURL().data
				: s.getLastLoadData() != null ? s.getLastLoadData().data : null;
	}

	/**
	 * Under a web view, one a line: the address of the page it shows, then where the page's links and
	 * forms lead, as the url command takes them: each link's text and URL, each form's method and action and the
	 * fields its submit sends (hidden ones too), URL-encoded as a GET submit puts them after "?".
	 */
	private static void targets(WebView w, int depth, StringBuilder sb) {
		ShadowWebView s = shadowOf(w);
		String html = html(s), indent = "  ".repeat(depth);
		String address = s instanceof ShadowPageWebView && ((ShadowPageWebView) s).page != null ? ((ShadowPageWebView) s).address
				: s.getLastLoadDataWithBaseURL() != null ? s.getLastLoadDataWithBaseURL().baseUrl
				: s.getLastLoadData() != null ? null : s.getLastLoadedUrl();
		if (address != null) {
			sb.append(indent).append("address ").append(address).append('\n');
		}
		if (html == null) {
			return;
		}
		Document page = Jsoup.parse(html, address == null ? "" : address);
		for (Element a : page.select("a[href]")) {
			sb.append(indent).append("link \"").append(a.text()).append("\" ").append(target(a, "href", address)).append('\n');
		}
		for (FormElement f : page.select("form").forms()) {
			StringBuilder fields = new StringBuilder();
			for (Connection.KeyVal field : f.formData()) {
				fields.append(fields.length() == 0 ? "" : "&").append(URLEncoder.encode(field.key(), StandardCharsets.UTF_8))
						.append('=').append(URLEncoder.encode(field.value(), StandardCharsets.UTF_8));
			}
			sb.append(indent).append("form ").append(f.attr("method").isEmpty() ? "GET" : f.attr("method").toUpperCase())
					.append(' ').append(target(f, "action", address)).append(' ').append(fields).append('\n');
		}
	}

	/** An element's link made absolute on the page's address (the page's own where it names none). */
	private static String target(Element e, String attr, String address) {
		String url = e.attr(attr).isEmpty() ? address : e.absUrl(attr);
		return url == null || url.isEmpty() ? e.attr(attr) : url;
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

	/**
	 * The shown view with this id name, or else with this text (exact first, then contained), top-most
	 * first; "KEY #N" the Nth such view.
	 */
	public View find(String key) {
		return find(key, windows());
	}

	private static View find(String key, List<View> windows) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.+) #(\\d+)").matcher(key);
		String name = m.matches() ? m.group(1) : key;
		int n = m.matches() ? Integer.parseInt(m.group(2)) : 1;
		List<View> found = new ArrayList<>();
		for (int pass = 0; pass < 3 && found.isEmpty(); pass++) {
			for (View w : windows) {
				collect(w, name, pass, found);
			}
		}
		return found.size() < n ? null : found.get(n - 1);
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

	/**
	 * Taps the view (a list row's item click where it stands in a list), then lets the app run. "KEY #N" taps
	 * the Nth view KEY names, "LIST row N" the list's row at position N (shown first where it is not).
	 */
	public boolean tap(String key, boolean longTap) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.+) row (\\d+)").matcher(key);
		boolean byRow = m.matches();
		View v = find(byRow ? m.group(1) : key, reachable());
		if (v == null) {
			note((find(byRow ? m.group(1) : key, windows()) != null ? "not tapped, a dialog is over it: " : "nothing to tap: ") + key);
			return false;
		}
		if (byRow) {
			if (!(v instanceof AdapterView)) {
				note("not a list: " + key);
				return false;
			}
			AdapterView<?> list = (AdapterView<?>) v;
			int n = Integer.parseInt(m.group(2));
			if (n < list.getFirstVisiblePosition() || n > list.getLastVisiblePosition()) {
				list.setSelection(n);
				windows();
			}
			v = list.getChildAt(n - list.getFirstVisiblePosition());
			if (v == null) {
				note("no such row: " + key);
				return false;
			}
		}
		View row = v;
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView) && !row.isClickable()) {
			row = (View) row.getParent();
		}
		boolean item = row.getParent() instanceof AdapterView && !row.isClickable();
		View target = item || !longTap ? row : v;
		if (!target.isEnabled() || (item && !((View) row.getParent()).isEnabled())) {
			note("not tapped, it is disabled: " + key);
			return false;
		}
		if (item) {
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
			row.performClick();
		}
		settle(600);
		return true;
	}

	public boolean type(String key, String text) {
		View v = find(key, reachable());
		if (!(v instanceof EditText)) {
			note("no field: " + key);
			return false;
		}
		v.requestFocus();
		((EditText) v).setText(text);
		settle(300);
		return true;
	}

	/**
	 * Acts as the page of the top screen's WebView: hands url to its WebViewClient's
	 * shouldOverrideUrlLoading as a page navigation would, and loads it where the client did not take
	 * it; true when the client took it.
	 */
	public boolean url(String url) {
		android.webkit.WebView web = webView(top() == null ? null : top().getWindow().getDecorView());
		if (web == null) {
			throw new IllegalStateException("no WebView on screen");
		}
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		boolean taken = client != null && client.shouldOverrideUrlLoading(web, url);
		note((taken ? "page action taken: " : "page loads: ") + url);
		if (!taken) {
			web.loadUrl(url);
		}
		settle(300);
		return taken;
	}

	private static android.webkit.WebView webView(View v) {
		if (v instanceof android.webkit.WebView) {
			return (android.webkit.WebView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				android.webkit.WebView w = webView(g.getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	/**
	 * Scrolls the list or scroll view to its end as a finger would: drags it up (coming to rest, so no
	 * fling) until it goes no further, then lets the app run (its own paging loads more where it has it).
	 */
	public boolean scroll(String key) {
		View v = find(key, reachable());
		if (v == null) {
			note("nothing to scroll: " + key);
			return false;
		}
		for (int guard = 0; guard < 50; guard++) {
			Object before = ReflectionHelpers.callInstanceMethod(View.class, v, "computeVerticalScrollOffset");
			swipe(v, new float[][] { { 0.5f, 0.9f }, { 0.5f, 0.1f } });
			if (!v.canScrollVertically(1)
					|| before.equals(ReflectionHelpers.callInstanceMethod(View.class, v, "computeVerticalScrollOffset"))) {
				break;
			}
		}
		settle(600);
		return true;
	}

	/** Drags a finger through points of the view (fractions of its width and height), then lets the app run. */
	public boolean swipe(String key, float[][] points) {
		View v = find(key, reachable());
		if (v == null) {
			note("nothing to swipe: " + key);
			return false;
		}
		swipe(v, points);
		settle(600);
		return true;
	}

	/**
	 * A finger put down on the view at the first point, moved through the others a few steps a segment,
	 * resting at the last before it is lifted; the touches go to the view's window as a phone's do.
	 */
	private static void swipe(View v, float[][] points) {
		long down = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			for (int step = i == 0 ? 8 : 1; step <= 8; step++) {
				float[] from = points[Math.max(0, i - 1)];
				touch(v, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
						from[0] + (points[i][0] - from[0]) * step / 8, from[1] + (points[i][1] - from[1]) * step / 8);
				run(16);
			}
		}
		float[] last = points[points.length - 1];
		run(200);
		touch(v, down, MotionEvent.ACTION_MOVE, last[0], last[1]);
		touch(v, down, MotionEvent.ACTION_UP, last[0], last[1]);
	}

	private static void touch(View v, long down, int action, float x, float y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		MotionEvent e = MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action,
				at[0] + x * v.getWidth(), at[1] + y * v.getHeight(), 0);
		v.getRootView().dispatchTouchEvent(e);
		e.recycle();
	}

	/** The back key, to the top dialog or the top activity: as on a phone, not to a window that takes no focus (FLAG_NOT_FOCUSABLE). */
	public void back() {
		View target = null;
		for (View v : windows()) {
			if ((((WindowManager.LayoutParams) v.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
				target = v;
				break;
			}
		}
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
