package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The trade side of the local server: the accounts and everything that hangs on them, kept in
 * memory (read once from the tables, then changed only here).
 * <ul>
 * <li>accounts: trade_accounts.tsv (customer number, name, ID, phone, plain password, risk);</li>
 * <li>bank cards: trade_bankcards.tsv (one row a card, with its trade account number and balance);</li>
 * <li>holdings: trade_holdings.tsv (shares of a fund on one card, by kind: {@link #FUND} ordinary
 * fund product, {@link #LC} period wealth fund, {@link #QSLC} broker product, {@link #HQB} the cash
 * product, {@link #DQB} the fixed-term product);</li>
 * <li>prices to value holdings: trade_navs.tsv by fund code (funds.tsv gives name, company, type);</li>
 * <li>logins: apply keys, sessions (key, uToken, cToken), cTokens per device; none on disk.</li>
 * </ul>
 * One store a server: {@link #of(Data)}. Every method is synchronized; the returned objects are the
 * live ones (change them only through these methods or while holding the store's lock).
 * Amounts are yuan, shares are units; dates are in the server's zone {@link #ZONE}.
 */
public class Accounts {
	public static final String FUND = "fund", LC = "lc", QSLC = "qslc", HQB = "hqb", DQB = "dqb";
	public static final java.time.ZoneId ZONE = java.time.ZoneId.of("Asia/Shanghai");
	/** A session ends after this long without a request. */
	public static final long SESSION_IDLE_MS = 30 * 60 * 1000L;
	/** Wrong passwords in a row that lock an account, and for how long. */
	public static final int MAX_MISSES = 5;
	public static final long LOCK_MS = 30 * 60 * 1000L;
	/** How far (minutes) a signed request's time may be from the server's. */
	public static final int SIGN_WINDOW_MINUTES = 10;
	/** Days after each period end in which a period product can be taken out. */
	public static final int OPEN_DAYS = 3;

	public static class Account {
		public String customerNo, customerName, certificateType, certificateNo, mobilePhone;
		/** MD5 (lower-case hex) of the trade password: what the app sends. */
		public String passwordMd5;
		public String risk, riskName, openTime;
		public int misses;
		public long lockedUntil;
	}

	public static class BankCard {
		public String customerNo, accountNo, bankCode, bankName, bankCardNo, branchCode, branchName, province, city,
				openTime;
		public double balance;
		public boolean valid;

		/** The last four digits, as the app shows a card. */
		public String shortNo() {
			return bankCardNo.length() <= 4 ? bankCardNo : bankCardNo.substring(bankCardNo.length() - 4);
		}
	}

	public static class Holding {
		public long id;
		public String customerNo, accountNo, fundCode, kind, dividendMethod;
		public double shares, availableShares, cost;
		public LocalDate firstBuyDate;
		/** For LC and DQB: the length of one period in days; 0 for the others. */
		public int periodDays;
	}

	public static class Price {
		public String code;
		public double nav, accNav, annual7D, unitAccrual;
		public boolean redeemable;
		public String redeemReason;
	}

	/** A login: "key" signs the old do.aspx requests (p1), uToken the new ones. */
	public static class Session {
		public String customerNo, deviceId, key, uToken, cToken;
		public long created, lastUsed;
		public boolean ended;
	}

	/** The outcome of {@link #login}: a session, or the message to show. */
	public static class Login {
		public Session session;
		public String error;
	}

	private static final Map<Data, Accounts> STORES = new IdentityHashMap<>();

	/** The store of this server (made on first use from the tables). */
	public static Accounts of(Data data) {
		synchronized (STORES) {
			return STORES.computeIfAbsent(data, Accounts::new);
		}
	}

	private final Data data;
	private Clock clock = Clock.system(ZONE);
	private final SecureRandom random = new SecureRandom();
	private final List<Account> accounts = new ArrayList<>();
	private final List<BankCard> cards = new ArrayList<>();
	private final List<Holding> holdings = new ArrayList<>();
	private final Map<String, Price> prices = new HashMap<>();
	private final List<Session> sessions = new ArrayList<>();
	/** deviceId to {apply key, apply time "yyyy-MM-dd HH:mm:ss"}. */
	private final Map<String, String[]> applied = new HashMap<>();
	/** deviceId (mobileKey) to its current cToken. */
	private final Map<String, String> cTokens = new HashMap<>();
	private long nextHoldingId = 1;

	Accounts(Data data) {
		this.data = data;
		for (Map<String, String> r : data.table("trade_accounts")) {
			Account a = new Account();
			a.customerNo = r.get("customerNo");
			a.customerName = r.get("customerName");
			a.certificateType = r.get("certificateType");
			a.certificateNo = r.get("certificateNo");
			a.mobilePhone = r.get("mobilePhone");
			a.passwordMd5 = md5(r.get("password"));
			a.risk = r.get("risk");
			a.riskName = r.get("riskName");
			a.openTime = r.get("openTime");
			accounts.add(a);
		}
		for (Map<String, String> r : data.table("trade_bankcards")) {
			BankCard c = new BankCard();
			c.customerNo = r.get("customerNo");
			c.accountNo = r.get("accountNo");
			c.bankCode = r.get("bankCode");
			c.bankName = r.get("bankName");
			c.bankCardNo = r.get("bankCardNo");
			c.branchCode = r.get("branchCode");
			c.branchName = r.get("branchName");
			c.province = r.get("province");
			c.city = r.get("city");
			c.balance = Double.parseDouble(r.get("balance"));
			c.valid = "true".equals(r.get("state"));
			c.openTime = r.get("openTime");
			cards.add(c);
		}
		for (Map<String, String> r : data.table("trade_holdings")) {
			Holding h = new Holding();
			h.id = nextHoldingId++;
			h.customerNo = r.get("customerNo");
			h.accountNo = r.get("accountNo");
			h.fundCode = r.get("fundCode");
			h.kind = r.get("kind");
			h.shares = Double.parseDouble(r.get("shares"));
			h.availableShares = Double.parseDouble(r.get("availableShares"));
			h.cost = Double.parseDouble(r.get("cost"));
			h.firstBuyDate = LocalDate.parse(r.get("firstBuyDate"));
			h.periodDays = r.get("periodDays").isEmpty() ? 0 : Integer.parseInt(r.get("periodDays"));
			h.dividendMethod = r.get("dividendMethod");
			holdings.add(h);
		}
		for (Map<String, String> r : data.table("trade_navs")) {
			Price p = new Price();
			p.code = r.get("code");
			p.nav = Double.parseDouble(r.get("nav"));
			p.accNav = Double.parseDouble(r.get("accNav"));
			p.annual7D = r.get("annual7D").isEmpty() ? 0 : Double.parseDouble(r.get("annual7D"));
			p.unitAccrual = r.get("unitAccrual").isEmpty() ? 0 : Double.parseDouble(r.get("unitAccrual"));
			p.redeemable = "true".equals(r.get("redeemable"));
			p.redeemReason = r.get("redeemReason");
			prices.put(p.code, p);
		}
	}

	// ---- time ----

	/** Sets the store's clock (tests move time with it). */
	public synchronized void setClock(Clock clock) {
		this.clock = clock;
	}

	public synchronized long now() {
		return clock.millis();
	}

	public synchronized LocalDateTime nowTime() {
		return LocalDateTime.now(clock);
	}

	public synchronized LocalDate today() {
		return LocalDate.now(clock);
	}

	/** The date of the latest NAV: the last weekday before today. */
	public synchronized LocalDate navDate() {
		LocalDate d = today().minusDays(1);
		while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
			d = d.minusDays(1);
		}
		return d;
	}

	// ---- accounts ----

	public synchronized List<Account> accounts() {
		return new ArrayList<>(accounts);
	}

	public synchronized Account account(String customerNo) {
		for (Account a : accounts) {
			if (a.customerNo.equals(customerNo)) {
				return a;
			}
		}
		return null;
	}

	/** The account whose ID number (any case of X), mobile phone or customer number is this, or null. */
	public synchronized Account findByLogin(String name) {
		if (name == null) {
			return null;
		}
		for (Account a : accounts) {
			if (name.equalsIgnoreCase(a.certificateNo) || name.equals(a.mobilePhone) || name.equals(a.customerNo)) {
				return a;
			}
		}
		return null;
	}

	/** Whether pwdMd5 (the MD5 hex the app sends, any case) is the account's trade password. */
	public synchronized boolean checkPassword(Account a, String pwdMd5) {
		return a != null && pwdMd5 != null && a.passwordMd5.equalsIgnoreCase(pwdMd5);
	}

	/** Sets a new trade password, given as its MD5 hex. */
	public synchronized void setPassword(Account a, String pwdMd5) {
		a.passwordMd5 = pwdMd5.toLowerCase(Locale.ROOT);
	}

	/** Opens a new account (no cards, no holdings) and returns it; the customer number is the next free one. */
	public synchronized Account addAccount(String name, String certificateType, String certificateNo, String mobilePhone,
			String pwdMd5) {
		long max = 880000000000L;
		for (Account a : accounts) {
			max = Math.max(max, Long.parseLong(a.customerNo));
		}
		Account a = new Account();
		a.customerNo = String.valueOf(max + 1);
		a.customerName = name;
		a.certificateType = certificateType;
		a.certificateNo = certificateNo;
		a.mobilePhone = mobilePhone;
		a.passwordMd5 = pwdMd5.toLowerCase(Locale.ROOT);
		a.risk = "";
		a.riskName = "";
		a.openTime = nowTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		accounts.add(a);
		return a;
	}

	// ---- logins, sessions, tokens ----

	/** apply.aspx: a fresh login key for the device and the server time it was issued at. */
	public synchronized String[] apply(String deviceId) {
		String[] keyTime = { hex(16), nowTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) };
		applied.put(deviceId, keyTime);
		return keyTime;
	}

	/**
	 * do.aspx type=log. una: ID number, phone or customer number; pwdMd5: MD5 of the password;
	 * p1: MD5(apply key|apply time as yyyyMMddHHmm|una) for the device's last apply. A success ends
	 * the account's other sessions and gives the device a new cToken. Wrong passwords count
	 * towards a lock ({@link #MAX_MISSES}, {@link #LOCK_MS}).
	 */
	public synchronized Login login(String una, String pwdMd5, String deviceId, String p1) {
		Login out = new Login();
		String[] keyTime = applied.get(deviceId);
		String minute = keyTime == null ? null : keyTime[1].replaceAll("[- :]", "").substring(0, 12);
		if (keyTime == null || p1 == null || !md5(keyTime[0] + "|" + minute + "|" + una).equalsIgnoreCase(p1)) {
			out.error = "登录请求已失效，请重新登录";
			return out;
		}
		Account a = findByLogin(una);
		if (a == null) {
			out.error = "该账号尚未开通基金交易账户";
			return out;
		}
		long now = now();
		if (a.lockedUntil > now) {
			out.error = "交易密码连续输错" + MAX_MISSES + "次，账户已锁定，请" + ((a.lockedUntil - now + 59999) / 60000)
					+ "分钟后再试";
			return out;
		}
		if (!checkPassword(a, pwdMd5)) {
			a.misses++;
			if (a.misses >= MAX_MISSES) {
				a.misses = 0;
				a.lockedUntil = now + LOCK_MS;
				out.error = "交易密码连续输错" + MAX_MISSES + "次，账户已锁定，请" + (LOCK_MS / 60000) + "分钟后再试";
			} else {
				out.error = "交易密码错误，您还可以尝试" + (MAX_MISSES - a.misses) + "次";
			}
			return out;
		}
		a.misses = 0;
		applied.remove(deviceId);
		for (Session s : sessions) {
			if (s.customerNo.equals(a.customerNo)) {
				s.ended = true;
			}
		}
		sessions.removeIf(s -> s.ended);
		Session s = new Session();
		s.customerNo = a.customerNo;
		s.deviceId = deviceId;
		s.key = hex(16);
		s.uToken = hex(16);
		s.cToken = newCToken(deviceId);
		s.created = s.lastUsed = now;
		sessions.add(s);
		out.session = s;
		return out;
	}

	/** The live session of this uToken (and marks it used), or null when unknown, ended or idle too long. */
	public synchronized Session session(String uToken) {
		for (Session s : sessions) {
			if (s.uToken.equals(uToken)) {
				return touch(s);
			}
		}
		return null;
	}

	/**
	 * The live session of customer uid whose key signs p1 = MD5(key|yyyyMMddHHmm|uid) for a minute
	 * from {@link #SIGN_WINDOW_MINUTES} before the login (at most a day back) to as much after the
	 * server time (and marks it used), or null: the old do.aspx/bi.aspx requests then get scode 402.
	 * (The app's clock for this is the server time it got at login plus its own elapsed time.)
	 */
	public synchronized Session signedSession(String uid, String p1) {
		if (uid == null || p1 == null) {
			return null;
		}
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
		LocalDateTime now = nowTime();
		for (Session s : sessions) {
			if (!s.customerNo.equals(uid)) {
				continue;
			}
			long back = Math.min(24 * 60, (now() - s.created) / 60000) + SIGN_WINDOW_MINUTES;
			for (long m = SIGN_WINDOW_MINUTES; m >= -back; m--) {
				if (md5(s.key + "|" + now.plusMinutes(m).format(f) + "|" + uid).equalsIgnoreCase(p1)) {
					return touch(s);
				}
			}
		}
		return null;
	}

	private Session touch(Session s) {
		long now = now();
		if (s.ended || now - s.lastUsed > SESSION_IDLE_MS) {
			s.ended = true;
			return null;
		}
		s.lastUsed = now;
		return s;
	}

	/** Ends the session (its tokens stop working). */
	public synchronized void logout(Session s) {
		s.ended = true;
		sessions.remove(s);
	}

	/** A new cToken for the device (GetCToken, and each login); the device's old one stops being valid. */
	public synchronized String newCToken(String mobileKey) {
		String t = hex(16);
		cTokens.put(mobileKey, t);
		return t;
	}

	/** Whether cToken is the device's current one. */
	public synchronized boolean cTokenValid(String mobileKey, String cToken) {
		return cToken != null && cToken.equals(cTokens.get(mobileKey));
	}

	// ---- bank cards ----

	/** The customer's cards, valid or not, in opening order. */
	public synchronized List<BankCard> cards(String customerNo) {
		List<BankCard> out = new ArrayList<>();
		for (BankCard c : cards) {
			if (c.customerNo.equals(customerNo)) {
				out.add(c);
			}
		}
		return out;
	}

	/** The customer's valid cards. */
	public synchronized List<BankCard> validCards(String customerNo) {
		List<BankCard> out = new ArrayList<>();
		for (BankCard c : cards(customerNo)) {
			if (c.valid) {
				out.add(c);
			}
		}
		return out;
	}

	/** The customer's card with this trade account number, or with this card number, or null. */
	public synchronized BankCard card(String customerNo, String accountOrCardNo) {
		for (BankCard c : cards(customerNo)) {
			if (c.accountNo.equals(accountOrCardNo) || c.bankCardNo.equals(accountOrCardNo)) {
				return c;
			}
		}
		return null;
	}

	/** Adds a valid card for the customer with the next trade account number, and returns it. */
	public synchronized BankCard addCard(String customerNo, String bankCode, String bankName, String bankCardNo,
			String branchCode, String branchName, String province, String city, double balance) {
		BankCard c = new BankCard();
		c.customerNo = customerNo;
		c.accountNo = String.format(Locale.ROOT, "A%04d", cards.size() + 1);
		c.bankCode = bankCode;
		c.bankName = bankName;
		c.bankCardNo = bankCardNo;
		c.branchCode = branchCode;
		c.branchName = branchName;
		c.province = province;
		c.city = city;
		c.balance = balance;
		c.valid = true;
		c.openTime = nowTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		cards.add(c);
		return c;
	}

	// ---- holdings and prices ----

	/** The customer's holdings of these kinds (all kinds when none given), in table order. */
	public synchronized List<Holding> holdings(String customerNo, String... kinds) {
		List<Holding> out = new ArrayList<>();
		for (Holding h : holdings) {
			if (h.customerNo.equals(customerNo) && (kinds.length == 0 || List.of(kinds).contains(h.kind))) {
				out.add(h);
			}
		}
		return out;
	}

	/** The holding of this fund on this card (trade account number) and kind, or null. */
	public synchronized Holding holding(String customerNo, String accountNo, String fundCode, String kind) {
		for (Holding h : holdings) {
			if (h.customerNo.equals(customerNo) && h.accountNo.equals(accountNo) && h.fundCode.equals(fundCode)
					&& h.kind.equals(kind)) {
				return h;
			}
		}
		return null;
	}

	/** Adds shares bought for amount yuan (cost) to the holding, making it if new; returns it. */
	public synchronized Holding addShares(String customerNo, String accountNo, String fundCode, String kind,
			double shares, double amount) {
		Holding h = holding(customerNo, accountNo, fundCode, kind);
		if (h == null) {
			h = new Holding();
			h.id = nextHoldingId++;
			h.customerNo = customerNo;
			h.accountNo = accountNo;
			h.fundCode = fundCode;
			h.kind = kind;
			h.firstBuyDate = today();
			h.dividendMethod = "现金分红";
			holdings.add(h);
		}
		h.shares += shares;
		h.availableShares += shares;
		h.cost += amount;
		return h;
	}

	/**
	 * Takes shares out of the holding (they must be available); the cost shrinks in proportion and
	 * a holding left with no shares is dropped. Returns the cost taken out.
	 */
	public synchronized double removeShares(Holding h, double shares) {
		if (shares > h.availableShares + 1e-9) {
			throw new IllegalArgumentException("only " + h.availableShares + " shares available");
		}
		double cost = h.shares <= 0 ? 0 : h.cost * shares / h.shares;
		h.shares -= shares;
		h.availableShares -= shares;
		h.cost -= cost;
		if (h.shares < 0.005) {
			holdings.remove(h);
		}
		return cost;
	}

	/** The fund's row of funds.tsv (code, name, company, fundType, riskLevel, ...), or null. */
	public Map<String, String> fund(String code) {
		return data.find("funds", "code", code);
	}

	/** The fund's price row of trade_navs.tsv, or null. */
	public synchronized Price price(String code) {
		return prices.get(code);
	}

	/** Market value of a holding: shares times the latest NAV. */
	public synchronized double value(Holding h) {
		Price p = prices.get(h.fundCode);
		return h.shares * (p == null ? 1 : p.nav);
	}

	/** Floating profit of a holding: value less cost. */
	public synchronized double profit(Holding h) {
		return value(h) - h.cost;
	}

	/** Yesterday's income of a money-fund holding: shares / 10000 times the income per 10000 units. */
	public synchronized double yesterdayIncome(Holding h) {
		Price p = prices.get(h.fundCode);
		return p == null ? 0 : h.shares / 10000 * p.unitAccrual;
	}

	/**
	 * The take-out window of a period holding (LC, DQB): from the first period end on or after
	 * (today - OPEN_DAYS), for OPEN_DAYS days. {start, end}; null for holdings without periods.
	 */
	public synchronized LocalDate[] window(Holding h) {
		if (h.periodDays <= 0) {
			return null;
		}
		LocalDate start = h.firstBuyDate.plusDays(h.periodDays);
		while (start.plusDays(OPEN_DAYS).isBefore(today())) {
			start = start.plusDays(h.periodDays);
		}
		return new LocalDate[] { start, start.plusDays(OPEN_DAYS) };
	}

	/** "red" when the holding's window is open today, "orange" when it opens within 7 days, else "". */
	public synchronized String windowClass(Holding h) {
		LocalDate[] w = window(h);
		if (w == null) {
			return "";
		}
		if (!today().isBefore(w[0])) {
			return "red";
		}
		return today().plusDays(7).isBefore(w[0]) ? "" : "orange";
	}

	// ---- helpers ----

	/** Lower-case hex MD5 of the UTF-8 bytes, as the app's MD5.toMD5. */
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Yuan with two decimals, "1234.50". */
	public static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", Math.round(v * 100) / 100.0);
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format(Locale.ROOT, "%02x", x & 0xff));
		}
		return sb.toString();
	}

	// ---- added for the fixed-term product (Fixed) ----

	/** Adds a separate lot (its own holding, not merged) of a period product, bought on that date; returns it. */
	public synchronized Holding addLot(String customerNo, String accountNo, String fundCode, String kind,
			int periodDays, double shares, double cost, LocalDate firstBuyDate) {
		Holding h = new Holding();
		h.id = nextHoldingId++;
		h.customerNo = customerNo;
		h.accountNo = accountNo;
		h.fundCode = fundCode;
		h.kind = kind;
		h.periodDays = periodDays;
		h.shares = shares;
		h.availableShares = shares;
		h.cost = cost;
		h.firstBuyDate = firstBuyDate;
		h.dividendMethod = "红利再投资";
		holdings.add(h);
		return h;
	}

	/** The holding with this id, or null (gone). */
	public synchronized Holding holdingById(long id) {
		for (Holding h : holdings) {
			if (h.id == id) {
				return h;
			}
		}
		return null;
	}

	/** Drops the holding whatever its shares. */
	public synchronized void dropHolding(Holding h) {
		holdings.remove(h);
	}

	/** The customer's live session (for requests that carry only the customer number), or null. */
	public synchronized Session liveSession(String customerNo) {
		for (int i = sessions.size() - 1; i >= 0; i--) {
			Session s = sessions.get(i);
			if (s.customerNo.equals(customerNo) && touch(s) != null) {
				return s;
			}
		}
		return null;
	}
}
