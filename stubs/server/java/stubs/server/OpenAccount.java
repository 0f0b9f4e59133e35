/*
 * Serves the account-opening, card-binding, branch and password-reset requests of a local server
 * from the account store and data tables, with every request handled under one lock on this
 * object. Requests are routed by path and by the type, bi or file-name parameter, and a multi-step
 * opening or binding keeps its state in a Flow found by ContextID. That Flow's flags must be set
 * in order: the phone code checked, then name and password taken, then the bank code checked, and
 * only then is the account or card written and the Flow marked done. An SMS code is used up by one
 * correct entry, and it expires after its time limit or after its allowed wrong tries. A password
 * reset passes through two maps in turn: the code sent for the customer, and then the time its
 * check passed, which SetNewPwd requires.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Account opening, bank cards and trade passwords, on the account store ({@link Accounts}):
 * <ul>
 * <li>opening: SMS code to the phone (SendPhoneVerifyCodeForOpenAccount, do.aspx
 * verifyverifycodeforopenaccount, IsMobileExist), name and password (regbase), bank card and ID
 * number (regcheck, the bank's SMS code: VerifyBankSentCodeForOpenAccount), the result that opens
 * the account with its first card (regresult);</li>
 * <li>cards: the banks that can be bound (GetBankListForMobileAdd, trade_banks.tsv), binding one more
 * (CertificateCardForMobileAdd, VerifyBankSentCodeForAdd, GetResultForMobileAdd), the user's cards
 * (banksWithOpenTime), branches (trade_branches.tsv: getuserbranch, getcitys, getbranchs,
 * bi.aspx changebranch);</li>
 * <li>passwords: change (bi.aspx chgpwd, the new one DES-encrypted by the app's native LoginCrypt),
 * reset by ID number, name and SMS (VerifyCertTypes, SendVerifyCode, VerifySMSCode, SetNewPwd);</li>
 * <li>the rare-character list for names (/api/rareCharacter.version.js, /api/rarecharacter.xml from
 * rare_words.tsv);</li>
 * <li>the bank's own page, for a card on a channel that verifies there ({@link #PAGE_CHANNELS}): regcheck and
 * CertificateCardForMobileAdd hand its address out in Content; it asks for the bank's SMS code, its form
 * (/BankPage/verify.aspx) records the verification, and the result queries after the app's 确认 (regresult,
 * regbankresult, GetResultForMobileAdd) answer from it.</li>
 * </ul>
 * Every SMS code is printed ("[server] SMS to PHONE: CODE", standing in for the phone network).
 * A flow in progress is a {@link Flow} under its ContextID.
 */
class OpenAccount implements LocalServer.Handler {
	/** The key LoginCrypt.DESEncrypt is given by the app; DES uses its first 8 bytes. */
	static final String DES_KEY = "YOUR_DES_KEY";
	/** How long an SMS code, and a passed SMS check for a password reset, stay good. */
	static final long CODE_MS = 10 * 60 * 1000L;
	/** Wrong tries that use up a code. */
	static final int CODE_TRIES = 5;
	static final int RESEND_SECONDS = 60;
	/** The pay channels whose card is verified on the bank's own page: 302, CCB direct (PayChannelInfos). */
	static final Set<String> PAGE_CHANNELS = Set.of("302");

	/** An opening (kind "open") or a card binding (kind "add") in progress. */
	static class Flow {
		String id, kind, phone, customerNo, name, pwdMd5, certNo, bankCode, bankName, payChannel, cardNo, bankPhone;
		String branchCode = "", branchName = "", province = "", city = "";
		/** The code last sent, when, wrong tries at it. */
		String code;
		long codeSent;
		int tries;
		boolean phoneChecked, based, cardChecked, bankChecked, done;
	}

	private final Data data;
	private final Accounts store;
	private final Map<String, Flow> flows = new HashMap<>();
	/** customerNo to when its SMS check for a password reset passed. */
	private final Map<String, Long> resets = new HashMap<>();
	/** customerNo to the code sent for a password reset, and when. */
	private final Map<String, Flow> resetCodes = new HashMap<>();

	OpenAccount(Data data) {
		this.data = data;
		this.store = Accounts.of(data);
	}

