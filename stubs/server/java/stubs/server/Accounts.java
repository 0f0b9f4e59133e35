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

	/**
	 * Whether to tell the client that this uToken, which is not live, is wrong: true the first time
	 * the store sees it after it stopped being live (or the first time at all), false afterwards.
	 * (A client that was told logs out; one that is not logged in answers a wrong token by fetching
	 * a new cToken and sending the same request again, which would never end.)
	 */
	public synchronized boolean firstTimeWrong(String uToken) {
		return toldTokens.add(uToken);
	}

	private final java.util.Set<String> toldTokens = new java.util.HashSet<>();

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

	// ---- orders: purchases, sales, cancels, their confirmations ----

	/** Order states. */
	public static final String PENDING = "pending", CANCELLED = "cancelled", CONFIRMED = "confirmed";
	/** Orders placed on a work day before this hour count on that day, later ones on the next. */
	public static final int CUTOFF_HOUR = 15;

	/**
	 * One trade request. kind is the app's page name (认购, 申购, 赎回, 转换, 转托管入, 设置分红方式);
	 * payway: "800" (paid from the cash product), "bankcard", or for sales "cash"/"card" (where the money goes).
	 */
	public static class Order {
		public String serialNo, customerNo, accountNo, fundCode, kind, payway, state, rechargeFund = "",
				dividendMethod = "", objFundCode = "", largeRedemption = "1";
		/** amount: yuan paid (purchases) or paid out (sales, at confirmation); vol: shares. */
		public double amount, vol, fee, nav, removedCost;
		public LocalDateTime appTime;
		public LocalDate workDay, confirmDate;
	}

	private List<Order> orders;
	private long nextSerial = 20250000001L;

	/** Whether the day is a work day (weekdays; this made-up market has no holidays). */
	public static boolean workDay(LocalDate d) {
		return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
	}

	/** The n-th work day after d (n = 0: d itself when it is one, else the next). */
	public static LocalDate workDayAfter(LocalDate d, int n) {
		while (!workDay(d)) {
			d = d.plusDays(1);
		}
		for (int i = 0; i < n; i++) {
			d = d.plusDays(1);
			while (!workDay(d)) {
				d = d.plusDays(1);
			}
		}
		return d;
	}

	/** The work day an order placed at t belongs to. */
	public static LocalDate workDayOf(LocalDateTime t) {
		return t.getHour() < CUTOFF_HOUR ? workDayAfter(t.toLocalDate(), 0)
				: workDayAfter(t.toLocalDate().plusDays(1), 0);
	}

	private List<Order> orderList() {
		if (orders == null) {
			orders = new ArrayList<>();
			DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
			for (Map<String, String> r : data.table("trade_orders")) {
				Order o = new Order();
				o.serialNo = r.get("serialNo");
				o.customerNo = r.get("customerNo");
				o.accountNo = r.get("accountNo");
				o.fundCode = r.get("fundCode");
				o.kind = r.get("kind");
				o.payway = r.get("payway");
				o.amount = Double.parseDouble(r.get("amount"));
				o.vol = Double.parseDouble(r.get("vol"));
				o.fee = Double.parseDouble(r.get("fee"));
				o.nav = Double.parseDouble(r.get("nav"));
				o.appTime = LocalDateTime.parse(r.get("appTime"), f);
				o.workDay = workDayOf(o.appTime);
				o.confirmDate = workDayAfter(o.workDay, 1);
				o.state = r.get("state");
				o.largeRedemption = r.get("largeRedemption");
				o.dividendMethod = r.get("dividendMethod");
				o.objFundCode = r.get("objFundCode");
				orders.add(o);
			}
		}
		return orders;
	}

	/** Records a new pending order placed now, with its serial number, work day and confirmation day. */
	private Order newOrder(String customerNo, String accountNo, String fundCode, String kind, String payway) {
		Order o = new Order();
		o.serialNo = String.valueOf(nextSerial++);
		o.customerNo = customerNo;
		o.accountNo = accountNo;
		o.fundCode = fundCode;
		o.kind = kind;
		o.payway = payway;
		o.state = PENDING;
		o.appTime = nowTime().withNano(0);
		o.workDay = workDayOf(o.appTime);
		o.confirmDate = workDayAfter(o.workDay, 1);
		orderList().add(o);
		return o;
	}

	/**
	 * The customer's orders, newest first, after confirming those whose confirmation day has
	 * come (a purchase's shares become available; a sale's money reaches the card or the cash product).
	 */
	public synchronized List<Order> orders(String customerNo) {
		List<Order> out = new ArrayList<>();
		for (Order o : orderList()) {
			if (!o.customerNo.equals(customerNo)) {
				continue;
			}
			if (PENDING.equals(o.state) && !today().isBefore(o.confirmDate)) {
				confirm(o);
			}
			out.add(o);
		}
		out.sort((a, b) -> b.appTime.compareTo(a.appTime));
		return out;
	}

	/** The customer's order with this serial number, or null. */
	public synchronized Order order(String customerNo, String serialNo) {
		for (Order o : orders(customerNo)) {
			if (o.serialNo.equals(serialNo)) {
				return o;
			}
		}
		return null;
	}

	private void confirm(Order o) {
		o.state = CONFIRMED;
		if (o.kind.equals("申购") || o.kind.equals("认购")) {
			Holding h = holding(o.customerNo, o.accountNo, o.fundCode, FUND);
			if (h != null) {
				h.availableShares = Math.min(h.shares, h.availableShares + o.vol);
			}
		} else if (o.kind.equals("赎回")) {
			if (o.payway.equals("cash")) {
				addShares(o.customerNo, o.accountNo, o.rechargeFund, HQB, o.amount, o.amount);
			} else {
				card(o.customerNo, o.accountNo).balance += o.amount;
			}
		}
	}

	/**
	 * A purchase of amount yuan paid from the card (payway "bankcard") or from the cash product
	 * held on that card ("800"): the money leaves at once and a pending holding of
	 * (amount - fee) / nav shares is added, available from the confirmation day. The caller has
	 * checked the limits; returns null when the money is not there.
	 */
	public synchronized Order buy(String customerNo, String accountNo, String fundCode, String kind, String payway,
			double amount, double fee) {
		BankCard c = card(customerNo, accountNo);
		if (payway.equals("800")) {
			Holding cash = holding(customerNo, accountNo, hqbFund(customerNo, accountNo), HQB);
			if (cash == null || cash.availableShares + 1e-9 < amount) {
				return null;
			}
			removeShares(cash, amount);
		} else {
			if (c == null || c.balance + 1e-9 < amount) {
				return null;
			}
			c.balance -= amount;
		}
		Order o = newOrder(customerNo, accountNo, fundCode, kind, payway);
		Price p = price(fundCode);
		o.amount = amount;
		o.fee = fee;
		o.nav = p == null ? 1 : p.nav;
		o.vol = Math.round((amount - fee) / o.nav * 100) / 100.0;
		if (payway.equals("800")) {
			o.rechargeFund = hqbFund(customerNo, accountNo);
		}
		Holding h = addShares(customerNo, accountNo, fundCode, FUND, o.vol, amount);
		h.availableShares -= o.vol;
		return o;
	}

	/** The cash-product fund held on this card (the first one), or the default one. */
	public synchronized String hqbFund(String customerNo, String accountNo) {
		for (Holding h : holdings(customerNo, HQB)) {
			if (h.accountNo.equals(accountNo)) {
				return h.fundCode;
			}
		}
		return "900101";
	}

	/**
	 * A sale of vol available shares of the holding: they leave the holding at once; the money
	 * (at the latest NAV, less the fee rate) goes to the card or, for payway "cash", into the
	 * cash-product fund rechargeFund on the confirmation day.
	 */
	public synchronized Order sell(Holding h, double vol, String payway, String rechargeFund, String largeRedemption,
			double feeRate) {
		Order o = newOrder(h.customerNo, h.accountNo, h.fundCode, "赎回", payway);
		Price p = price(h.fundCode);
		o.vol = vol;
		o.nav = p == null ? 1 : p.nav;
		o.fee = Math.round(vol * o.nav * feeRate * 100) / 100.0;
		o.amount = Math.round((vol * o.nav - o.fee) * 100) / 100.0;
		o.rechargeFund = rechargeFund == null ? "" : rechargeFund;
		o.largeRedemption = largeRedemption;
		o.removedCost = removeShares(h, vol);
		return o;
	}

	/** The holding with this id (the app's ShareId) of the customer, or null. */
	public synchronized Holding holdingById(String customerNo, String id) {
		for (Holding h : holdings(customerNo)) {
			if (String.valueOf(h.id).equals(id)) {
				return h;
			}
		}
		return null;
	}

	/** Whether the pending order can still be cancelled: before the cut-off hour of its work day. */
	public synchronized boolean cancellable(Order o) {
		return PENDING.equals(o.state) && !o.kind.equals("设置分红方式")
				&& nowTime().isBefore(o.workDay.atTime(CUTOFF_HOUR, 0));
	}

	/** Undoes a pending order: a purchase's shares go and its money comes back; a sale's shares come back. */
	public synchronized void cancel(Order o) {
		if (o.kind.equals("赎回")) {
			Holding h = holding(o.customerNo, o.accountNo, o.fundCode, FUND);
			if (h == null) {
				h = addShares(o.customerNo, o.accountNo, o.fundCode, FUND, o.vol, o.removedCost);
			} else {
				h.shares += o.vol;
				h.availableShares += o.vol;
				h.cost += o.removedCost;
			}
		} else {
			Holding h = holding(o.customerNo, o.accountNo, o.fundCode, FUND);
			if (h != null) {
				h.shares -= o.vol;
				h.cost -= o.amount;
				if (h.shares < 0.005) {
					holdings.remove(h);
				}
			}
			if (o.payway.equals("800")) {
				addShares(o.customerNo, o.accountNo, o.rechargeFund, HQB, o.amount, o.amount);
			} else {
				card(o.customerNo, o.accountNo).balance += o.amount;
			}
		}
		o.state = CANCELLED;
	}

	// ---- account opening, bank cards and passwords ----

	/** The last SMS code sent to each phone (the phone network's side: the user reads it there). */
	private static final Map<String, String> SMS = new java.util.concurrent.ConcurrentHashMap<>();

	/** Sends a new 6-digit code to the phone: prints it, as the phone would show it, and returns it. */
	public static String sendSms(String phone) {
		String code = String.format(Locale.ROOT, "%06d", new SecureRandom().nextInt(1000000));
		SMS.put(phone, code);
		System.out.println("[server] SMS to " + phone + ": " + code);
		return code;
	}

	/** The last code sent to the phone, or null (what the user reads on the phone). */
	public static String lastSms(String phone) {
		return SMS.get(phone);
	}

	/** The account with this certificate type and number (any case of X), or null. */
	public synchronized Account findByCertificate(String certificateType, String certificateNo) {
		for (Account a : accounts) {
			if (a.certificateType.equals(certificateType) && a.certificateNo.equalsIgnoreCase(certificateNo)) {
				return a;
			}
		}
		return null;
	}

	/** Clears the count of wrong passwords and any lock (a password reset). */
	public synchronized void unlock(Account a) {
		a.misses = 0;
		a.lockedUntil = 0;
	}

	/** The valid card with this card number, whoever holds it, or null. */
	public synchronized BankCard validCardByNo(String bankCardNo) {
		for (BankCard c : cards) {
			if (c.valid && c.bankCardNo.equals(bankCardNo)) {
				return c;
			}
		}
		return null;
	}

	/** Sets the card's opening branch. */
	public synchronized void setBranch(BankCard c, String branchCode, String branchName, String province, String city) {
		c.branchCode = branchCode;
		c.branchName = branchName;
		c.province = province;
		c.city = city;
	}


	// ---- the fixed-term product (Fixed) ----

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
