package stubs.server;

/**
 * The info centre's answers (NewInfoRequest / NewInfoResponse), by category. {@link Frames#info} does the
 * framing; this class gives the message bytes the app reads under the category and the total record count.
 * Categories with news of their own may be answered here from a news table; the rest answer an empty list.
 */
class Info {
	static final class Answer {
		final byte[] message;
		final int total;

		Answer(byte[] message, int total) {
			this.message = message;
			this.total = total;
		}
	}

	/**
	 * The answer to one request: {@code body} is the request's own body (for the list categories 20 and 29:
	 * channel:i32 page:i32 pageSize:i32; for 22: type:i16 100:i16 count:i32 and the codes).
	 */
	static Answer answer(Data data, int category, byte[] body) {
		// an empty list: count:i32 = 0 (the list readers of categories 20, 21, 22 and 29 all start with it)
		return new Answer(new LeBytes().i32(0).bytes(), 0);
	}
}
