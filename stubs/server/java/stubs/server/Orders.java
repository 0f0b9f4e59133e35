package stubs.server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The trade orders: buying (the cards and cash balances to pay from, the fee table, the order),
 * selling (the holdings by card, the work day, the cash-product top-up, the preview, the order),
 * cancelling (the cancellable orders, their detail, the cancel) and the trade query (requests,
 * confirmations, dividends, paged, and the detail of one request or confirmation). The accounts,
 * holdings and orders live in {@link Accounts}; replies and session checks as in {@link TradeReply}.
 */
class Orders implements LocalServer.Handler {
	private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter YMD_HMS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** The largest amount one purchase may have. */
	static final double MAX_AMOUNT = 9999999.99;
	static final int PAGE_SIZE = 20;

	private final Data data;
	private final Accounts store;

	Orders(Data data) {
		this.data = data;
		this.store = Accounts.of(data);
	}

	@Override
	public boolean http(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		String file = req.file();
		if (req.path.contains("/interface/") && file.equals("do.aspx")) {
			switch (req.param("type", "")) {
			case "my":
				my(req, resp);
				return true;
			case "bankswithhqb":
				banks(req, resp);
				return true;
			case "getworkdaybyfcode":
				workDayByFund(req, resp);
				return true;
			case "cdlist":
				cancellable(req, resp);
				return true;
			case "cddetail":
				cancelDetail(req, resp);
				return true;
			case "query":
				query(req, resp);
				return true;
			case "querydetail":
				queryDetail(req, resp);
				return true;
			default:
				return false;
			}
		}
		if (req.path.contains("/interface/") && file.equals("bi.aspx")) {
			switch (req.param("bi", "")) {
			case "sgv2":
				purchase(req, resp);
				return true;
			case "shpv":
				sale(req, resp, false);
				return true;
			case "shnew":
				sale(req, resp, true);
				return true;
			case "cdnew":
				cancel(req, resp);
				return true;
			default:
				return false;
			}
		}
		if (req.path.startsWith("/User/home/") && file.equals("MyAssetUserInfo")) {
			userInfo(req, resp);
			return true;
		}
		if (req.path.startsWith("/Business/")) {
			switch (file) {
			case "bankwithhqb":
				hqbBanks(req, resp);
				return true;
			case "Rate":
				rate(req, resp);
				return true;
			case "SubscribeFund":
				subscribe(req, resp);
				return true;
			case "GetMinRedemption2Hqb":
				minToHqb(req, resp);
				return true;
			case "HqbRechargeFundList":
				rechargeFunds(req, resp);
				return true;
			default:
				return false;
			}
		}
		return false;
	}

	// ---- buying ----

	/** /User/home/MyAssetUserInfo: the risk level the buyer has. */
	private void userInfo(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionB(store, req, resp);
		if (s == null) {
			return;
		}
		Accounts.Account a = store.account(s.customerNo);
		resp.json(TradeReply.okB(TradeReply.obj("RiskName", a.riskName, "Risk", a.risk)));
	}

	/** The cash-product balance held on the card (money funds: one share is one yuan). */
	private double cashOn(String customerNo, String accountNo) {
		double cash = 0;
		for (Accounts.Holding h : store.holdings(customerNo, Accounts.HQB)) {
			cash += h.accountNo.equals(accountNo) ? h.availableShares : 0;
		}
		return cash;
	}

	/**
	 * /Business/hqb/bankwithhqb: the cards and the cash-product balance held on each (what it can
	 * pay), for the fund and the fixed-term purchases. The refusal carries its text as desc too (the
	 * fund purchase reads that, the fixed-term one FirstError).
	 */
	private void hqbBanks(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionB(store, req, resp);
		if (s == null) {
			JSONObject refusal = new JSONObject(new String(resp.body, StandardCharsets.UTF_8));
			resp.json(refusal.put("desc", refusal.get("FirstError")));
			return;
		}
		JSONArray banks = new JSONArray();
		for (Accounts.BankCard c : store.validCards(s.customerNo)) {
			banks.put(TradeReply.obj("AccountNo", c.accountNo, "BankCode", c.bankCode, "BankName", c.bankName,
					"BankCardNo", c.bankCardNo, "BankState", "1", "BankAvaVol",
					Accounts.money(cashOn(s.customerNo, c.accountNo)), "HasBranch", String.valueOf(!c.branchCode.isEmpty())));
		}
		resp.json(TradeReply.okB(TradeReply.obj("HqbPayText", "活期宝支付，资金实时到账", "HqbPayDiscountText", "费率1折",
				"BankCacdPayDiscountText", "费率4折", "HqbBanks", banks)));
	}

