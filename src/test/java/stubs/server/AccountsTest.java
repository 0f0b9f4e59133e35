package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

/** The rules of the trade account store: login and lock, sessions and their signatures, period windows, holdings. */
public class AccountsTest {
	private static final String PHONE = "13912345678", CUSTOMER = "880000000001";
	private final Accounts store = new Accounts(new Data(null));
	private LocalDateTime now = LocalDateTime.of(2026, 3, 2, 10, 0);

	private void at(LocalDateTime t) {
		now = t;
		store.setClock(Clock.fixed(t.atZone(Accounts.ZONE).toInstant(), Accounts.ZONE));
	}

	/** apply then log, signed as the app signs it. */
	private Accounts.Login login(String device, String una, String password) {
		String[] keyTime = store.apply(device);
		String minute = keyTime[1].replaceAll("[- :]", "").substring(0, 12);
		return store.login(una, Accounts.md5(password), device, Accounts.md5(keyTime[0] + "|" + minute + "|" + una));
	}

	private static String sign(Accounts.Session s, LocalDateTime t) {
		return Accounts.md5(s.key + "|" + t.format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")) + "|" + s.customerNo);
	}

	@Test
	public void loginNeedsTheApplyKeyAndFiveWrongPasswordsLockTheAccountForHalfAnHour() {
		at(now);
		assertEquals("登录请求已失效，请重新登录", store.login(PHONE, Accounts.md5("trade8888"), "d1", "x").error);
		assertEquals("该账号尚未开通基金交易账户", login("d1", "13000000000", "trade8888").error);
		for (int left = 4; left >= 1; left--) {
			assertEquals("交易密码错误，您还可以尝试" + left + "次", login("d1", PHONE, "nope").error);
		}
		assertTrue(login("d1", PHONE, "nope").error.contains("账户已锁定，请30分钟后再试"));
		assertTrue(login("d1", PHONE, "trade8888").error.contains("账户已锁定"));
		at(now.plusMinutes(31));
		// by ID number (any case of X would do), phone or customer number
		Accounts.Login ok = login("d1", "110101199003078515", "trade8888");
		assertNotNull(ok.error, ok.session);
		assertEquals(CUSTOMER, ok.session.customerNo);
		assertTrue(store.cTokenValid("d1", ok.session.cToken));
	}

	@Test
	public void sessionsEndWhenIdleOrWhenTheAccountLogsInElsewhereAndSignaturesNeedTheirKey() {
		at(now);
		Accounts.Session s = login("d1", PHONE, "trade8888").session;
		at(now.plusMinutes(29));
		assertSame(s, store.session(s.uToken));
		assertSame(s, store.signedSession(CUSTOMER, sign(s, now)));
		assertSame(s, store.signedSession(CUSTOMER, sign(s, now.minusMinutes(29)))); // the app's clock may lag
		assertNull(store.signedSession(CUSTOMER, sign(s, now.minusMinutes(60))));
		assertNull(store.signedSession("880000000002", sign(s, now)));
		at(now.plusMinutes(31)); // 31 minutes after the last use
		assertNull(store.session(s.uToken));

		Accounts.Session first = login("d1", PHONE, "trade8888").session;
		Accounts.Session second = login("d2", PHONE, "trade8888").session;
		assertNull(store.session(first.uToken));
		assertNull(store.signedSession(CUSTOMER, sign(first, now)));
		assertSame(second, store.session(second.uToken));

		// a token that stopped working is told wrong once, then only refused
		LocalServer.Request req = new LocalServer.Request();
		req.params.put("UToken", first.uToken);
		LocalServer.Response resp = new LocalServer.Response();
		assertNull(TradeReply.needSessionB(store, req, resp));
		assertTrue(new String(resp.body, java.nio.charset.StandardCharsets.UTF_8).contains("\"HasWrongToken\":true"));
		assertNull(TradeReply.needSessionB(store, req, resp));
		assertTrue(new String(resp.body, java.nio.charset.StandardCharsets.UTF_8).contains("\"HasWrongToken\":false"));
	}

	@Test
	public void periodHoldingsOpenForThreeDaysAfterEachPeriodAndSalesTakeCostInProportion() {
		Accounts.Holding lc = store.holdings(CUSTOMER, Accounts.LC).get(0); // bought 2025-10-17, 28-day periods
		at(LocalDateTime.of(2025, 11, 14, 9, 0)); // first period ends today
		assertEquals("red", store.windowClass(lc));
		assertEquals(LocalDate.of(2025, 11, 17), store.window(lc)[1]);
		at(LocalDateTime.of(2025, 11, 18, 9, 0)); // window closed; next opens 12-12
		assertEquals("", store.windowClass(lc));
		at(LocalDateTime.of(2025, 12, 6, 9, 0));
		assertEquals("orange", store.windowClass(lc));

		Accounts.Holding f = store.holding(CUSTOMER, "A0001", "900001", Accounts.FUND); // 5000 shares cost 5500, NAV 1.2345
		assertEquals(6172.50, store.value(f), 1e-6);
		assertEquals(672.50, store.profit(f), 1e-6);
		assertEquals(1100.0, store.removeShares(f, 1000), 1e-6);
		assertEquals(4400.0, f.cost, 1e-6);
		store.removeShares(f, 4000);
		assertNull(store.holding(CUSTOMER, "A0001", "900001", Accounts.FUND));
	}
}