	@Override
	public boolean http(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		String file = req.file();
		synchronized (this) {
			if (req.path.contains("/interface/")) {
				return old(file, req, resp);
			}
			if (req.path.startsWith("/User/home/") || req.path.startsWith("/Trade/home/")) {
				return fresh(file, req, resp);
			}
			if (req.path.equals("/api/rareCharacter.version.js")) {
				resp.json(TradeReply.obj("version", rareVersion()));
				return true;
			}
			if (req.path.equals("/api/rarecharacter.xml")) {
				resp.text("text/xml", rareXml());
				return true;
			}
			if (req.path.startsWith("/BankPage/")) {
				bankPage(file, req, resp);
				return true;
			}
		}
		return false;
	}

	private boolean old(String file, LocalServer.Request req, LocalServer.Response resp) throws Exception {
		if (file.equals("bi.aspx")) {
			switch (req.param("bi", "")) {
			case "changebranch":
				changeBranch(req, resp);
				return true;
			case "chgpwd":
				changePassword(req, resp);
				return true;
			default:
				return false;
			}
		}
		if (!file.equals("do.aspx")) {
			return false;
		}
		switch (req.param("type", "")) {
		case "verifyverifycodeforopenaccount":
			verifyPhoneCode(req, resp);
			return true;
		case "regbase":
			regBase(req, resp);
			return true;
		case "regcheck":
			regCheck(req, resp);
			return true;
		case "sendverifycodeforbindbankcard":
			resendBankCode(req, resp);
			return true;
		case "verifyverifycodeforbindbankcard":
			verifyBankCodeA(req, resp);
			return true;
		case "regresult":
			regResult(req, resp);
			return true;
		case "regbankresult":
			Flow bf = flows.get(req.param("ContextID", ""));
			resp.json(bf != null && bf.bankChecked ? TradeReply.okA("银行验证已通过")
					: TradeReply.failA("银行卡验证未通过，请在银行页面完成验证"));
			return true;
		case "banksWithOpenTime":
			cards(req, resp);
			return true;
		case "getuserbranch":
			userBranch(req, resp);
			return true;
		case "getcitys":
			cities(req, resp);
			return true;
		case "getbranchs":
			branches(req, resp);
			return true;
		default:
			return false;
		}
	}

	private boolean fresh(String file, LocalServer.Request req, LocalServer.Response resp) throws Exception {
		switch (file) {
		case "SendPhoneVerifyCodeForOpenAccount":
			sendPhoneCode(req, resp);
			return true;
		case "IsMobileExist":
			mobileExists(req, resp);
			return true;
		case "VerifyBankSentCodeForOpenAccount":
		case "VerifyBankSentCodeForAdd":
			verifyBankCodeB(req, resp);
			return true;
		case "GetBankListForMobileAdd":
			banks(resp);
			return true;
		case "CertificateCardForMobileAdd":
			certificateCard(req, resp);
			return true;
		case "GetResultForMobileAdd":
			addResult(req, resp);
			return true;
		case "GetPersonalCertTypes":
			resp.json(TradeReply.okB(TradeReply.obj("PersonalCertTypeList", new JSONArray()
					.put(TradeReply.obj("Key", "0", "Value", "身份证")).put(TradeReply.obj("Key", "1", "Value", "护照"))
					.put(TradeReply.obj("Key", "3", "Value", "港澳居民来往内地通行证")))));
			return true;
		case "VerifyCertTypes":
			verifyCert(req, resp);
			return true;
		case "SendVerifyCode":
			sendResetCode(req, resp);
			return true;
		case "VerifySMSCode":
			verifyResetCode(req, resp);
			return true;
		case "SetNewPwd":
			setNewPassword(req, resp);
			return true;
		default:
			return false;
		}
	}

	// ---- opening ----

	/** SendPhoneVerifyCodeForOpenAccount MobilePhone: a new opening with an SMS code to the phone. */
	private void sendPhoneCode(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		String phone = req.param("MobilePhone", "");
		if (!phone.matches("1\\d{10}")) {
			resp.json(TradeReply.failB("请输入正确的手机号码"));
			return;
		}
		Flow f = newFlow("open");
		f.phone = phone;
		send(f, phone);
		resp.json(TradeReply.okB(TradeReply.obj("ContextID", f.id, "TradeApiBaseAddress", data.server.baseAddress(),
				"TradeApiBaseAddressBackup", data.server.baseAddress())));
	}