	/** do.aspx type=bankswithhqb: the valid cards to pay from with the cash product, and what it holds on each. */
	private void banks(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionA(store, req, resp);
		if (s == null) {
			return;
		}
		JSONArray banks = new JSONArray();
		for (Accounts.BankCard c : store.validCards(s.customerNo)) {
			banks.put(TradeReply.obj("accountNo", c.accountNo, "bankCode", c.bankCode, "bankName", c.bankName,
					"bankCardNo", c.bankCardNo, "bankState", "1", "bankAvaVol",
					Accounts.money(cashOn(s.customerNo, c.accountNo)), "hasBranch", String.valueOf(!c.branchCode.isEmpty())));
		}
		resp.json(TradeReply.okA("").put("banks", banks));
	}

	/**
	 * The fee brackets of a fund: {lower, upper, rate} (a rate above 1 is a fixed fee in yuan);
	 * none for money and period funds.
	 */
	private static double[][] brackets(Map<String, String> f) {
		String type = f.get("fundType");
		if (type.equals("货币型") || type.equals("理财型")) {
			return new double[0][];
		}
		boolean bond = Integer.parseInt(f.get("riskLevel")) <= 3;
		return new double[][] { { 0, 999999.99, bond ? 0.008 : 0.015 }, { 1000000, 4999999.99, bond ? 0.006 : 0.012 },
				{ 5000000, MAX_AMOUNT, 1000 } };
	}

	/** The discount on the fee rate: paying from the cash product 1/10, from a card 4/10. */
	private static double discount(String payway) {
		return payway.equals("800") ? 0.1 : 0.4;
	}

	/** The purchase fee, as the app estimates it. */
	static double fee(Map<String, String> f, double amount, String payway) {
		for (double[] b : brackets(f)) {
			if (amount >= b[0] && amount <= b[1]) {
				double fee = b[2] > 1 ? b[2] : amount - amount / (1 + b[2] * discount(payway));
				return Math.round(fee * 100) / 100.0;
			}
		}
		return 0;
	}

	/** /Business/home/Rate Fcode, Ttype (sg, rg): the least amount and the fee brackets. */
	private void rate(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		if (TradeReply.needSessionB(store, req, resp) == null) {
			return;
		}
		Map<String, String> f = store.fund(TradeReply.param(req, "Fcode"));
		if (f == null) {
			resp.json(TradeReply.failB("基金不存在").put("desc", "基金不存在"));
			return;
		}
		JSONArray list = new JSONArray();
		for (double[] b : brackets(f)) {
			list.put(TradeReply.obj("LowerLimit", b[0], "UpperLimit", b[1], "Rate", b[2], "Discount", discount("bankcard"),
					"DiscountCash", discount("800"), "DiscountTips", b[2] > 1 ? "" : "银行卡支付费率4折",
					"DiscountCashTips", b[2] > 1 ? "" : "活期宝支付费率1折"));
		}
		String min = "rg".equals(TradeReply.param(req, "Ttype")) ? f.get("minRengou") : f.get("minShengou");
		resp.json(TradeReply.okB(TradeReply.obj("MinBusinLimit", Double.parseDouble(min), "DiscountRateList", list)));
	}

