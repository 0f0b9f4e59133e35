package stubs.server;

/** The server's part for Passport (filled by its issue). */
class Passport implements LocalServer.Handler {
	private final Data data;

	Passport(Data data) {
		this.data = data;
	}

	@Override
	public boolean http(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		return false;
	}
}
