package stubs.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.DayOfWeek;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The trade servers: login (apply.aspx, do.aspx type=log), the fund list for trading (type=funds),
 * the risk preload (type=my_v20), and the logged-in user's assets, greeting, tips, cToken and
 * password check under /User/home/. The accounts live in {@link Accounts}; the reply shapes and
 * session checks are in {@link TradeReply}. Unknown types and paths are left to other handlers.
 */
class Trade implements LocalServer.Handler {
	private static final DateTimeFormatter MD = DateTimeFormatter.ofPattern("MM-dd");
	private static final DateTimeFormatter YMD_HMS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final Data data;
	private final Accounts store;

	Trade(Data data) {
		this.data = data;
		this.store = Accounts.of(data);
	}

	@Override
	public boolean http(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		String file = req.file();
		if (req.path.contains("/interface/")) {
			if (file.equals("apply.aspx")) {
				apply(req, resp);
				return true;
			}
			if (file.equals("do.aspx")) {
				switch (req.param("type", "")) {
				case "log":
					login(req, resp);
					return true;
				case "funds":
					funds(req, resp);
					return true;
				case "my_v20":
					my(req, resp);
					return true;
				default:
					return false;
				}
			}
			return false;
		}
		if (req.path.endsWith("/Business/hqb/HqbBalanceDetail")) {
			hqbBalanceDetail(req, resp);
			return true;
		}
		if (req.path.startsWith("/User/home/")) {
			switch (file) {
			case "MyAssetMain":
				assetMain(req, resp);
				return true;
			case "MyAssetFixedBag":
				fixedBag(req, resp);
				return true;
			case "MyAssetMyFundInfoList":
				fundInfoList(req, resp);
				return true;
			case "GetFriendlyWords":
				friendlyWords(resp);
				return true;
			case "GetFriendlyTips":
				friendlyTips(req, resp);
				return true;
			case "GetCToken":
				cToken(req, resp);
				return true;
			case "VerifyPassword":
				verifyPassword(req, resp);
				return true;
			default:
				return false;
			}
		}
		return false;
	}

	/** apply.aspx key=deviceId: a login key and the server time (the app signs its login with both). */
	private void apply(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		String device = req.param("key");
		if (device == null || device.isEmpty()) {
			resp.json(TradeReply.failA("缺少设备标识"));
			return;
		}
		String[] keyTime = store.apply(device);
		resp.json(TradeReply.okA("").put("key", keyTime[0]).put("time", keyTime[1]));
	}

	/** do.aspx type=log: una, pwd (MD5), p0 (device), p1 (signature with the apply key). */
	private void login(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		String una = req.param("una");
		Accounts.Account before = store.findByLogin(una);
		String lastLogin = before == null ? null : lastLogins.get(before.customerNo);
		Accounts.Login r = store.login(una, req.param("pwd"), req.param("p0", ""), req.param("p1"));
		if (r.session == null) {
			resp.json(TradeReply.failA(r.error));
			return;
		}
		Accounts.Account a = store.account(r.session.customerNo);
		lastLogins.put(a.customerNo, store.nowTime().format(YMD_HMS));
		JSONObject user = new JSONObject().put("customerNo", a.customerNo).put("customerName", a.customerName)
				.put("certificateNo", a.certificateNo).put("mobilePhone", a.mobilePhone).put("risk", a.risk)
				.put("riskName", a.riskName);
		resp.json(TradeReply.okA("登录成功").put("key", r.session.key)
				.put("tips", lastLogin == null ? "欢迎您首次使用手机交易" : "您上次登录时间为" + lastLogin)
				.put("cToken", r.session.cToken).put("uToken", r.session.uToken).put("userInfo", user)
				.put("TradeApiBaseAddress", data.server.baseAddress())
				.put("TradeApiBaseAddressBackup", data.server.baseAddress()));
	}

	private final Map<String, String> lastLogins = new java.util.concurrent.ConcurrentHashMap<>();

