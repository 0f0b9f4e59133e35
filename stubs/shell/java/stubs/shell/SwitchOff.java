package stubs.shell;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/** Robolectric's hook before each test sets up: the last test's phone is switched off first. */
public class SwitchOff implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		Phone.switchOff();
	}
}
