package stubs.shell;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The start: starts the local server, points the app's baseAddress setting at it, then runs the app
 * under Robolectric from its launcher as a text "phone" that reads commands from
 * standard input, one a line: screen, tap ID|TEXT [#N], tap LIST row N, longtap ID|TEXT [#N], type ID TEXT,
 * scroll ID, swipe ID X,Y X,Y ..., url URL, back, wait MS, shot FILE.png, broadcast ACTION, network off|on, sms TEXT,
 * quit. Its WebViews load pages (ShadowPageWebView).
 */
public class AppShell {
	static final String LAUNCHER = "com.elveza.android.fund.activity.SplashActivity";
	/** Where the phone's storage stays from one start to the next; deleting it starts the phone afresh. */
	static final java.nio.file.Path KEPT = java.nio.file.Paths.get("target/phone");

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result r = JUnitCore.runClasses(Run.class);
		for (Failure f : r.getFailures()) {
			System.out.println("the start failed: " + f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Native graphics: a shot draws text, lists and charts (the default legacy mode draws nothing). The app is
	 * created when first asked for, after its kept storage is in place.
	 */
	@RunWith(RobolectricTestRunner.class)
	@Config(shadows = ShadowPageWebView.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@LazyApplication(LazyApplication.LazyLoad.ON)
	public static class Run {
		@Test
		@SuppressWarnings("unchecked")
		public void run() throws Exception {
			Phone.keepStorage(KEPT, "com.elveza.android.fund");
			System.out.println("local server at " + Phone.useLocalServer());
			Phone phone = new Phone();
			phone.launch((Class<? extends android.app.Activity>) Class.forName(LAUNCHER));
			System.out.print(phone.events());
			System.out.println("ready; commands: screen, tap ID|TEXT [#N], tap LIST row N, longtap ID|TEXT [#N], type ID TEXT, scroll ID, "
					+ "swipe ID X,Y X,Y ..., url URL, back, wait MS, shot FILE.png, broadcast ACTION, network off|on, sms TEXT, quit");
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
				line = line.trim();
				String[] p = line.split(" ", 2);
				String arg = p.length > 1 ? p[1] : "";
				try {
					switch (p[0]) {
					case "screen":
						System.out.print(phone.screen());
						break;
					case "tap":
					case "longtap":
						phone.tap(arg, p[0].equals("longtap"));
						break;
					case "type":
						String[] q = arg.split(" ", 2);
						phone.type(q[0], q.length > 1 ? q[1] : "");
						break;
					case "scroll":
						phone.scroll(arg);
						break;
					case "swipe":
						java.util.regex.Matcher s = java.util.regex.Pattern.compile("(.+?)((?: +-?[\\d.]+,-?[\\d.]+)+)").matcher(arg);
						String[] w = s.matches() ? s.group(2).trim().split(" +") : new String[0];
						float[][] points = new float[w.length][];
						for (int i = 0; i < w.length; i++) {
							String[] xy = w[i].split(",");
							points[i] = new float[] { Float.parseFloat(xy[0]), Float.parseFloat(xy[1]) };
						}
						if (w.length == 0) {
							System.out.println("swipe ID X,Y X,Y ...");
						} else {
							phone.swipe(s.group(1), points);
						}
						break;
					case "url":
						phone.url(arg);
						break;
					case "back":
						phone.back();
						break;
					case "wait":
						phone.settle(Long.parseLong(arg));
						break;
					case "shot":
						phone.shot(arg);
						System.out.println("saved " + arg);
						break;
					case "broadcast":
						phone.broadcast(new Intent(arg.contains(".") ? arg : "android.intent.action." + arg));
						break;
					case "network":
						phone.network(arg.equals("on"));
						break;
					case "sms":
						phone.sms(arg);
						break;
					case "":
						break;
					default:
						System.out.println("unknown command: " + p[0]);
					}
				} catch (Exception e) {
					System.out.println("failed: " + e);
					e.printStackTrace();
				}
				System.out.print(phone.events());
				System.out.println("> " + (phone.top() == null ? "no screen" : phone.top().getClass().getSimpleName()));
			}
			Phone.quit();
		}
	}
}