	/** do.aspx verifyverifycodeforopenaccount ContextID, Code. */
	private void verifyPhoneCode(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Flow f = flow(req, "open");
		String error = f == null ? "开户信息已失效，请重新获取验证码" : check(f, req.param("Code"));
		if (error != null) {
			resp.json(TradeReply.failA(error).put("result", TradeReply.obj("errorMessage", error)));
			return;
		}
		f.phoneChecked = true;
		resp.json(TradeReply.okA("验证成功"));
	}

	/** IsMobileExist ContextID: Data true when the checked phone already has an account. */
	private void mobileExists(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Flow f = flow(req, "open");
		if (f == null || !f.phoneChecked) {
			resp.json(TradeReply.failB("开户信息已失效，请重新获取验证码"));
			return;
		}
		resp.json(TradeReply.okB(store.findByLogin(f.phone) != null));
	}

	/** do.aspx regbase ContextID, UserName, Password (MD5). */
	private void regBase(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Flow f = flow(req, "open");
		String name = req.param("UserName", "").trim(), pwd = req.param("Password", "");
		if (f == null || !f.phoneChecked || f.done) {
			resp.json(TradeReply.failA("开户信息已失效，请重新开户"));
		} else if (store.findByLogin(f.phone) != null) {
			resp.json(TradeReply.failA("该手机号已经开户，不得重复开户"));
		} else if (!name.matches("[\\p{IsHan}·]{2,20}")) {
			resp.json(TradeReply.failA("真实姓名必须是中文"));
		} else if (!pwd.matches("[0-9a-fA-F]{32}")) {
			resp.json(TradeReply.failA("交易密码格式不正确"));
		} else {
			f.name = name;
			f.pwdMd5 = pwd.toLowerCase(Locale.ROOT);
			f.based = true;
			resp.json(TradeReply.okA("提交成功"));
		}
	}

	/**
	 * do.aspx regcheck ContextID, BankCode, PayChannelNo, BankName, CertificateNo, BankCardNo,
	 * UserName, MobilePhone: checks the ID number and card and has the bank send its SMS code
	 * (again, when asked again).
	 */
	private void regCheck(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Flow f = flow(req, "open");
		if (f == null || !f.based || f.done) {
			resp.json(TradeReply.failA("开户信息已失效，请重新开户"));
			return;
		}
		String certNo = req.param("CertificateNo", "").toUpperCase(Locale.ROOT);
		String cardNo = req.param("BankCardNo", "");
		String error = !f.name.equals(req.param("UserName", "").trim()) ? "姓名与开户信息不一致"
				: !idNumberValid(certNo) ? "身份证号码不正确，请核对"
						: store.findByCertificate("0", certNo) != null ? "该身份证号已开户，请直接登录"
								: cardError(req.param("BankCode"), req.param("PayChannelNo"), cardNo);
		if (error != null) {
			resp.json(TradeReply.failA(error));
			return;
		}
		f.certNo = certNo;
		takeCard(f, req.param("BankCode"), req.param("PayChannelNo"), cardNo);
		f.bankPhone = f.phone;
		send(f, f.phone);
		resp.json(TradeReply.okA("验证码已发送").put("result",
				TradeReply.obj("TipMessage", "银行验证码已发送至" + mask(f.phone), "Content", pageOf(f))));
	}

	/** do.aspx sendverifycodeforbindbankcard ContextID: the bank's code again (the ABC channel). */
	private void resendBankCode(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Flow f = flows.get(req.param("ContextID", ""));
		if (f == null || f.bankPhone == null || f.done) {
			resp.json(TradeReply.failA("绑卡信息已失效，请重新提交"));
			return;
		}
		send(f, f.bankPhone);
		resp.json(TradeReply.okA("验证码已发送").put("result", TradeReply.obj("RemainSeconds",
				String.valueOf(RESEND_SECONDS), "RemainCount", CODE_TRIES, "MobilePhone", f.bankPhone)));
	}

