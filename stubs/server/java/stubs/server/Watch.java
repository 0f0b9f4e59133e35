package stubs.server;

/** The server's part for Watch (filled by its issue). */
class Watch implements LocalServer.Handler {
	private final Data data;

	Watch(Data data) {
		this.data = data;
	}

	@Override
	public boolean http(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		return false;
	}
}
