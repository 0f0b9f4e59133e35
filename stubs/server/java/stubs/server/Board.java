package stubs.server;

/** The server's part for Board (filled by its issue). */
class Board implements LocalServer.Handler {
	private final Data data;

	Board(Data data) {
		this.data = data;
	}

	@Override
	public boolean http(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		return false;
	}
}
