/*
 * Fetches the page for loadUrl on a daemon worker thread and posts the result to the main looper,
 * where arrive replays the client callbacks; the loads counter drops any result superseded by a
 * later load, stopLoading or destroy.
 */
package stubs.shell;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.LocalServer;

/**
 * The phone's WebView loading pages as a WebView does, where Robolectric's only records the URL
 * (it still does, for the tests that read it). loadUrl fetches the page on a worker thread: file:
 * URLs from disk, http(s) pages of the local server (the phone reaches no other host: those fail as
 * offline, as any page does while the phone has no network). Then, on the main thread, a server
 * redirect is offered to the client's shouldOverrideUrlLoading and followed if not taken, and the
 * page reaches the WebViewClient's onPageStarted, onReceivedError where it could not be had, the
 * WebChromeClient's progress 100 and onPageFinished. No script runs: javascript: URLs are only
 * recorded. Registered for the start (AppShell) and for the tests that need it.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
	@RealObject
	private WebView view;
	/** Counts the loads begun: a load that another one or stopLoading replaced reaches no callback. */
	private int loads;
	/** The page shown: its HTML, or the error page's text. */
	String page;
	/** The page's address (a server redirect's target where one was followed). */
	String address;

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> headers) {
		super.loadUrl(url, headers);
		// No script runs for javascript: URLs: the base class only records them, whereas a real
		// WebView evaluates them.
		if (!url.startsWith("javascript:")) {
			fetch(url, ++loads);
		}
	}

	@Implementation
	protected void stopLoading() {
		loads++;
	}

	private void fetch(String url, int load) {
		NetworkInfo net = ((ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		boolean online = net != null && net.isConnected();
		Thread t = new Thread(() -> {
			String body = null, next = null, error = null;
			int code = 0;
			try {
				URLConnection c = new URL(url).openConnection();
				if (c instanceof HttpURLConnection) {
					LocalServer server = Phone.server();
					// Unlike a real WebView, every host but the local server's fails as a lookup
					// error, even while online.
					if (!online || server == null || !URI.create(server.baseAddress()).getHost().equals(c.getURL().getHost())) {
						throw new UnknownHostException(c.getURL().getHost());
					}
					((HttpURLConnection) c).setInstanceFollowRedirects(false);
					code = ((HttpURLConnection) c).getResponseCode();
					next = code / 100 == 3 ? c.getHeaderField("Location") : null;
				}
				if (next != null) {
					next = new URL(c.getURL(), next).toString();
				} else {
					try (InputStream in = code >= 400 ? ((HttpURLConnection) c).getErrorStream() : c.getInputStream()) {
						body = new String(in.readAllBytes(), charset(c.getContentType()));
					}
				}
			} catch (MalformedURLException e) {
				code = WebViewClient.ERROR_UNSUPPORTED_SCHEME;
				error = "net::ERR_UNKNOWN_URL_SCHEME";
			} catch (UnknownHostException e) {
				code = WebViewClient.ERROR_HOST_LOOKUP;
				error = "net::ERR_NAME_NOT_RESOLVED";
			} catch (IOException e) {
				code = WebViewClient.ERROR_CONNECT;
				error = "net::ERR_CONNECTION_REFUSED";
			}
			String html = body, redirect = next, failed = error;
			int errorCode = code;
			new Handler(Looper.getMainLooper()).post(() -> arrive(url, load, html, redirect, errorCode, failed));
		}, "webview-load");
		t.setDaemon(true);
		t.start();
	}

	private static Charset charset(String type) {
		try {
			return Charset.forName(type.replaceFirst("(?i).*charset=\\s*([\\w-]+).*", "$1"));
		} catch (RuntimeException e) {
			return StandardCharsets.UTF_8;
		}
	}

	/** On the main thread: the client's callbacks, in a WebView's order. */
	private void arrive(String url, int load, String html, String redirect, int errorCode, String error) {
		WebViewClient client = getWebViewClient();
		if (load != loads || wasDestroyCalled()) {
			return;
		}
		if (redirect != null) {
			if (client == null || !client.shouldOverrideUrlLoading(view, redirect)) {
				fetch(redirect, load);
			}
			return;
		}
		if (client != null) {
			client.onPageStarted(view, url, null);
		}
		if (load != loads) {
			return;
		}
		page = error == null ? html : "Webpage not available: " + url + " " + error;
		address = url;
		if (error != null && client != null) {
			client.onReceivedError(view, errorCode, error, url);
		}
		if (getWebChromeClient() != null) {
			getWebChromeClient().onProgressChanged(view, 100);
		}
		if (client != null && load == loads) {
			client.onPageFinished(view, url);
		}
	}
}