	/** do.aspx verifyverifycodeforbindbankcard ContextID, Code (the ABC channel). */
	private void verifyBankCodeA(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Flow f = flows.get(req.param("ContextID", ""));
		String error = f == null || f.bankPhone == null || f.done ? "绑卡信息已失效，请重新提交"
				: check(f, req.param("Code"));
		if (error != null) {
			resp.json(TradeReply.failA(error).put("result", TradeReply.obj("errorMessage", error)));
			return;
		}
		f.bankChecked = true;
		resp.json(TradeReply.okA("验证成功"));
	}

	/** VerifyBankSentCodeForOpenAccount / VerifyBankSentCodeForAdd ContextID, Code. */
	private void verifyBankCodeB(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Flow f = flows.get(req.param("ContextID", ""));
		String error = f == null || f.bankPhone == null || f.done ? "绑卡信息已失效，请重新提交"
				: check(f, req.param("Code"));
		if (error != null) {
			resp.json(TradeReply.failB(error));
			return;
		}
		f.bankChecked = true;
		resp.json(TradeReply.okB(null));
	}

	/** do.aspx regresult ContextID: opens the account with its first card once the bank's code passed. */
	private void regResult(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Flow f = flow(req, "open");
		if (f == null || !f.bankChecked) {
			resp.json(TradeReply.failA(f == null ? "开户信息已失效，请重新开户" : "银行卡验证未通过，请重新验证")
					.put("result", TradeReply.obj("TipMessageTitle", "", "TipMessage", "")));
			return;
		}
		if (!f.done) {
			if (store.findByCertificate("0", f.certNo) != null || store.findByLogin(f.phone) != null) {
				resp.json(TradeReply.failA("该身份证号或手机号已开户，请直接登录")
						.put("result", TradeReply.obj("TipMessageTitle", "", "TipMessage", "")));
				return;
			}
			Accounts.Account a = store.addAccount(f.name, "0", f.certNo, f.phone, f.pwdMd5);
			store.addCard(a.customerNo, f.bankCode, f.bankName, f.cardNo, "", "", "", "", 0);
			f.customerNo = a.customerNo;
			f.done = true;
		}
		resp.json(TradeReply.okA("开户成功").put("result", TradeReply.obj("TipMessageTitle", "", "TipMessage",
				"您的基金交易账户已开通，可用身份证号或手机号" + mask(f.phone) + "登录")));
	}

	// ---- cards ----

	/** GetBankListForMobileAdd: the banks of trade_banks.tsv, each with its pay channels, and the names of those open now. */
	private void banks(LocalServer.Response resp) throws Exception {
		JSONArray list = new JSONArray();
		List<String> open = new ArrayList<>();
		for (Map<String, String> b : data.table("trade_banks")) {
			if ("true".equals(b.get("available"))) {
				open.add(b.get("bankName"));
			}
			String[] channels = b.get("payChannels").split(","), names = b.get("channelNames").split(",");
			JSONArray codes = new JSONArray(), infos = new JSONArray();
			for (int i = 0; i < channels.length; i++) {
				codes.put(channels[i]);
				infos.put(TradeReply.obj("PayChannel", channels[i], "PayChannelName", names[i], "PayLimit",
						b.get("payLimit"), "PayLimitMax", b.get("payLimitMax"), "IsAvailable", b.get("available"),
						"Platform", b.get("platform"), "Description", b.get("description"), "DownMessage",
						b.get("downMessage"), "Sponsor", ""));
			}
			list.put(TradeReply.obj("BankName", b.get("bankName"), "BankCode", b.get("bankCode"), "PayChannels", codes,
					"PayChannelInfos", infos, "Description", b.get("description"), "IsAvailable", b.get("available"),
					"DownMessage", b.get("downMessage"), "Platform", b.get("platform")));
		}
		resp.json(TradeReply.okB(TradeReply.obj("BankList", list, "BankListInformation", String.join("、", open))));
	}

