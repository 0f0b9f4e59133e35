package stubs.server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fixed-term product (定期宝): its products (dqb_products.tsv: the wealth funds of funds.tsv with
 * their rounds, minimums, states; yields and income from trade_navs.tsv), the account's fixed-term
 * lots (holdings of kind {@link Accounts#DQB} in {@link Accounts}, one holding a lot, plus the lots of
 * dqb_lots.tsv), its deposits and withdrawals (revocable until their work day's 15:00) and its
 * appointed withdrawals. Answers /Business/dqb/*, the do.aspx/bi.aspx types of the product (with
 * nextworkday, which the fund cancel reads too) and home/GetFundFinancialRound; the cards and the
 * cash product on its paths are {@link Orders}' and {@link OpenAccount}'s.
 * <p>
 * A lot can be sold in its window (Accounts.window, "red"), appointed when the window opens within 7
 * days ("orange"); a lot whose deposit is not yet confirmed, or far from its window, is "gray".
 */
class Fixed implements LocalServer.Handler {
	private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter MD = DateTimeFormatter.ofPattern("MM-dd");
	private static final DateTimeFormatter YMD_HMS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String DEPOSIT = "定期宝存款", WITHDRAW = "定期宝取款", APPOINT = "定期宝预约取款";

	/** A deposit or a withdrawal. */
	static class Order {
		String serialNo, customerNo, businType, fundCode, accountNo, payWay, hqbFund;
		double amount;
		LocalDateTime appTime;
		LocalDate workDay;
		boolean revoked, large;
		/** Deposit: the lot it made. */
		long lotId;
		/** Withdrawal: the lots taken, {periodDays, firstBuyDate epoch day, shares, cost, lot id}. */
		final List<double[]> taken = new ArrayList<>();
	}

	/** An appointed withdrawal of a lot's shares at its next window. */
	static class Appointment {
		String serialNo, customerNo, fundCode, accountNo, expireDate, expireField, redeemFlag;
		double vol;
		LocalDateTime appTime;
		boolean cancelled;
	}

	/** Per server: the orders and appointments (the lots live in Accounts). */
	static class Book {
		final List<Order> orders = new ArrayList<>();
		final List<Appointment> appointments = new ArrayList<>();
		int next = 1;
	}

	private static final Map<Data, Book> BOOKS = new IdentityHashMap<>();

	private final Data data;
	private final Accounts store;
	private final Book book;

	Fixed(Data data) {
		this.data = data;
		this.store = Accounts.of(data);
		synchronized (BOOKS) {
			Book b = BOOKS.get(data);
			if (b == null) {
				b = new Book();
				BOOKS.put(data, b);
				for (Map<String, String> r : data.table("dqb_lots")) {
					Map<String, String> p = product(r.get("fundCode"));
					store.addLot(r.get("customerNo"), r.get("accountNo"), r.get("fundCode"), Accounts.DQB,
							Integer.parseInt(p.get("round")), Double.parseDouble(r.get("shares")),
							Double.parseDouble(r.get("cost")), store.today().minusDays(Long.parseLong(r.get("ageDays"))));
				}
			}
			book = b;
		}
	}

	@Override
	public boolean http(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		String file = req.file();
		if (req.path.contains("/interface/") && file.equals("do.aspx")) {
			switch (req.param("type", "")) {
			case "dqbreclist":
				products(req, resp);
				return true;
			case "nextworkday":
				nextWorkDay(req, resp);
				return true;
			case "dqbwitbanks":
				sellBanks(req, resp);
				return true;
			case "dqbquery":
				query(req, resp);
				return true;
			case "dqbunava":
				unavailable(req, resp);
				return true;
			default:
				return false;
			}
		}
		if (req.path.contains("/interface/") && file.equals("bi.aspx")) {
			if ("dqbrevoke".equals(req.param("bi"))) {
				revoke(req, resp);
				return true;
			}
			return false;
		}
		if (req.path.startsWith("/Business/dqb/")) {
			switch (file) {
			case "GetFixBagBalance":
				balance(req, resp);
				return true;
			case "GetFixBagList":
				lots(req, resp);
				return true;
			case "GetFixBagSharesGroupByFund":
				lotsByFund(req, resp);
				return true;
			case "dqbrecharge":
				deposit(req, resp);
				return true;
			case "dqbwithdraw":
				withdraw(req, resp);
				return true;
			case "dqbrevokelist":
				revokeList(req, resp);
				return true;
			case "GetBankAccountsForAppointment":
				appointBanks(req, resp);
				return true;
			case "GetAppointmentPreview":
				appoint(req, resp, false);
				return true;
			case "MakeAppointment":
				appoint(req, resp, true);
				return true;
			case "GetAppointmentList":
				appointments(req, resp);
				return true;
			case "CancelAppointment":
				cancelAppointment(req, resp);
				return true;
			default:
				return false;
			}
		}
		if (req.path.equals("/Business/home/GetFundFinancialRound")) {
			round(req, resp);
			return true;
		}
		return false;
	}

	// ---- sessions ----

	/**
	 * The session of a /Business request: its uToken's when it has one, else the live session of its
	 * customer (CustomerNo or Uid), for the requests that carry only that. Otherwise answers
	 * HasWrongToken and returns null.
	 */
	private Accounts.Session session(LocalServer.Request req, LocalServer.Response resp) {
		String token = TradeReply.param(req, "uToken");
		if (token != null && !token.isEmpty() && !"0".equals(token)) {
			return TradeReply.needSessionB(store, req, resp);
		}
		String customer = TradeReply.param(req, "CustomerNo");
		if (customer == null) {
			customer = TradeReply.param(req, "Uid");
		}
		Accounts.Session s = customer == null ? null : store.liveSession(customer);
		if (s == null) {
			resp.json(TradeReply.wrongTokenB());
		}
		return s;
	}

	// ---- products and days ----

	private Map<String, String> product(String code) {
		return data.find("dqb_products", "fundCode", code);
	}

	private String name(String code) {
		Map<String, String> f = store.fund(code);
		return f == null ? code : f.get("name");
	}

	/**
	 * Only Saturdays and Sundays count as closed days here, so a public holiday on a weekday is
	 * treated as a work day, unlike the real fund trading calendar, which is also closed on
	 * holidays.
	 */
	private static boolean workday(LocalDate d) {
		return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
	}

	private static LocalDate nextWorkday(LocalDate d) {
		LocalDate n = d.plusDays(1);
		while (!workday(n)) {
			n = n.plusDays(1);
		}
		return n;
	}

	/** The work day an order placed now belongs to: today before 15:00 on a work day, else the next. */
	private LocalDate applyWorkDay() {
		LocalDateTime now = store.nowTime();
		return workday(now.toLocalDate()) && now.getHour() < 15 ? now.toLocalDate() : nextWorkday(now.toLocalDate());
	}

	/** Whether the order's work day has closed (15:00): it is confirmed and can no longer be revoked. */
	private boolean confirmed(Order o) {
		return !store.nowTime().isBefore(o.workDay.atTime(15, 0));
	}

	/** A number parameter; -1 when it is missing or not a number. */
	private static double number(LocalServer.Request req, String name) {
		try {
			return Double.parseDouble(TradeReply.param(req, name));
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static String pct(double v) {
		return String.format(Locale.ROOT, "%.4f", v);
	}

	/** do.aspx type=dqbreclist: the products, all of them (round "-1") and by round. */
	private void products(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		if (TradeReply.needSessionA(store, req, resp) == null) {
			return;
		}
		JSONArray lists = new JSONArray();
		for (String round : new String[] { "-1", "7", "14", "30", "60" }) {
			JSONArray funds = new JSONArray();
			for (Map<String, String> p : data.table("dqb_products")) {
				if (!round.equals("-1") && !round.equals(p.get("round"))) {
					continue;
				}
				Accounts.Price price = store.price(p.get("fundCode"));
				funds.put(new JSONObject().put("fundCode", p.get("fundCode")).put("fundName", name(p.get("fundCode")))
						.put("max", p.get("max")).put("minSgInvested", p.get("minSgInvested"))
						.put("fundState", p.get("fundState")).put("fundStateName", p.get("fundStateName"))
						.put("unitAcc", String.format(Locale.ROOT, "%.4f", price.unitAccrual))
						.put("navdate", store.navDate().format(YMD)).put("annual7D", pct(price.annual7D))
						.put("annual14D", p.get("annual14D")).put("annual28D", p.get("annual28D"))
						.put("annual35D", p.get("annual35D")));
			}
			lists.put(new JSONObject().put("round", round).put("funds", funds));
		}
		resp.json(TradeReply.okA("").put("result", new JSONObject().put("dqbFundList", lists)));
	}

	/**
	 * do.aspx type=nextworkday: the day a deposit placed now is confirmed, and the work day after it
	 * (T+2: when the money of an order cancelled now is back on the card).
	 */
	private void nextWorkDay(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		if (TradeReply.needSessionA(store, req, resp) == null) {
			return;
		}
		LocalDate next = nextWorkday(applyWorkDay());
		resp.json(TradeReply.okA("").put("result", new JSONObject().put("nextWorkDay", next.format(YMD))
				.put("nextTwoWorkday", nextWorkday(next).format(YMD))));
	}

	/** home/GetFundFinancialRound fundcode: the product's round and yield, as a sentence. */
	private void round(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		if (session(req, resp) == null) {
			return;
		}
		Map<String, String> p = product(TradeReply.param(req, "fundcode"));
		if (p == null) {
			resp.json(TradeReply.failB("该基金不是定期宝产品"));
			return;
		}
		resp.json(TradeReply.okB("本产品每" + p.get("round") + "天为一个运作周期，最近7日年化收益率"
				+ pct(store.price(p.get("fundCode")).annual7D) + "%，到期可取出或自动续存"));
	}

	// ---- paying in ----

	private double hqbValue(String customerNo, String accountNo) {
		double v = 0;
		for (Accounts.Holding h : store.holdings(customerNo, Accounts.HQB)) {
			if (h.accountNo.equals(accountNo)) {
				v += h.availableShares * price(h.fundCode);
			}
		}
		return v;
	}

	private double price(String code) {
		Accounts.Price p = store.price(code);
		return p == null ? 1 : p.nav;
	}

	/** Takes amount yuan out of the cash product on the card (its funds in table order); false when short. */
	private boolean takeHqb(String customerNo, String accountNo, double amount) {
		if (hqbValue(customerNo, accountNo) + 1e-9 < amount) {
			return false;
		}
		for (Accounts.Holding h : store.holdings(customerNo, Accounts.HQB)) {
			if (amount <= 1e-9) {
				break;
			}
			if (h.accountNo.equals(accountNo)) {
				double shares = Math.min(h.availableShares, amount / price(h.fundCode));
				amount -= shares * price(h.fundCode);
				store.removeShares(h, shares);
			}
		}
		return true;
	}

	/**
	 * dqbrecharge Uid, PayBank (account), FundCode, FundAmount, PayWay ("800": the cash product on the
	 * card; else the card), Pwd: a new lot, confirmed at the next work day after its own.
	 */
	private void deposit(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = session(req, resp);
		if (s == null) {
			return;
		}
		Accounts.Account a = store.account(s.customerNo);
		String code = TradeReply.param(req, "FundCode");
		Map<String, String> p = code == null ? null : product(code);
		Accounts.BankCard c = store.card(s.customerNo, TradeReply.param(req, "PayBank"));
		double amount = number(req, "FundAmount");
		String payWay = TradeReply.param(req, "PayWay");
		String error = null;
		if (!store.checkPassword(a, TradeReply.param(req, "Pwd"))) {
			error = "交易密码错误，请重新输入";
		} else if (p == null) {
			error = "该基金不是定期宝产品";
		} else if (!List.of("0", "2", "8").contains(p.get("fundState"))) {
			error = name(code) + "暂停申购";
		} else if (c == null || !c.valid) {
			error = "请选择有效的银行卡";
		} else if (amount < Double.parseDouble(p.get("minSgInvested"))) {
			error = "存款金额不能低于" + p.get("minSgInvested") + "元";
		} else if (amount > Double.parseDouble(p.get("max"))) {
			error = "存款金额不能高于" + p.get("max") + "元";
		}
		synchronized (book) {
			if (error == null && "800".equals(payWay)) {
				if (!takeHqb(s.customerNo, c.accountNo, amount)) {
					error = "活期宝可用余额不足";
				}
			} else if (error == null) {
				if (c.balance + 1e-9 < amount) {
					error = "银行卡余额不足";
				} else {
					c.balance -= amount;
				}
			}
			if (error != null) {
				resp.json(TradeReply.failB(error));
				return;
			}
			Order o = order(s.customerNo, DEPOSIT, code, c.accountNo, amount);
			o.payWay = "800".equals(payWay) ? "800" : "bankcard";
			o.lotId = store.addLot(s.customerNo, c.accountNo, code, Accounts.DQB, Integer.parseInt(p.get("round")), amount,
					amount, nextWorkday(o.workDay)).id;
			resp.json(TradeReply.okB(new JSONObject().put("FundCode", code).put("FundName", name(code))
					.put("Amount", Accounts.money(amount)).put("ApplyTime", o.appTime.format(YMD_HMS))
					.put("ApplyWorkDay", o.workDay.format(YMD)).put("ConfirmTime", nextWorkday(o.workDay).format(YMD))
					.put("PayState", "1").put("BankInfo", payText(o, c)).put("Desc", "")
					.put("Remark", "可在" + o.workDay.format(MD) + " 15:00前撤单")));
		}
	}

	private Order order(String customerNo, String type, String code, String accountNo, double amount) {
		Order o = new Order();
		o.serialNo = "DQ" + store.nowTime().format(DateTimeFormatter.ofPattern("yyyyMMdd"))
				+ String.format(Locale.ROOT, "%06d", book.next++);
		o.customerNo = customerNo;
		o.businType = type;
		o.fundCode = code;
		o.accountNo = accountNo;
		o.amount = amount;
		o.appTime = store.nowTime();
		o.workDay = applyWorkDay();
		book.orders.add(o);
		return o;
	}

	private static String payText(Order o, Accounts.BankCard c) {
		return ("800".equals(o.payWay) || "cash".equals(o.payWay) ? "活期宝-" : "") + c.bankName + "|" + c.shortNo();
	}

	// ---- lots ----

	private Order depositOf(Accounts.Holding h) {
		for (Order o : book.orders) {
			if (o.lotId == h.id && !o.revoked) {
				return o;
			}
		}
		return null;
	}

	/** "gray" while its deposit is unconfirmed, else red (in its window), orange (window within 7 days) or gray. */
	private String color(Accounts.Holding h) {
		Order d = depositOf(h);
		if (d != null && !confirmed(d)) {
			return "gray";
		}
		String c = store.windowClass(h);
		return c.isEmpty() ? "gray" : c;
	}

	private JSONObject lot(Accounts.Holding h) throws Exception {
		LocalDate[] w = store.window(h);
		Map<String, String> p = product(h.fundCode);
		return new JSONObject().put("ShareId", String.valueOf(h.id)).put("FundCode", h.fundCode)
				.put("FundName", name(h.fundCode)).put("AvailVol", Accounts.money(h.availableShares))
				.put("TotalVol", Accounts.money(h.shares))
				.put("ExpireField", w[0].format(MD) + " 15:00~" + w[1].format(MD) + " 15:00")
				.put("StateColor", color(h)).put("NextExpiredDate", w[0].format(YMD))
				.put("DrawAccountDate", nextWorkday(nextWorkday(w[0])).format(YMD))
				.put("MinSh", p == null ? "100" : p.get("minSh")).put("MinHold", p == null ? "100" : p.get("minHold"))
				.put("CreateTime", h.firstBuyDate.format(YMD));
	}

	private List<Accounts.Holding> dqbLots(String customerNo) {
		List<Accounts.Holding> out = new ArrayList<>();
		for (Accounts.Holding h : store.holdings(customerNo, Accounts.DQB)) {
			if (h.periodDays > 0) {
				out.add(h);
			}
		}
		return out;
	}

	/** dqb/GetFixBagBalance: total, available (in window, confirmed), unusable, profit. */
	private void balance(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = session(req, resp);
		if (s == null) {
			return;
		}
		double total = 0, avail = 0, profit = 0;
		synchronized (book) {
			for (Accounts.Holding h : dqbLots(s.customerNo)) {
				total += store.value(h);
				profit += store.profit(h);
				if (color(h).equals("red")) {
					avail += h.availableShares * price(h.fundCode);
				}
			}
		}
		resp.json(TradeReply.okB(new JSONObject().put("TotalVol", round(total)).put("TotalAvailableVol", round(avail))
				.put("TotalUnusableVol", round(total - avail)).put("TotalProfit", round(profit))));
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** dqb/GetFixBagList: the lots. */
	private void lots(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = session(req, resp);
		if (s == null) {
			return;
		}
		JSONArray shares = new JSONArray();
		synchronized (book) {
			for (Accounts.Holding h : dqbLots(s.customerNo)) {
				shares.put(lot(h));
			}
		}
		resp.json(TradeReply.okB(new JSONObject().put("Shares", shares)));
	}

	/** dqb/GetFixBagSharesGroupByFund: the lots by fund, with the fund's totals and yields. */
	private void lotsByFund(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = session(req, resp);
		if (s == null) {
			return;
		}
		JSONArray funds = new JSONArray();
		synchronized (book) {
			List<String> codes = new ArrayList<>();
			for (Accounts.Holding h : dqbLots(s.customerNo)) {
				if (!codes.contains(h.fundCode)) {
					codes.add(h.fundCode);
				}
			}
			for (String code : codes) {
				double total = 0, profit = 0;
				JSONArray shares = new JSONArray();
				for (Accounts.Holding h : dqbLots(s.customerNo)) {
					if (h.fundCode.equals(code)) {
						total += store.value(h);
						profit += store.profit(h);
						shares.put(lot(h));
					}
				}
				Map<String, String> p = product(code);
				Accounts.Price price = store.price(code);
				funds.put(new JSONObject().put("FundName", name(code)).put("FundCode", code)
						.put("TotalVol", Accounts.money(total)).put("UnitAccrual", String.format(Locale.ROOT, "%.4f", price.unitAccrual))
						.put("Navdate", store.navDate().format(YMD)).put("Annual7D", pct(price.annual7D))
						.put("MinSh", p.get("minSh")).put("MinHold", p.get("minHold"))
						.put("FundTypeName", p.get("round") + "天定期宝").put("TotalProfit", Accounts.money(profit))
						.put("Shares", shares));
			}
		}
		resp.json(TradeReply.okB(new JSONObject().put("FixBagSharesGroupByFunds", funds)));
	}

	/** do.aspx type=dqbunava: what cannot be taken out now, lot by lot, and why. */
	private void unavailable(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionA(store, req, resp);
		if (s == null) {
			return;
		}
		double sum = 0;
		JSONArray list = new JSONArray();
		synchronized (book) {
			for (Accounts.Holding h : dqbLots(s.customerNo)) {
				if (color(h).equals("red")) {
					continue;
				}
				double v = store.value(h);
				sum += v;
				Order d = depositOf(h);
				String why = d != null && !confirmed(d) ? name(h.fundCode) + "存款确认中，" + nextWorkday(d.workDay).format(MD) + "确认"
						: name(h.fundCode) + "未到期，" + store.window(h)[0].format(MD) + " 15:00起可取出";
				list.put(new JSONObject().put("unavailableVol", Accounts.money(v)).put("description", why));
			}
		}
		resp.json(TradeReply.okA("").put("result", new JSONObject().put("unAvBalance", round(sum)).put("dqbFundList", list)));
	}

	// ---- taking out ----

	/** The lots of the fund on the card that are in their window. */
	private List<Accounts.Holding> open(String customerNo, String accountNo, String code) {
		List<Accounts.Holding> out = new ArrayList<>();
		for (Accounts.Holding h : dqbLots(customerNo)) {
			if (h.fundCode.equals(code) && h.accountNo.equals(accountNo) && color(h).equals("red")) {
				out.add(h);
			}
		}
		return out;
	}

	private double openVol(String customerNo, String accountNo, String code) {
		double v = 0;
		for (Accounts.Holding h : open(customerNo, accountNo, code)) {
			v += h.availableShares;
		}
		return v;
	}

	/** do.aspx type=dqbwitbanks fcode: the fund's minimums and, per card, what can be taken out now. */
	private void sellBanks(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionA(store, req, resp);
		if (s == null) {
			return;
		}
		String code = req.param("fcode");
		Map<String, String> p = code == null ? null : product(code);
		if (p == null) {
			resp.json(TradeReply.failA("该基金不是定期宝产品"));
			return;
		}
		JSONArray banks = new JSONArray();
		synchronized (book) {
			for (Accounts.BankCard c : store.validCards(s.customerNo)) {
				double v = openVol(s.customerNo, c.accountNo, code);
				if (v > 0) {
					banks.put(new JSONObject().put("accountNo", c.accountNo).put("bankBranchCode", c.branchCode)
							.put("bankCode", c.bankCode).put("bankCardNo", c.bankCardNo).put("dqbAvaVol", Accounts.money(v))
							.put("bankState", "1"));
				}
			}
		}
		resp.json(TradeReply.okA("").put("result", new JSONObject().put("fundCode", code).put("fundName", name(code))
				.put("minSh", p.get("minSh")).put("minHold", p.get("minHold")).put("banks", banks)));
	}

	/** The cash product's fund on the card (the one held, else the first), {code, name}. */
	private String[] hqbFund(String customerNo) {
		for (Accounts.Holding h : store.holdings(customerNo, Accounts.HQB)) {
			return new String[] { h.fundCode, name(h.fundCode) };
		}
		return new String[] { "900101", name("900101") };
	}

	/**
	 * dqbwithdraw FundAmount, FundCode, Larger, PayType (card/cash), Pwd, Uid, PayBank,
	 * RechargeCashBagFund: takes the amount out of the fund's open lots on the card, to the card or to
	 * the cash product.
	 */
	private void withdraw(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = session(req, resp);
		if (s == null) {
			return;
		}
		Accounts.Account a = store.account(s.customerNo);
		String code = TradeReply.param(req, "FundCode");
		Map<String, String> p = code == null ? null : product(code);
		Accounts.BankCard c = store.card(s.customerNo, TradeReply.param(req, "PayBank"));
		double amount = number(req, "FundAmount");
		synchronized (book) {
			double open = p == null || c == null ? 0 : openVol(s.customerNo, c.accountNo, code);
			String error = null;
			if (!store.checkPassword(a, TradeReply.param(req, "Pwd"))) {
				error = "交易密码错误，请重新输入";
			} else if (p == null || c == null) {
				error = "没有可取款的定期宝份额";
			} else if (amount <= 0) {
				error = "取款金额必须大于0元";
			} else if (amount > open + 1e-9) {
				error = "超出可取金额" + Accounts.money(open) + "元";
			} else if (amount < Double.parseDouble(p.get("minSh")) && Math.abs(amount - open) > 1e-9) {
				error = "取款金额不能低于" + p.get("minSh") + "元";
			} else if (open - amount > 1e-9 && open - amount < Double.parseDouble(p.get("minHold"))) {
				error = "剩余金额不能低于" + p.get("minHold") + "元";
			}
			if (error != null) {
				resp.json(TradeReply.failB(error));
				return;
			}
			Order o = order(s.customerNo, WITHDRAW, code, c.accountNo, amount);
			o.payWay = "cash".equals(TradeReply.param(req, "PayType")) ? "cash" : "card";
			o.large = "1".equals(TradeReply.param(req, "Larger"));
			double left = amount;
			for (Accounts.Holding h : open(s.customerNo, c.accountNo, code)) {
				double take = Math.min(left, h.availableShares);
				double cost = h.shares <= 0 ? 0 : h.cost * take / h.shares;
				o.taken.add(new double[] { h.periodDays, h.firstBuyDate.toEpochDay(), take, cost, h.id });
				store.removeShares(h, take);
				left -= take;
				if (left <= 1e-9) {
					break;
				}
			}
			if (o.payWay.equals("cash")) {
				String f = TradeReply.param(req, "RechargeCashBagFund");
				o.hqbFund = f == null || f.isEmpty() ? hqbFund(s.customerNo)[0] : f;
				store.addShares(s.customerNo, c.accountNo, o.hqbFund, Accounts.HQB, amount / price(o.hqbFund), amount);
			} else {
				// The card is credited as soon as the withdrawal is placed, although the reply's
				// ArriveTime names a later day (two work days after the order's work day for a
				// card). A revoke before 15:00 takes the same amount back off the balance.
				c.balance += amount;
			}
			resp.json(TradeReply.okB(new JSONObject().put("FundName", name(code)).put("Amount", Accounts.money(amount))
					.put("AppTime", o.appTime.format(YMD_HMS)).put("ApplyWorkDay", o.workDay.format(YMD))
					.put("ArriveTime", arrive(o).format(YMD))));
		}
	}

	/** When a withdrawal's money arrives: the next work day to the cash product, two to a card. */
	private static LocalDate arrive(Order o) {
		return "cash".equals(o.payWay) ? nextWorkday(o.workDay) : nextWorkday(nextWorkday(o.workDay));
	}

	// ---- appointments ----

	/** The fund's lots on the card that open on expireDate (orange), not yet appointed. */
	private double appointable(String customerNo, String accountNo, String code, String expireDate) {
		double v = 0;
		for (Accounts.Holding h : dqbLots(customerNo)) {
			if (h.fundCode.equals(code) && h.accountNo.equals(accountNo) && color(h).equals("orange")
					&& store.window(h)[0].format(YMD).equals(expireDate)) {
				v += h.availableShares;
			}
		}
		for (Appointment ap : book.appointments) {
			if (!ap.cancelled && ap.customerNo.equals(customerNo) && ap.fundCode.equals(code)
					&& ap.accountNo.equals(accountNo) && ap.expireDate.equals(expireDate)) {
				v -= ap.vol;
			}
		}
		return Math.max(0, v);
	}

	/** dqb/GetBankAccountsForAppointment FundCode, ExpireDate: per card, how much can be appointed. */
	private void appointBanks(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = session(req, resp);
		if (s == null) {
			return;
		}
		String code = TradeReply.param(req, "FundCode"), expire = TradeReply.param(req, "ExpireDate");
		JSONArray banks = new JSONArray();
		synchronized (book) {
			for (Accounts.BankCard c : store.validCards(s.customerNo)) {
				double v = appointable(s.customerNo, c.accountNo, code, expire);
				if (v > 0) {
					banks.put(new JSONObject().put("AccountNo", c.accountNo).put("ShortBankNo", c.shortNo())
							.put("BankCode", c.bankCode).put("MaxVol", Accounts.money(v)));
				}
			}
		}
		resp.json(TradeReply.okB(new JSONObject().put("BankAccounts", banks)));
	}

	/**
	 * dqb/GetAppointmentPreview and MakeAppointment: Vol, BankAccountNo, ExpireDate, FundCode (and
	 * Password, RedemptionFlag): checks the appointment, and makes it.
	 */
	private void appoint(LocalServer.Request req, LocalServer.Response resp, boolean make) throws Exception {
		Accounts.Session s = session(req, resp);
		if (s == null) {
			return;
		}
		String code = TradeReply.param(req, "FundCode"), expire = TradeReply.param(req, "ExpireDate");
		String account = TradeReply.param(req, "BankAccountNo");
		Map<String, String> p = code == null ? null : product(code);
		double vol = number(req, "Vol");
		synchronized (book) {
			double max = p == null || account == null ? 0 : appointable(s.customerNo, account, code, expire);
			String error = null;
			if (make && !store.checkPassword(store.account(s.customerNo), TradeReply.param(req, "Password"))) {
				error = "交易密码错误，请重新输入";
			} else if (max <= 0) {
				error = "该笔定期宝没有可预约取款的份额";
			} else if (vol <= 0 || vol > max + 1e-9) {
				error = "预约取款金额须大于0且不超过" + Accounts.money(max) + "元";
			} else if (vol < Double.parseDouble(p.get("minSh")) && Math.abs(vol - max) > 1e-9) {
				error = "预约取款金额不能低于" + p.get("minSh") + "元";
			}
			if (error != null) {
				resp.json(TradeReply.failB(error));
				return;
			}
			if (!make) {
				resp.json(TradeReply.okB("检查成功通过"));
				return;
			}
			Appointment ap = new Appointment();
			ap.serialNo = "YY" + store.nowTime().format(DateTimeFormatter.ofPattern("yyyyMMdd"))
					+ String.format(Locale.ROOT, "%06d", book.next++);
			ap.customerNo = s.customerNo;
			ap.fundCode = code;
			ap.accountNo = account;
			ap.expireDate = expire;
			LocalDate start = LocalDate.parse(expire);
			ap.expireField = start.format(MD) + " 15:00~" + start.plusDays(Accounts.OPEN_DAYS).format(MD) + " 15:00";
			ap.redeemFlag = "0".equals(TradeReply.param(req, "RedemptionFlag")) ? "取消" : "顺延";
			ap.vol = vol;
			ap.appTime = store.nowTime();
			book.appointments.add(ap);
			resp.json(TradeReply.okB("预约赎回成功通过"));
		}
	}

	private JSONObject appointment(Appointment ap) throws Exception {
		Accounts.BankCard c = store.card(ap.customerNo, ap.accountNo);
		LocalDate start = LocalDate.parse(ap.expireDate);
		return new JSONObject().put("FundName", name(ap.fundCode)).put("FundCode", ap.fundCode)
				.put("ApplySheetserialNo", ap.serialNo).put("TransactionDate", start.format(YMD))
				.put("DrawAccountDate", nextWorkday(nextWorkday(start)).format(YMD)).put("ApplyAmount", Accounts.money(ap.vol))
				.put("BankName", c.bankName).put("BankCardNo", c.shortNo()).put("ApplyTime", ap.appTime.format(YMD_HMS))
				.put("ExpireField", ap.expireField).put("BankCode", c.bankCode).put("RedeemFlag", ap.redeemFlag);
	}

	/** dqb/GetAppointmentList: the appointments in force, newest first. */
	private void appointments(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = session(req, resp);
		if (s == null) {
			return;
		}
		JSONArray plans = new JSONArray();
		synchronized (book) {
			for (int i = book.appointments.size() - 1; i >= 0; i--) {
				Appointment ap = book.appointments.get(i);
				if (!ap.cancelled && ap.customerNo.equals(s.customerNo)) {
					plans.put(appointment(ap));
				}
			}
		}
		resp.json(TradeReply.okB(new JSONObject().put("TotalCount", plans.length()).put("AppointmentPlans", plans)));
	}

	/** dqb/CancelAppointment AppSheetSerialNo, Password. */
	private void cancelAppointment(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = session(req, resp);
		if (s == null) {
			return;
		}
		if (!store.checkPassword(store.account(s.customerNo), TradeReply.param(req, "Password"))) {
			resp.json(TradeReply.failB("交易密码错误，请重新输入"));
			return;
		}
		String sno = TradeReply.param(req, "AppSheetSerialNo");
		synchronized (book) {
			for (Appointment ap : book.appointments) {
				if (!ap.cancelled && ap.customerNo.equals(s.customerNo) && ap.serialNo.equals(sno)) {
					ap.cancelled = true;
					resp.json(TradeReply.okB("取消预约成功"));
					return;
				}
			}
		}
		resp.json(TradeReply.failB("该预约不存在或已取消"));
	}

	// ---- queries and revocation ----

	private String state(Order o) {
		if (o.revoked) {
			return "已撤单(已撤销)";
		}
		return confirmed(o) ? "成功(已确认)" : "受理中(待确认)";
	}

	/**
	 * do.aspx type=dqbquery qtype (1 deposits, 2 withdrawals, 3 appointments), page, psize: newest
	 * first, with the count of all.
	 */
	private void query(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionA(store, req, resp);
		if (s == null) {
			return;
		}
		String qtype = req.param("qtype", "1");
		int page = Math.max(1, parseInt(req.param("page"), 1)), size = Math.max(1, parseInt(req.param("psize"), 20));
		List<JSONObject> rows = new ArrayList<>();
		synchronized (book) {
			if (qtype.equals("3")) {
				for (int i = book.appointments.size() - 1; i >= 0; i--) {
					Appointment ap = book.appointments.get(i);
					if (!ap.customerNo.equals(s.customerNo)) {
						continue;
					}
					Accounts.BankCard c = store.card(ap.customerNo, ap.accountNo);
					rows.add(new JSONObject().put("appTime", ap.appTime.format(YMD_HMS)).put("workDay", ap.expireDate)
							.put("amount", Accounts.money(ap.vol)).put("businType", APPOINT)
							.put("raleBank", c.bankName + "|" + c.shortNo()).put("FixedBagState", ap.cancelled ? "已取消(已撤销)" : "已预约(待发起)")
							.put("FundName", name(ap.fundCode)).put("FundCode", ap.fundCode)
							.put("PreCfmDate", nextWorkday(nextWorkday(LocalDate.parse(ap.expireDate))).format(YMD))
							.put("Remark", "到期" + ap.expireField + "发起取款").put("LargeRedemFlag", ap.redeemFlag));
				}
			} else {
				String type = qtype.equals("2") ? WITHDRAW : DEPOSIT;
				for (int i = book.orders.size() - 1; i >= 0; i--) {
					Order o = book.orders.get(i);
					if (!o.customerNo.equals(s.customerNo) || !o.businType.equals(type)) {
						continue;
					}
					Accounts.BankCard c = store.card(o.customerNo, o.accountNo);
					rows.add(new JSONObject().put("appTime", o.appTime.format(YMD_HMS)).put("workDay", o.workDay.format(YMD))
							.put("amount", Accounts.money(o.amount)).put("businType", o.businType).put("raleBank", payText(o, c))
							.put("FixedBagState", state(o)).put("FundName", name(o.fundCode)).put("FundCode", o.fundCode)
							.put("PreCfmDate", (o.businType.equals(DEPOSIT) ? nextWorkday(o.workDay) : arrive(o)).format(YMD))
							.put("Remark", o.revoked ? "已撤单" : "").put("LargeRedemFlag", o.large ? "顺延" : "取消"));
				}
			}
		}
		JSONArray datas = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
			datas.put(rows.get(i));
		}
		resp.json(TradeReply.okA("").put("result", new JSONObject().put("totle", rows.size()).put("datas", datas)));
	}

	private static int parseInt(String s, int dflt) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	/** dqb/dqbrevokelist Uid: the deposits and withdrawals that can still be revoked. */
	private void revokeList(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = session(req, resp);
		if (s == null) {
			return;
		}
		JSONArray list = new JSONArray();
		synchronized (book) {
			for (int i = book.orders.size() - 1; i >= 0; i--) {
				Order o = book.orders.get(i);
				if (!o.customerNo.equals(s.customerNo) || o.revoked || confirmed(o)) {
					continue;
				}
				Accounts.BankCard c = store.card(o.customerNo, o.accountNo);
				boolean dep = o.businType.equals(DEPOSIT);
				list.put(new JSONObject().put("SerialNo", o.serialNo).put("AppAmount", Accounts.money(o.amount))
						.put("AppVol", Accounts.money(o.amount)).put("FundName", name(o.fundCode)).put("FundCode", o.fundCode)
						.put("AppTime", o.appTime.format(YMD_HMS)).put("Workday", o.workDay.format(YMD))
						.put("BusinType", o.businType).put("BankName", c.bankName).put("BankCardNo", c.shortNo())
						.put("AppState", "受理中").put("AppStateType", "1").put("BusinTypeNum", dep ? "022" : "024")
						.put("ReletiveBank", payText(o, c)).put("LargeRedemptionFlag", o.large ? "顺延" : "取消")
						.put("expectedInAccountTime", arrive(o).format(YMD))
						.put("PredictedDay", (dep ? nextWorkday(o.workDay) : arrive(o)).format(YMD)));
			}
		}
		resp.json(TradeReply.okB(new JSONObject().put("RevokeList", list)));
	}

	/**
	 * bi.aspx bi=dqbrevoke sno, pwd (MD5), p2 = MD5(uid|sno|pwd): revokes a deposit (its lot goes,
	 * the money goes back) or a withdrawal (its shares come back, the money is taken back).
	 */
	private void revoke(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionA(store, req, resp);
		if (s == null) {
			return;
		}
		String sno = req.param("sno"), pwd = req.param("pwd");
		if (!Accounts.md5(s.customerNo + "|" + sno + "|" + pwd).equalsIgnoreCase(req.param("p2", ""))) {
			resp.json(TradeReply.failA("请求签名错误"));
			return;
		}
		if (!store.checkPassword(store.account(s.customerNo), pwd)) {
			resp.json(TradeReply.failA("撤单失败").put("result", new JSONObject().put("errorMessage", "交易密码错误，请重新输入")));
			return;
		}
		synchronized (book) {
			Order o = null;
			for (Order x : book.orders) {
				if (x.customerNo.equals(s.customerNo) && x.serialNo.equals(sno)) {
					o = x;
				}
			}
			if (o == null || o.revoked || confirmed(o)) {
				resp.json(TradeReply.failA(o == null ? "该交易不存在" : "该交易已不能撤单"));
				return;
			}
			Accounts.BankCard c = store.card(o.customerNo, o.accountNo);
			if (o.businType.equals(DEPOSIT)) {
				Accounts.Holding lot = store.holdingById(o.lotId);
				if (lot != null) {
					store.dropHolding(lot);
				}
				if ("800".equals(o.payWay)) {
					String f = hqbFund(o.customerNo)[0];
					store.addShares(o.customerNo, o.accountNo, f, Accounts.HQB, o.amount / price(f), o.amount);
				} else {
					c.balance += o.amount;
				}
			} else {
				if ("cash".equals(o.payWay)) {
					Accounts.Holding h = store.holding(o.customerNo, o.accountNo, o.hqbFund, Accounts.HQB);
					if (h != null) {
						store.removeShares(h, Math.min(h.availableShares, o.amount / price(o.hqbFund)));
					}
				} else {
					c.balance -= o.amount;
				}
				for (double[] t : o.taken) {
					Accounts.Holding lot = store.holdingById((long) t[4]);
					if (lot != null) {
						synchronized (store) {
							lot.shares += t[2];
							lot.availableShares += t[2];
							lot.cost += t[3];
						}
						continue;
					}
					store.addLot(o.customerNo, o.accountNo, o.fundCode, Accounts.DQB, (int) t[0], t[2], t[3],
							LocalDate.ofEpochDay((long) t[1]));
				}
			}
			o.revoked = true;
			resp.json(TradeReply.okA("撤单成功").put("result", new JSONObject().put("serialNo", o.serialNo)
					.put("appTime", store.nowTime().format(YMD_HMS)).put("businType", o.businType)
					.put("businState", "撤单成功").put("workday", o.workDay.format(YMD))
					.put("appVol", Accounts.money(o.amount)).put("fundCode", o.fundCode).put("targetFundCode", "")
					.put("chargeType", "前端收费").put("fundName", name(o.fundCode)).put("targetFuncName", "")
					.put("bankCardNo", c.shortNo())));
		}
	}
}