	/**
	 * The checks in front of a purchase; null when it may go on, else the reason. pwdMd5 is the
	 * trade password as sent.
	 */
	private String purchaseRefusal(Accounts.Session s, Map<String, String> f, String accountNo, double amount,
			boolean subscribe, String pwdMd5) {
		if (!store.checkPassword(store.account(s.customerNo), pwdMd5)) {
			return "交易密码错误";
		}
		if (f == null) {
			return "基金不存在";
		}
		if (!"1".equals(f.get(subscribe ? "canRengou" : "canShengou"))) {
			return f.get("disableSgReason").isEmpty() ? "该基金暂不可购买" : f.get("disableSgReason");
		}
		double min = Double.parseDouble(f.get(subscribe ? "minRengou" : "minShengou"));
		if (amount < min) {
			return "购买金额不能低于" + Accounts.money(min) + "元";
		}
		if (amount > MAX_AMOUNT) {
			return "购买金额不能高于" + Accounts.money(MAX_AMOUNT) + "元";
		}
		Accounts.BankCard c = store.card(s.customerNo, accountNo);
		if (c == null || !c.valid) {
			return "银行卡不可用";
		}
		return null;
	}

	/** bi.aspx bi=sgv2: a purchase (pbank: card's trade account, fcode, famount, fchargetype, pwd, payway 800|bankcard). */
	private void purchase(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionA(store, req, resp);
		if (s == null) {
			return;
		}
		String uid = req.param("uid"), pbank = req.param("pbank", ""), fcode = req.param("fcode", ""),
				famount = req.param("famount", ""), charge = req.param("fchargetype", ""), pwd = req.param("pwd", "");
		if (!Accounts.md5(uid + "|" + pbank + "|" + fcode + "|" + famount + "|" + charge + "|" + pwd)
				.equalsIgnoreCase(req.param("p2", ""))) {
			resp.json(TradeReply.failA("请求校验失败"));
			return;
		}
		Map<String, String> f = store.fund(fcode);
		double amount;
		try {
			amount = Double.parseDouble(famount);
		} catch (NumberFormatException e) {
			resp.json(TradeReply.failA("购买金额有误"));
			return;
		}
		String payway = req.param("payway", "bankcard");
		String refusal = purchaseRefusal(s, f, pbank, amount, false, pwd);
		Accounts.Order o = refusal != null ? null
				: store.buy(s.customerNo, pbank, fcode, "申购", payway, amount, fee(f, amount, payway));
		if (o == null) {
			String why = refusal != null ? refusal : payway.equals("800") ? "活期宝可用余额不足" : "银行卡余额不足";
			resp.json(TradeReply.failA("交易失败").put("result", TradeReply.obj("errorMessage", why)));
			return;
		}
		resp.json(TradeReply.okA("您的买入申请已受理").put("time", o.appTime.format(YMD_HMS)).put("result",
				TradeReply.obj("fundCode", o.fundCode, "fundName", f.get("name"), "amount", Accounts.money(o.amount),
						"applyWorkDay", o.workDay.format(YMD), "confirmTime", o.confirmDate.format(YMD), "payState",
						"1", "remark", "份额将于" + o.confirmDate.format(YMD) + "确认，确认后可在交易查询中查看", "chargeState",
						"扣款成功")));
	}

	/** /Business/home/SubscribeFund: a subscription of a fund in its offer period (envelope B). */
	private void subscribe(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionB(store, req, resp);
		if (s == null) {
			return;
		}
		String fcode = TradeReply.param(req, "FundCode"), account = TradeReply.param(req, "BankAccountNo");
		String payway = TradeReply.param(req, "PayWay");
		Map<String, String> f = store.fund(fcode);
		double amount = Double.parseDouble(TradeReply.param(req, "Amount"));
		String refusal = purchaseRefusal(s, f, account, amount, true, TradeReply.param(req, "Password"));
		Accounts.Order o = refusal != null ? null
				: store.buy(s.customerNo, account, fcode, "认购", payway, amount, fee(f, amount, payway));
		if (o == null) {
			resp.json(TradeReply.failB(refusal != null ? refusal : "余额不足"));
			return;
		}
		resp.json(TradeReply.okB(TradeReply.obj("FundCode", fcode, "FundName", f.get("name"), "Amount",
				Accounts.money(amount), "ApplyWorkDay", o.workDay.format(YMD), "ExceptConfirmTime",
				o.confirmDate.format(YMD), "PayState", "1", "ApplyTime", o.appTime.format(YMD_HMS), "Remark", "",
				"ChargeState", "扣款成功")).put("Message", "您的认购申请已受理"));
	}

	// ---- selling ----