	/**
	 * CertificateCardForMobileAdd (logged in) BankCardNo, BankCode, BankName, BranchBankNo, CustomerNo,
	 * MobilePhone, PayChannelNo: checks the card and has the bank send its SMS code to the phone the
	 * card was opened with. Asked again for the same card, it sends a new code for the same binding.
	 */
	private void certificateCard(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionB(store, req, resp);
		if (s == null) {
			return;
		}
		String cardNo = req.param("BankCardNo", ""), phone = req.param("MobilePhone", "");
		String bankCode = req.param("BankCode", ""), branchCode = req.param("BranchBankNo", "");
		Map<String, String> branch = branchCode.isEmpty() ? null : branch(bankCode, branchCode);
		String error = !s.customerNo.equals(req.param("CustomerNo")) ? "交易账户不一致，请重新登录"
				: cardError(bankCode, req.param("PayChannelNo"), cardNo);
		if (error == null && !phone.matches("1\\d{10}")) {
			error = "请输入正确的银行预留手机号";
		} else if (error == null && !branchCode.isEmpty() && branch == null) {
			error = "开户支行不正确，请重新选择";
		}
		if (error != null) {
			resp.json(TradeReply.failB(error));
			return;
		}
		Flow f = null;
		for (Flow o : flows.values()) {
			if (o.kind.equals("add") && !o.done && s.customerNo.equals(o.customerNo) && cardNo.equals(o.cardNo)) {
				f = o;
			}
		}
		if (f == null) {
			f = newFlow("add");
			f.customerNo = s.customerNo;
		}
		takeCard(f, bankCode, req.param("PayChannelNo"), cardNo);
		if (branch != null) {
			f.branchCode = branchCode;
			f.branchName = branch.get("branchName");
			f.province = branch.get("province");
			f.city = branch.get("city");
		}
		f.bankPhone = phone;
		f.bankChecked = false;
		send(f, phone);
		resp.json(TradeReply.okB(TradeReply.obj("ContextID", f.id, "Content", pageOf(f))));
	}

	/** GetResultForMobileAdd (logged in) ContextID: binds the card once the bank's code passed. */
	private void addResult(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionB(store, req, resp);
		if (s == null) {
			return;
		}
		Flow f = flow(req, "add");
		if (f == null || !s.customerNo.equals(f.customerNo)) {
			resp.json(TradeReply.failB("绑卡信息已失效，请重新提交"));
			return;
		}
		if (!f.bankChecked) {
			resp.json(TradeReply.failB("银行卡验证未通过，请重新验证"));
			return;
		}
		if (!f.done) {
			if (store.validCardByNo(f.cardNo) != null) {
				resp.json(TradeReply.failB("该银行卡已绑定，不能重复添加"));
				return;
			}
			store.addCard(f.customerNo, f.bankCode, f.bankName, f.cardNo, f.branchCode, f.branchName, f.province,
					f.city, 0);
			f.done = true;
		}
		resp.json(TradeReply.okB(TradeReply.obj("BankCardNo", f.cardNo, "BankName", f.bankName)));
	}

	/**
	 * do.aspx banksWithOpenTime (signed): the user's cards, valid or not (the card screens and the card
	 * payments); no balance: the bank's own is not the fund seller's to tell (the pay screens check one
	 * only for the cash product).
	 */
	private void cards(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionA(store, req, resp);
		if (s == null) {
			return;
		}
		JSONArray banks = new JSONArray();
		for (Accounts.BankCard c : store.cards(s.customerNo)) {
			banks.put(TradeReply.obj("AccountNo", c.accountNo, "BankCode", c.bankCode, "BankName", c.bankName,
					"BankCardNo", c.bankCardNo, "BankState", String.valueOf(c.valid), "BankAvaVol", "",
					"HasBranch", String.valueOf(!c.branchCode.isEmpty()), "OpenTime", c.openTime));
		}
		resp.json(TradeReply.okA("").put("banks", banks));
	}

	/** do.aspx getuserbranch (signed) bankcardno = the card's trade account number. */
	private void userBranch(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionA(store, req, resp);
		if (s == null) {
			return;
		}
		Accounts.BankCard c = store.card(s.customerNo, req.param("bankcardno", ""));
		if (c == null) {
			resp.json(TradeReply.failA("银行卡不存在"));
			return;
		}
		JSONObject result = c.branchCode.isEmpty() ? new JSONObject()
				: TradeReply.obj("bankCode", c.bankCode, "province", c.province, "city", c.city, "branchCode",
						c.branchCode, "branchName", c.branchName);
		resp.json(TradeReply.okA("").put("result", result));
	}

