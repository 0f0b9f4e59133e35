package stubs.server;

/** The server's part for Trade (filled by its issue). */
class Trade implements LocalServer.Handler {
	private final Data data;

	Trade(Data data) {
		this.data = data;
	}

	@Override
	public boolean http(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		return false;
	}
}