	/** do.aspx type=my: the fund holdings by card, as the sell screens read them. */
	private void my(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionA(store, req, resp);
		if (s == null) {
			return;
		}
		store.orders(s.customerNo); // confirms what is due
		JSONArray banks = new JSONArray();
		for (Accounts.BankCard c : store.cards(s.customerNo)) {
			JSONArray funds = new JSONArray();
			for (Accounts.Holding h : store.holdings(s.customerNo, Accounts.FUND)) {
				if (!h.accountNo.equals(c.accountNo)) {
					continue;
				}
				Map<String, String> f = store.fund(h.fundCode);
				Accounts.Price p = store.price(h.fundCode);
				boolean sellable = (p == null || p.redeemable) && h.availableShares > 0;
				funds.put(TradeReply.obj("shareID", String.valueOf(h.id), "fundCode", h.fundCode, "fundName",
						f.get("name"), "fundCompany", f.get("company"), "fundCompanyNo", f.get("companyCode"), "fundType",
						f.get("fundTypeCode"), "fundTypeName", f.get("fundType"), "nav",
						String.format(Locale.ROOT, "%.4f", p == null ? 1 : p.nav), "date",
						store.navDate().format(YMD), "holdingShare", Accounts.money(h.shares), "availableShare",
						Accounts.money(h.availableShares), "refMarketVal", Accounts.money(store.value(h)),
						"floatProfitLoss", Accounts.money(store.profit(h)), "unallocatedRevenue", "0.00", "method",
						String.valueOf(sellable), "methodReason",
						sellable ? "" : p != null && !p.redeemable ? p.redeemReason : "份额确认中"));
			}
			if (funds.length() > 0) {
				banks.put(TradeReply.obj("bankName", c.bankName, "bankCode", c.bankCode, "bankCardNo", c.shortNo(),
						"fundList", funds));
			}
		}
		resp.json(TradeReply.okA("我的资产获取成功").put("myAsserts", TradeReply.obj("bankInfo", banks)));
	}

	/** do.aspx type=getworkdaybyfcode: whether the money of a sale may go to the cash product, and how many days it saves. */
	private void workDayByFund(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		if (TradeReply.needSessionA(store, req, resp) == null) {
			return;
		}
		Map<String, String> f = store.fund(req.param("fcode", ""));
		if (f == null) {
			resp.json(TradeReply.failA("基金不存在"));
			return;
		}
		boolean money = f.get("fundType").equals("货币型");
		int days = Integer.parseInt(f.get("riskLevel")) <= 3 ? 1 : 2;
		resp.json(TradeReply.okA("").put("result", TradeReply.obj("isCanSaleToCashBag", !money, "redemptionDay", days)));
	}