	/** do.aspx getcitys bankcode, province: the cities with branches of the bank, "c1,c2". */
	private void cities(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		String bank = req.param("bankcode", ""), province = req.param("province", "");
		Set<String> cities = new LinkedHashSet<>();
		for (Map<String, String> b : data.table("trade_branches")) {
			if (b.get("bankCode").equals(bank) && place(b.get("province")).equals(place(province))) {
				cities.add(b.get("city"));
			}
		}
		resp.json(cities.isEmpty() ? TradeReply.failA("该省份暂无此银行的网点，请重新选择")
				: TradeReply.okA("").put("result", String.join(",", cities)));
	}

	/** do.aspx getbranchs bankcode, city: the bank's branches there, "name|code,name|code". */
	private void branches(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		String bank = req.param("bankcode", ""), city = req.param("city", "");
		List<String> out = new ArrayList<>();
		for (Map<String, String> b : data.table("trade_branches")) {
			if (b.get("bankCode").equals(bank) && place(b.get("city")).equals(place(city))) {
				out.add(b.get("branchName") + "|" + b.get("branchCode"));
			}
		}
		resp.json(out.isEmpty() ? TradeReply.failA("该城市暂无此银行的网点，请重新选择")
				: TradeReply.okA("").put("result", String.join(",", out)));
	}

	/** bi.aspx changebranch (signed) bankaccountno, branchcode. */
	private void changeBranch(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionA(store, req, resp);
		if (s == null) {
			return;
		}
		Accounts.BankCard c = store.card(s.customerNo, req.param("bankaccountno", ""));
		Map<String, String> b = c == null ? null : branch(c.bankCode, req.param("branchcode", ""));
		if (c == null || b == null) {
			resp.json(TradeReply.failA(c == null ? "银行卡不存在" : "开户支行不正确，请重新选择"));
			return;
		}
		store.setBranch(c, b.get("branchCode"), b.get("branchName"), b.get("province"), b.get("city"));
		resp.json(TradeReply.okA("设置支行成功"));
	}

	/** The bank page's address for a flow on a page channel, else "" (the app then asks for the code itself). */
	private String pageOf(Flow f) {
		return PAGE_CHANNELS.contains(f.payChannel) ? data.server.baseAddress() + "/BankPage/card.aspx?ContextID=" + f.id : "";
	}