	/**
	 * do.aspx type=funds: the funds that can be traded, as arrays in FundInfo's order, with a
	 * version computed from the table; a client that has this version gets no rows.
	 */
	private void funds(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		if (TradeReply.needSessionA(store, req, resp) == null) {
			return;
		}
		List<Map<String, String>> rows = data.table("funds");
		String version = "v" + Integer.toHexString(rows.toString().hashCode());
		JSONArray datas = new JSONArray();
		if (!version.equals(req.param("version"))) {
			for (Map<String, String> f : rows) {
				datas.put(new JSONArray().put(f.get("code")).put(f.get("name")).put(f.get("pinyin"))
						.put(f.get("company")).put(f.get("companyCode")).put(f.get("fundType"))
						.put(f.get("riskLevel")).put(f.get("risk")).put(f.get("chargeType"))
						.put(f.get("chargeMethod")).put("1".equals(f.get("canRengou")))
						.put("1".equals(f.get("canShengou"))).put(number(f.get("minRengou")))
						.put(number(f.get("minShengou"))).put(number(f.get("minShuhui")))
						.put(number(f.get("minChicang"))).put(f.get("disableSgReason")));
			}
		}
		resp.json(new JSONObject().put("succeed", true).put("scode", "200").put("desc", "")
				.put("funds", new JSONObject().put("Version", version).put("Datas", datas)));
	}

	private static Object number(String s) {
		double d = Double.parseDouble(s);
		return d == Math.rint(d) ? (Object) Integer.valueOf((int) d) : (Object) Double.valueOf(d);
	}

	/** do.aspx type=my_v20: the user's info (risk level) and asset totals. */
	private void my(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionA(store, req, resp);
		if (s == null) {
			return;
		}
		Accounts.Account a = store.account(s.customerNo);
		JSONObject user = new JSONObject().put("customerNo", a.customerNo).put("customerName", a.customerName)
				.put("certificateType", a.certificateType).put("certificateNo", a.certificateNo)
				.put("mobileTel", a.mobilePhone).put("risk", a.risk).put("riskName", a.riskName)
				.put("openTime", a.openTime);
		JSONObject totals = summary(a.customerNo);
		JSONObject my = new JSONObject();
		for (java.util.Iterator<String> it = totals.keys(); it.hasNext();) {
			String k = it.next();
			my.put(Character.toLowerCase(k.charAt(0)) + k.substring(1), totals.get(k));
		}
		resp.json(TradeReply.okA("我的资产获取成功").put("userInfo", user).put("myAsserts", my));
	}

	/** /User/home/MyAssetMain: the totals of each kind of holding and the number of valid cards. */
	private void assetMain(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionB(store, req, resp);
		if (s != null) {
			resp.json(TradeReply.okB(summary(s.customerNo)));
		}
	}