	/** The cash-product funds (money funds of funds.tsv). */
	private List<Map<String, String>> cashFunds() {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> f : data.table("funds")) {
			if (f.get("fundType").equals("货币型")) {
				out.add(f);
			}
		}
		return out;
	}

	/**
	 * /Business/hqb/GetMinRedemption2Hqb CustomerNo, FundCode[, HqbRechargeFundCode]: the least
	 * shares to sell into the cash product and the fund it goes to. The app sends no token here.
	 */
	private void minToHqb(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		if (store.account(TradeReply.param(req, "CustomerNo")) == null) {
			resp.json(TradeReply.failB("交易账户不存在").put("ErrorMessage", "交易账户不存在"));
			return;
		}
		Map<String, String> f = store.fund(TradeReply.param(req, "FundCode"));
		String code = TradeReply.param(req, "HqbRechargeFundCode");
		Map<String, String> cash = code == null ? store.fund("900101") : store.fund(code);
		if (f == null || cash == null || !cash.get("fundType").equals("货币型")) {
			resp.json(TradeReply.failB("基金不存在").put("ErrorMessage", "基金不存在"));
			return;
		}
		Accounts.Price p = store.price(f.get("code"));
		double min = Math.max(Double.parseDouble(f.get("minShuhui")), Math.ceil(100 / (p == null ? 1 : p.nav)));
		resp.json(TradeReply.okB(TradeReply.obj("MinVol", Accounts.money(min), "CashBagFundCode", cash.get("code"),
				"CashBagFundName", cash.get("name"), "OtherMessage", "卖出资金将充值到活期宝", "CashBagFundCanIn", true,
				"MarkText", "资金到账后自动充值" + cash.get("name"))));
	}

	/** /Business/hqb/HqbRechargeFundList: the cash-product funds a sale may top up. */
	private void rechargeFunds(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		if (TradeReply.needSessionB(store, req, resp) == null) {
			return;
		}
		JSONArray list = new JSONArray();
		for (Map<String, String> f : cashFunds()) {
			Accounts.Price p = store.price(f.get("code"));
			list.put(TradeReply.obj("Code", f.get("code"), "FundCode", f.get("code"), "FundName", f.get("name"),
					"Selected", f.get("code").equals("900101"), "FundNav", 1, "NavDate", store.navDate().format(YMD),
					"UnitAccrual", p.unitAccrual, "Annual7D", p.annual7D, "FundState", 0, "FundStateName", "正常",
					"CanIn", true, "CanOut", true, "MaxBusinLimit", MAX_AMOUNT, "MinBusinLimit",
					Double.parseDouble(f.get("minShengou"))));
		}
		resp.json(TradeReply.okB(TradeReply.obj("HqbRechargeFundList", list)));
	}

	/**
	 * bi.aspx bi=shpv (preview) and bi=shnew (order, with password): shareid, vol, paytype
	 * cash|card, redemptionflag, rechargeCashBagFundCode. The rules: shares available, at least
	 * the fund's least sale unless all are sold, no remainder below the least holding.
	 */
	private void sale(LocalServer.Request req, LocalServer.Response resp, boolean order) throws Exception {
		Accounts.Session s = TradeReply.needSessionA(store, req, resp);
		if (s == null) {
			return;
		}
		String uid = req.param("uid"), shareid = req.param("shareid", ""), vol = req.param("vol", ""),
				paytype = req.param("paytype", ""), flag = req.param("redemptionflag", ""),
				pwd = req.param("password", "");
		String signed = uid + "|" + shareid + "|" + vol + "|" + paytype + "|" + flag + (order ? "|" + pwd : "");
		if (!Accounts.md5(signed).equalsIgnoreCase(req.param("p2", ""))) {
			resp.json(TradeReply.failA("请求校验失败"));
			return;
		}
		if (order && !store.checkPassword(store.account(s.customerNo), pwd)) {
			resp.json(TradeReply.failA("交易密码错误"));
			return;
		}
		Accounts.Holding h = store.holdingById(s.customerNo, shareid);
		double shares;
		try {
			shares = Double.parseDouble(vol);
		} catch (NumberFormatException e) {
			shares = -1;
		}
		String refusal = null;
		Map<String, String> f = h == null ? null : store.fund(h.fundCode);
		Accounts.Price p = h == null ? null : store.price(h.fundCode);
		if (h == null || !Accounts.FUND.equals(h.kind)) {
			refusal = "持仓不存在";
		} else if (p != null && !p.redeemable) {
			refusal = p.redeemReason;
		} else if (shares <= 0) {
			refusal = "卖出份额必须大于0份";
		} else if (shares > h.availableShares + 1e-9) {
			refusal = "超出可用份额";
		} else if (shares < Double.parseDouble(f.get("minShuhui")) && Math.abs(shares - h.availableShares) > 1e-9) {
			refusal = "卖出份额不能低于" + f.get("minShuhui") + "份";
		} else if (h.shares - shares > 1e-9 && h.shares - shares < Double.parseDouble(f.get("minChicang"))) {
			refusal = "剩余份额不能低于" + f.get("minChicang") + "份";
		} else if (!paytype.equals("cash") && !paytype.equals("card")) {
			refusal = "请选择卖出资金去向";
		}
		String recharge = req.param("rechargeCashBagFundCode");
		Map<String, String> cash = recharge == null ? null : store.fund(recharge);
		if (refusal == null && paytype.equals("cash") && (cash == null || !cash.get("fundType").equals("货币型"))) {
			refusal = "请选择活期宝充值基金";
		}
		if (refusal != null) {
			resp.json(order ? TradeReply.failA("赎回失败").put("result", TradeReply.obj("ErrorMessage", refusal))
					: TradeReply.failA(refusal));
			return;
		}
		if (!order) {
			resp.json(TradeReply.okA("").put("result", TradeReply.obj("FundName", f.get("name"), "Vol", vol)));
			return;
		}
		double feeRate = f.get("fundType").equals("货币型") ? 0 : 0.005;
		Accounts.Order o = store.sell(h, shares, paytype, recharge, flag, feeRate);
		LocalDate arrival = Accounts.workDayAfter(o.workDay, paytype.equals("cash") ? 1 : 2);
		resp.json(TradeReply.okA("赎回成功").put("result", TradeReply.obj("PredInfo", "预计" + arrival.format(YMD) + "到账",
				"ExceptConfirmTime", arrival.format(YMD), "FundName", f.get("name"), "ApplyAmount", Accounts.money(o.vol),
				"ApplyUpperAmount", Accounts.money(o.vol), "ApplyTime", o.appTime.format(YMD_HMS), "ApplyWorkDay",
				o.workDay.format(YMD), "RedeemForRecharge", paytype.equals("cash") ? "(到账后充值" + cash.get("name") + ")" : "",
				"ApplyWorkDay2", o.confirmDate.format(YMD))));
	}

	// ---- cancelling ----

	private String bankText(Accounts.Order o) {
		Accounts.BankCard c = store.card(o.customerNo, o.accountNo);
		return (o.payway.equals("800") || o.payway.equals("cash") ? "活期宝" : "") + c.bankName + "|" + c.shortNo();
	}

	private String businType(Accounts.Order o) {
		return o.kind.equals("申购") || o.kind.equals("认购") ? "买入申请" : o.kind.equals("赎回") ? "卖出申请" : o.kind;
	}

	private String appState(Accounts.Order o) {
		return Accounts.CANCELLED.equals(o.state) ? "已撤单"
				: Accounts.CONFIRMED.equals(o.state) ? "确认成功" : o.kind.equals("赎回") ? "已受理" : "已扣款";
	}

	/** do.aspx type=cdlist: the orders that can still be cancelled. */
	private void cancellable(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionA(store, req, resp);
		if (s == null) {
			return;
		}
		JSONArray list = new JSONArray();
		for (Accounts.Order o : store.orders(s.customerNo)) {
			if (store.cancellable(o)) {
				Accounts.BankCard c = store.card(o.customerNo, o.accountNo);
				list.put(TradeReply.obj("serialNo", o.serialNo, "fundCode", o.fundCode, "fundName", name(o.fundCode),
						"bankName", (o.payway.equals("800") ? "活期宝" : "") + c.bankName, "bankCardNo", c.shortNo(),
						"businType", businType(o), "appAmount", Accounts.money(o.kind.equals("赎回") ? 0 : o.amount),
						"appVol", Accounts.money(o.kind.equals("赎回") ? o.vol : 0), "appState", appState(o), "appTime",
						o.appTime.format(YMD_HMS), "appStateType", "0"));
			}
		}
		resp.json(TradeReply.okA("").put("result", list));
	}

	/** The fields of one request (the cancel detail and the query's request detail). */
	private JSONObject requestFields(Accounts.Order o) {
		Accounts.BankCard c = store.card(o.customerNo, o.accountNo);
		return TradeReply.obj("serialNo", o.serialNo, "businType", o.kind.equals("赎回") || o.kind.startsWith("认")
				|| o.kind.startsWith("申") ? businType(o) : o.kind, "fundCode", o.fundCode, "fundName",
				name(o.fundCode), "bankName", c.bankName, "bankCardNo", c.shortNo(), "dividendMethod", o.dividendMethod,
				"chargeType", "前端收费", "appAmount", Accounts.money(o.amount), "appVol", Accounts.money(o.vol),
				"objFundCode", o.objFundCode, "objFundName", o.objFundCode.isEmpty() ? "" : name(o.objFundCode),
				"objChargeType", o.objFundCode.isEmpty() ? "" : "前端收费", "appState", appState(o), "appTime",
				o.appTime.format(YMD_HMS), "appWordDay", o.workDay.format(YMD), "ReletiveBank", bankText(o),
				"largeRedemptionFlag", "1".equals(o.largeRedemption) ? "连续赎回" : o.kind.equals("赎回") ? "取消赎回" : "");
	}

	/** do.aspx type=cddetail sno: the order to cancel. */
	private void cancelDetail(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionA(store, req, resp);
		if (s == null) {
			return;
		}
		Accounts.Order o = store.order(s.customerNo, req.param("sno", ""));
		if (o == null || !store.cancellable(o)) {
			resp.json(TradeReply.failA(o == null ? "申请单不存在" : "该笔申请已不能撤单"));
			return;
		}
		resp.json(TradeReply.okA("").put("result", requestFields(o)));
	}

	/** bi.aspx bi=cdnew AppSheetSerialNo, Password: cancels a pending order. */
	private void cancel(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionA(store, req, resp);
		if (s == null) {
			return;
		}
		String sno = req.param("AppSheetSerialNo", ""), pwd = req.param("Password", "");
		if (!Accounts.md5(req.param("uid") + "|" + sno + "|" + pwd).equalsIgnoreCase(req.param("p2", ""))) {
			resp.json(TradeReply.failA("请求校验失败"));
			return;
		}
		if (!store.checkPassword(store.account(s.customerNo), pwd)) {
			resp.json(TradeReply.failA("交易密码错误"));
			return;
		}
		Accounts.Order o = store.order(s.customerNo, sno);
		if (o == null || !store.cancellable(o)) {
			resp.json(TradeReply.failA(o == null ? "申请单不存在" : "该笔申请已超过撤单时间，不能撤单"));
			return;
		}
		store.cancel(o);
		LocalDate now = store.today();
		resp.json(TradeReply.okA("撤单成功").put("result", TradeReply.obj("BusinType", "撤单", "AppWordDay",
				Accounts.workDayOf(store.nowTime()).format(YMD), "AppTime", store.nowTime().format(YMD_HMS), "FundCode",
				o.fundCode, "FundName", name(o.fundCode), "ReletiveBank", bankText(o), "DividendMethod", "", "ChargeType",
				"前端收费", "AppAmount", Accounts.money(o.amount), "AppVol", Accounts.money(o.vol), "ObjFundName", "",
				"AppState", now.isAfter(o.workDay) ? "已撤单" : "撤单成功")));
	}

	// ---- the trade query ----

	/** One confirmation: {order, kind shown (申购, 赎回, 转换转出, 转换转入, ...), serial number}. */
	private List<Object[]> confirmations(String customerNo) {
		List<Object[]> out = new ArrayList<>();
		for (Accounts.Order o : store.orders(customerNo)) {
			if (!Accounts.CONFIRMED.equals(o.state)) {
				continue;
			}
			if (o.kind.equals("转换")) {
				out.add(new Object[] { o, "转换转入", o.serialNo + "I" });
				out.add(new Object[] { o, "转换转出", o.serialNo + "O" });
			} else {
				out.add(new Object[] { o, o.kind.equals("认购") ? "申购" : o.kind, o.serialNo });
			}
		}
		return out;
	}

	/** do.aspx type=query qtype 0|1|2, page (from 1), psize: requests, confirmations, dividends. */
	private void query(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionA(store, req, resp);
		if (s == null) {
			return;
		}
		String qtype = req.param("qtype", "0"), ttype = req.param("ttype", ""), page = req.param("page", "1"),
				psize = req.param("psize", String.valueOf(PAGE_SIZE));
		if (!Accounts.md5(req.param("uid") + "|" + qtype + "|||" + ttype + "|" + page + "|" + psize)
				.equalsIgnoreCase(req.param("p2", ""))) {
			resp.json(TradeReply.failA("请求校验失败"));
			return;
		}
		List<JSONObject> rows = new ArrayList<>();
		if (qtype.equals("0")) {
			for (Accounts.Order o : store.orders(s.customerNo)) {
				JSONObject r = requestFields(o);
				Accounts.BankCard c = store.card(o.customerNo, o.accountNo);
				rows.add(TradeReply.obj("serialNo", o.serialNo, "fundCode", o.fundCode, "fundName", name(o.fundCode),
						"bankName", c.bankName, "bankCardNo", c.shortNo(), "businType", r.getString("businType"),
						"appAmount", Accounts.money(o.amount), "appVol", Accounts.money(o.vol), "appState", appState(o),
						"isProcessing", Accounts.PENDING.equals(o.state), "appTime", o.appTime.format(YMD_HMS),
						"transactionDate", o.workDay.format(YMD), "pageName", o.kind));
			}
		} else if (qtype.equals("1")) {
			for (Object[] c : confirmations(s.customerNo)) {
				rows.add(confirmFields((Accounts.Order) c[0], (String) c[1], (String) c[2]));
			}
		} else {
			for (Map<String, String> d : data.table("trade_dividends")) {
				if (d.get("customerNo").equals(s.customerNo)) {
					rows.add(TradeReply.obj("fundCode", d.get("fundCode"), "fundName", name(d.get("fundCode")),
							"dividendMethod", d.get("dividendMethod"), "nav", d.get("nav"), "dividendVol",
							d.get("dividendVol"), "dividendAmount", d.get("dividendAmount"), "confirmDate",
							d.get("confirmDate")));
				}
			}
			rows.sort((a, b) -> b.optString("confirmDate").compareTo(a.optString("confirmDate")));
		}
		int p = Math.max(1, Integer.parseInt(page)), size = Math.max(1, Integer.parseInt(psize));
		JSONArray datas = new JSONArray();
		for (int i = (p - 1) * size; i < Math.min(rows.size(), p * size); i++) {
			datas.put(rows.get(i));
		}
		resp.json(TradeReply.okA("").put("result",
				TradeReply.obj("totle", rows.size(), "page", p, "pageSize", size, "datas", datas)));
	}

	private JSONObject confirmFields(Accounts.Order o, String kind, String serialNo) throws Exception {
		boolean in = kind.equals("转换转入");
		String code = in ? o.objFundCode : o.fundCode;
		Accounts.Price target = store.price(code);
		double cfmVol = in ? Math.round(o.amount / (target == null ? 1 : target.nav) * 100) / 100.0 : o.vol;
		JSONObject r = requestFields(o);
		Accounts.BankCard c = store.card(o.customerNo, o.accountNo);
		return r.put("serialNo", serialNo).put("fundCode", code).put("fundName", name(code)).put("businTypeId", kind)
				.put("businType", kind.equals("申购") ? o.kind : kind).put("bankName", c.bankName)
				.put("bankCardNo", c.shortNo()).put("nav", String.format(Locale.ROOT, "%.4f", in && target != null
						? target.nav : o.nav))
				.put("cfmAmount", Accounts.money(o.kind.equals("申购") || o.kind.equals("认购") ? o.amount - o.fee
						: o.amount))
				.put("cfmVol", Accounts.money(cfmVol)).put("charge", Accounts.money(o.fee)).put("cfmState", "确认成功")
				.put("transactionCfmDate", o.confirmDate.format(YMD)).put("pageName", kind);
	}

	/** do.aspx type=querydetail qtype 0|1, sno: one request or one confirmation of the query. */
	private void queryDetail(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionA(store, req, resp);
		if (s == null) {
			return;
		}
		String qtype = req.param("qtype", "0"), sno = req.param("sno", "");
		if (!Accounts.md5(req.param("uid") + "|" + qtype + "|" + sno).equalsIgnoreCase(req.param("p2", ""))) {
			resp.json(TradeReply.failA("请求校验失败"));
			return;
		}
		if (qtype.equals("0")) {
			Accounts.Order o = store.order(s.customerNo, sno);
			resp.json(o == null ? TradeReply.failA("申请单不存在") : TradeReply.okA("").put("result", requestFields(o)));
			return;
		}
		for (Object[] c : confirmations(s.customerNo)) {
			if (c[2].equals(sno)) {
				resp.json(TradeReply.okA("").put("result",
						confirmFields((Accounts.Order) c[0], (String) c[1], (String) c[2])));
				return;
			}
		}
		resp.json(TradeReply.failA("确认单不存在"));
	}

	private String name(String code) {
		Map<String, String> f = store.fund(code);
		return f == null ? code : f.get("name");
	}
}