	/**
	 * The bank's page: card.aspx ContextID shows the card and a form for the code the bank sent; its
	 * submit, verify.aspx ContextID, Code, records the verification or shows the form again with the error.
	 */
	private void bankPage(String file, LocalServer.Request req, LocalServer.Response resp) {
		Flow f = flows.get(req.param("ContextID", ""));
		boolean live = f != null && f.bankPhone != null && !f.done && PAGE_CHANNELS.contains(f.payChannel);
		String note = !live ? "绑卡信息已失效，请返回客户端重新提交" : "银行验证码已发送至" + mask(f.bankPhone);
		if (live && !f.bankChecked && file.equals("verify.aspx")) {
			String error = check(f, req.param("Code"));
			f.bankChecked = error == null;
			note = f.bankChecked ? note : error;
		}
		StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>银行验证</title>"
				+ "</head><body><h1>" + (live ? f.bankName + " " : "") + "银行卡验证</h1>");
		if (live) {
			page.append("<p>").append(f.name != null ? f.name : store.account(f.customerNo).customerName).append(" 卡号 ").append(f.cardNo, 0, 4)
					.append(" **** ").append(f.cardNo.substring(f.cardNo.length() - 4)).append("</p>");
		}
		if (live && f.bankChecked) {
			note = "验证成功，请返回客户端点击“确认”完成";
		}
		page.append("<p>").append(note).append("</p>");
		if (live && !f.bankChecked) {
			page.append("<form method=\"get\" action=\"").append(data.server.baseAddress())
					.append("/BankPage/verify.aspx\"><input type=\"hidden\" name=\"ContextID\" value=\"").append(f.id)
					.append("\">验证码 <input name=\"Code\" maxlength=\"6\"> <input type=\"submit\" value=\"提交\"></form>");
		}
		resp.text("text/html", page.append("</body></html>").toString());
	}

	// ---- passwords ----

	/**
	 * bi.aspx chgpwd (signed) pwd = MD5 of the old password, isEncrypted=true, npwd = the new one,
	 * DES-encrypted (hex) under {@link #DES_KEY}. The session ends on success: log in again.
	 */
	private void changePassword(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Session s = TradeReply.needSessionA(store, req, resp);
		if (s == null) {
			return;
		}
		Accounts.Account a = store.account(s.customerNo);
		String plain = "true".equals(req.param("isEncrypted")) ? desDecrypt(req.param("npwd", ""))
				: req.param("npwd");
		String error = !store.checkPassword(a, req.param("pwd")) ? "当前交易密码错误"
				: plain == null ? "新密码无法识别，请重试" : passwordError(plain);
		if (error == null && store.checkPassword(a, Accounts.md5(plain))) {
			error = "新密码不能与当前密码相同";
		}
		if (error != null) {
			resp.json(TradeReply.failA(error));
			return;
		}
		store.setPassword(a, Accounts.md5(plain));
		store.logout(s);
		resp.json(TradeReply.okA("交易密码修改成功，请使用新密码重新登录"));
	}

	/** VerifyCertTypes CertificateType, CertificateNo, UserName: the account's bound phone. */
	private void verifyCert(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Account a = store.findByCertificate(req.param("CertificateType", ""),
				req.param("CertificateNo", "").trim());
		if (a == null || !a.customerName.equals(req.param("UserName", "").trim())) {
			resp.json(TradeReply.failB("证件号码与姓名不匹配，请核对"));
			return;
		}
		resp.json(TradeReply.okB(TradeReply.obj("IsMobileBound", !a.mobilePhone.isEmpty(), "MobilePhone",
				a.mobilePhone, "CustomerNo", a.customerNo)));
	}

	/** SendVerifyCode CustomerNo, MobilePhone (the bound one), ForSendAgain: a code for a reset. */
	private void sendResetCode(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		Accounts.Account a = store.account(req.param("CustomerNo", ""));
		if (a == null || !a.mobilePhone.equals(req.param("MobilePhone"))) {
			resp.json(TradeReply.failB("手机号码与预留手机号码不一致"));
			return;
		}
		Flow f = new Flow();
		send(f, a.mobilePhone);
		resetCodes.put(a.customerNo, f);
		resp.json(TradeReply.okB(TradeReply.obj("MobilePhone", a.mobilePhone, "RemainSeconds", RESEND_SECONDS,
				"MobilePhoneShow", mask(a.mobilePhone))));
	}

	/** VerifySMSCode CustomerNo, Code: the reset may go on for {@link #CODE_MS}. */
	private void verifyResetCode(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		String customer = req.param("CustomerNo", "");
		Flow f = resetCodes.get(customer);
		String error = f == null ? "请先获取验证码" : check(f, req.param("Code"));
		if (error != null) {
			resp.json(TradeReply.failB(error));
			return;
		}
		resetCodes.remove(customer);
		resets.put(customer, store.now());
		resp.json(TradeReply.okB(null));
	}

	/** SetNewPwd CustomerNo, NewPassword (MD5), after VerifySMSCode. Clears a lock. */
	private void setNewPassword(LocalServer.Request req, LocalServer.Response resp) throws Exception {
		String customer = req.param("CustomerNo", ""), pwd = req.param("NewPassword", "");
		Long passed = resets.get(customer);
		Accounts.Account a = store.account(customer);
		if (a == null || passed == null || store.now() - passed > CODE_MS) {
			resp.json(TradeReply.failB("验证已失效，请重新找回密码"));
			return;
		}
		if (!pwd.matches("[0-9a-fA-F]{32}")) {
			resp.json(TradeReply.failB("交易密码格式不正确"));
			return;
		}
		resets.remove(customer);
		store.setPassword(a, pwd);
		store.unlock(a);
		resp.json(TradeReply.okB(null));
	}

	// ---- rare characters ----

	private String rareVersion() {
		return "r" + Integer.toHexString(data.table("rare_words").toString().hashCode());
	}

	/** The list as PullParseService reads it: attributes by position (A; P then N). */
	private String rareXml() {
		Map<String, List<Map<String, String>>> byLetter = new java.util.TreeMap<>();
		for (Map<String, String> w : data.table("rare_words")) {
			byLetter.computeIfAbsent(w.get("letter"), k -> new ArrayList<>()).add(w);
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rare>\n<version>")
				.append(rareVersion()).append("</version>\n");
		for (Map.Entry<String, List<Map<String, String>>> e : byLetter.entrySet()) {
			sb.append("<words A=\"").append(e.getKey()).append("\">\n");
			for (Map<String, String> w : e.getValue()) {
				sb.append("<word P=\"").append(w.get("pinyin")).append("\" N=\"").append(w.get("word")).append("\"/>\n");
			}
			sb.append("</words>\n");
		}
		return sb.append("</rare>\n").toString();
	}

	// ---- helpers ----

	private Flow newFlow(String kind) {
		Flow f = new Flow();
		f.kind = kind;
		f.id = Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(System.nanoTime());
		flows.put(f.id, f);
		return f;
	}

	private Flow flow(LocalServer.Request req, String kind) {
		Flow f = flows.get(req.param("ContextID", ""));
		return f != null && f.kind.equals(kind) ? f : null;
	}

	private void send(Flow f, String phone) {
		f.code = Accounts.sendSms(phone);
		f.codeSent = store.now();
		f.tries = 0;
	}

	/** Null when code is the flow's live code (which it then uses up), else the message. */
	private String check(Flow f, String code) {
		if (f.code == null || store.now() - f.codeSent > CODE_MS || f.tries >= CODE_TRIES) {
			return "验证码已失效，请重新获取";
		}
		if (!f.code.equals(code == null ? null : code.trim())) {
			f.tries++;
			return "验证码错误，请重新输入";
		}
		f.code = null;
		return null;
	}

	/** Null when the bank takes cards now through the channel and the number looks like a card, else the message. */
	private String cardError(String bankCode, String payChannel, String cardNo) {
		Map<String, String> b = data.find("trade_banks", "bankCode", bankCode);
		if (b == null) {
			return "暂不支持该银行";
		}
		if (!"true".equals(b.get("available"))) {
			return b.get("downMessage");
		}
		if (!List.of(b.get("payChannels").split(",")).contains(payChannel)) {
			return "该银行不支持此验卡方式";
		}
		if (!cardNo.matches("\\d{12,19}")) {
			return "银行卡号不正确，请核对";
		}
		return store.validCardByNo(cardNo) != null ? "该银行卡已绑定，不能重复添加" : null;
	}

	private void takeCard(Flow f, String bankCode, String payChannel, String cardNo) {
		f.bankCode = bankCode;
		f.bankName = data.find("trade_banks", "bankCode", bankCode).get("bankName");
		f.payChannel = payChannel;
		f.cardNo = cardNo;
		f.cardChecked = true;
	}

	private Map<String, String> branch(String bankCode, String branchCode) {
		for (Map<String, String> b : data.table("trade_branches")) {
			if (b.get("bankCode").equals(bankCode) && b.get("branchCode").equals(branchCode)) {
				return b;
			}
		}
		return null;
	}

	/** A place name without its 省/市/自治区 ending ("北京市" and "北京" are one place). */
	private static String place(String name) {
		return name.trim().replaceAll("(维吾尔自治区|壮族自治区|回族自治区|自治区|省|市)$", "");
	}

	/** The ID card rules: 18 characters, the last a check digit (0-9 or X) of the first 17, or 15 digits. */
	static boolean idNumberValid(String id) {
		if (id.matches("\\d{15}")) {
			return true;
		}
		if (!id.matches("\\d{17}[\\dX]")) {
			return false;
		}
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * w[i];
		}
		return "10X98765432".charAt(sum % 11) == id.charAt(17);
	}

	/** The app's rule for a trade password: 8-20 letters, digits or symbols, no run of 6 equal characters. */
	static String passwordError(String pwd) {
		if (pwd.length() < 8 || pwd.length() > 20) {
			return "交易密码长度应为8-20个字符";
		}
		if (!pwd.matches("[A-Za-z0-9\\p{Punct}]+")) {
			return "密码必须是英文字母、数字、字符和下划线";
		}
		return pwd.matches(".*(.)\\1{5}.*") ? "交易密码不能含有或超过6个连续重复字符" : null;
	}

	static String desDecrypt(String hex) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DES_KEY.substring(0, 8).getBytes(StandardCharsets.UTF_8), "DES"));
			return new String(c.doFinal(java.util.HexFormat.of().parseHex(hex)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static String mask(String phone) {
		return phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
	}
}