	private JSONObject summary(String customerNo) throws Exception {
		double hqb = 0, hqbIncome = 0, hqbProfit = 0, dqb = 0, dqbProfit = 0, fund = 0, fundProfit = 0, qs = 0,
				qsProfit = 0;
		for (Accounts.Holding h : store.holdings(customerNo)) {
			double v = store.value(h), p = store.profit(h);
			switch (h.kind) {
			case Accounts.HQB:
				hqb += v;
				hqbIncome += store.yesterdayIncome(h);
				hqbProfit += p;
				break;
			case Accounts.DQB:
				dqb += v;
				dqbProfit += p;
				break;
			case Accounts.QSLC:
				qs += v;
				qsProfit += p;
				break;
			default:
				fund += v;
				fundProfit += p;
			}
		}
		return new JSONObject().put("TotalValue", round(hqb + dqb + fund + qs))
				.put("TotalBenifit", round(hqbProfit + dqbProfit + fundProfit + qsProfit)).put("HqbValue", round(hqb))
				.put("HqbBenifit", round(hqbIncome)).put("DqbValue", round(dqb)).put("FixedBagfdProfit", round(dqbProfit))
				.put("FundValue", round(fund)).put("TotalFdProfit", round(fundProfit)).put("QslcValue", round(qs))
				.put("TotalFinancialFdProfit", round(qsProfit))
				.put("BankCount", store.validCards(customerNo).size());
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** /User/home/MyAssetFixedBag: the fixed-term (DQB) holdings. */
	private void fixedBag(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionB(store, req, resp);
		if (s == null) {
			return;
		}
		JSONArray list = new JSONArray();
		for (Accounts.Holding h : store.holdings(s.customerNo, Accounts.DQB)) {
			Accounts.Price p = store.price(h.fundCode);
			boolean open = "red".equals(store.windowClass(h));
			list.put(new JSONObject().put("FundCode", h.fundCode).put("FundName", name(h.fundCode))
					.put("AvailableVol", Accounts.money(open ? h.availableShares : 0))
					.put("TotalVol", Accounts.money(h.shares)).put("SumProfit", Accounts.money(store.profit(h)))
					.put("Annual7D", String.format(java.util.Locale.ROOT, "%.4f", p == null ? 0 : p.annual7D))
					.put("NavDate", store.navDate().format(MD)).put("FdProfit", Accounts.money(store.profit(h))));
		}
		resp.json(TradeReply.okB(new JSONObject().put("MyAssetFixedBagItemDetailList", list)));
	}

	/**
	 * /User/home/MyAssetMyFundInfoList: fund products (FundInfo, one item a fund and card, with the
	 * fund's totals over all cards), broker products (QslcInfo) and period products with their
	 * take-out window (LcFundInfo).
	 */
	private void fundInfoList(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionB(store, req, resp);
		if (s == null) {
			return;
		}
		JSONArray funds = products(s.customerNo, Accounts.FUND), qs = products(s.customerNo, Accounts.QSLC);
		JSONArray lc = new JSONArray();
		double lcValue = 0, lcProfit = 0;
		for (Accounts.Holding h : store.holdings(s.customerNo, Accounts.LC)) {
			LocalDate[] w = store.window(h);
			Accounts.Price p = store.price(h.fundCode);
			lcValue += store.value(h);
			lcProfit += store.profit(h);
			lc.put(new JSONObject().put("FundCode", h.fundCode).put("FundName", name(h.fundCode))
					.put("Nav", p == null ? 1 : p.nav).put("Date", store.navDate().format(MD))
					.put("TotalShare", Accounts.money(h.shares)).put("AvailableShare", Accounts.money(h.availableShares))
					.put("UnallocatedRevenue", "0.00")
					.put("FirstBuyDate", h.firstBuyDate.atStartOfDay().format(YMD_HMS))
					.put("Periods", (w[0].toEpochDay() - h.firstBuyDate.toEpochDay()) / h.periodDays)
					.put("ExpirationDate", w[0].format(MD) + " 15:00~" + w[1].format(MD) + " 15:00")
					.put("ClassName", store.windowClass(h)));
		}
		resp.json(TradeReply.okB(new JSONObject().put("FundInfo", funds).put("FundCount", funds.length())
				.put("QslcInfo", qs).put("LcFundInfo", lc).put("DqlcValue", round(lcValue))
				.put("DqlcBenifit", round(lcProfit))));
	}

	/** /Business/hqb/HqbBalanceDetail: the cash product's balance on each card. */
	private void hqbBalanceDetail(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionB(store, req, resp);
		if (s == null) {
			return;
		}
		JSONArray list = new JSONArray();
		for (Accounts.Holding h : store.holdings(s.customerNo, Accounts.HQB)) {
			Accounts.BankCard c = store.card(s.customerNo, h.accountNo);
			list.put(new JSONObject().put("FundCode", h.fundCode).put("FundName", name(h.fundCode))
					.put("BankName", c.bankName).put("BankCardNo", c.shortNo())
					.put("Balance", Accounts.money(store.value(h))));
		}
		resp.json(TradeReply.okB(new JSONObject().put("HqbBalanceDetailList", list)));
	}

	private JSONArray products(String customerNo, String kind) throws Exception {
		List<Accounts.Holding> hs = store.holdings(customerNo, kind);
		JSONArray out = new JSONArray();
		for (Accounts.Holding h : hs) {
			double total = 0, totalProfit = 0;
			for (Accounts.Holding o : hs) {
				if (o.fundCode.equals(h.fundCode)) {
					total += store.value(o);
					totalProfit += store.profit(o);
				}
			}
			Map<String, String> f = store.fund(h.fundCode);
			Accounts.Price p = store.price(h.fundCode);
			Accounts.BankCard c = store.card(customerNo, h.accountNo);
			boolean sellable = p == null || p.redeemable;
			out.put(new JSONObject().put("ShareId", h.id).put("FundCode", h.fundCode).put("FundName", f.get("name"))
					.put("BankCardNo", c.shortNo()).put("BankName", c.bankName).put("BankCode", c.bankCode)
					.put("FundCompany", f.get("company")).put("FundCompanyNo", f.get("companyCode"))
					.put("FundType", f.get("fundTypeCode")).put("FundTypeName", f.get("fundType"))
					.put("Nav", p == null ? 1 : p.nav).put("Date", store.navDate().format(MD))
					.put("HoldingShare", Accounts.money(h.shares)).put("AvailableShare", Accounts.money(h.availableShares))
					.put("RefMarketVal", Accounts.money(store.value(h)))
					.put("FloatProfitLoss", Accounts.money(store.profit(h))).put("UnAllocatedRevenue", "0.00")
					.put("Method", sellable && h.availableShares > 0)
					.put("MethodReason", sellable ? JSONObject.NULL : p.redeemReason)
					.put("TotalRefTotalMarketValByFund", round(total))
					.put("TotalFloatProfitAndLossByFund", round(totalProfit)).put("FdProfit", round(totalProfit)));
		}
		return out;
	}

	private String name(String code) {
		Map<String, String> f = store.fund(code);
		return f == null ? code : f.get("name");
	}

	/** /User/home/GetFriendlyWords: the greetings by time of day from friendly_words.tsv ("**" is the name). */
	private void friendlyWords(LocalServer.Response resp) throws Exception {
		List<Map<String, String>> rows = data.table("friendly_words");
		JSONArray list = new JSONArray();
		for (Map<String, String> r : rows) {
			list.put(new JSONObject().put("Content", r.get("Content")).put("TimePeriod", r.get("TimePeriod")));
		}
		int version = (rows.toString().hashCode() & 0x7fffffff) % 10000 + 1;
		resp.json(TradeReply.okB(new JSONObject().put("FWordList", list)
				.put("Version", new JSONObject().put("VersionNum", version))));
	}

	/**
	 * /User/home/GetFriendlyTips: for a logged-in user a period product whose take-out window opens
	 * within 7 days; otherwise (or with no login) when trades now placed are confirmed.
	 */
	private void friendlyTips(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		String token = TradeReply.param(req, "uToken");
		Accounts.Session s = token == null ? null : store.session(token);
		if (s != null) {
			for (Accounts.Holding h : store.holdings(s.customerNo, Accounts.LC, Accounts.DQB)) {
				String c = store.windowClass(h);
				LocalDate[] w = store.window(h);
				if (c.equals("orange")) {
					resp.json(TradeReply.okB("您持有的" + name(h.fundCode) + "将于" + w[0].format(MD) + "到期，可于"
							+ w[1].format(MD) + " 15:00前取出"));
					return;
				}
				if (c.equals("red")) {
					resp.json(TradeReply.okB("您持有的" + name(h.fundCode) + "已到期，可于" + w[1].format(MD)
							+ " 15:00前取出"));
					return;
				}
			}
		}
		LocalDateTime now = store.nowTime();
		boolean tradingDay = now.getDayOfWeek() != DayOfWeek.SATURDAY && now.getDayOfWeek() != DayOfWeek.SUNDAY;
		resp.json(TradeReply.okB(tradingDay && now.getHour() < 15 ? "今日15:00前提交的申购、赎回按今日净值确认"
				: "现在提交的申购、赎回将按下一交易日的净值确认"));
	}

	/** /User/home/GetCToken mobileKey: a new cToken for the device. */
	private void cToken(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		String key = TradeReply.param(req, "mobileKey");
		if (key == null || key.isEmpty()) {
			resp.json(TradeReply.failB("缺少设备标识"));
			return;
		}
		resp.json(TradeReply.okB(store.newCToken(key)));
	}

	/** /User/home/VerifyPassword Pwd (MD5), Uid: Data true when it is the account's trade password. */
	private void verifyPassword(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Account a = store.account(TradeReply.param(req, "Uid"));
		if (a == null) {
			resp.json(TradeReply.failB("交易账户不存在，请重新登录").put("DebugError", "交易账户不存在，请重新登录"));
			return;
		}
		boolean ok = store.checkPassword(a, TradeReply.param(req, "Pwd"));
		resp.json(TradeReply.okB(ok).put("FirstError", ok ? JSONObject.NULL : "交易密码错误，请重新输入"));
	}
}
