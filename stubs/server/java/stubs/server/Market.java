package stubs.server;

/** The server's part for Market (filled by its issue). */
class Market implements LocalServer.Handler {
	private final Data data;

	Market(Data data) {
		this.data = data;
	}

	@Override
	public boolean http(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		return false;
	}
}
