package stubs.server;

/** The server's part for Misc (filled by its issue). */
class Misc implements LocalServer.Handler {
	private final Data data;

	Misc(Data data) {
		this.data = data;
	}

	@Override
	public boolean http(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		return false;
	}
}
