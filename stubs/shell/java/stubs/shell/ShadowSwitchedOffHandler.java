package stubs.shell;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Message;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The phone's part of a switched-off app: a thread of the last phone's app that runs on (a check that was
 * in flight when its test ended) reaches none of the last phone's app handlers any more, as in a process
 * that has ended; its message is dropped. The app's handlers made on this phone, and the threads it starts,
 * work as before.
 */
@Implements(Handler.class)
public class ShadowSwitchedOffHandler {
	@RealObject
	private Handler real;

	/** The phone the handler was made on. */
	private final int phone = Phone.switchOffs();

	@Implementation
	protected boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		if (phone < Phone.switchOffs() && Phone.switchedOff(Thread.currentThread())
				&& !real.getClass().getName().matches("(android|com\\.android|org\\.robolectric)\\..*")) {
			// Here the message is dropped without ever being queued and false is returned, whereas
			// Android's Handler returns false only when its looper's queue is quitting.
			return false;
		}
		return reflector(HandlerReflector.class, real).sendMessageAtTime(msg, uptimeMillis);
	}

	@ForType(Handler.class)
	interface HandlerReflector {
		@Direct
		boolean sendMessageAtTime(Message msg, long uptimeMillis);
	}
}
