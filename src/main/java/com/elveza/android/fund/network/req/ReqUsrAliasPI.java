/*
 * Builds a SOAP GetAliasAndPI login request. The password is MD5-hashed, the user name and PI are
 * XML-escaped into a fixed envelope, and the envelope is sent as the POST body with SOAP headers
 * to a fixed endpoint, tagged with msg_id 2003.
 */
package com.elveza.android.fund.network.req;

import com.elveza.android.fund.util.MD5;
import com.elveza.android.network.http.SpecialRequest;

import java.util.Hashtable;

/**
 * 用户登录请求
 *
 */
public class ReqUsrAliasPI {
	private static final String mUrl = "203.0.113.10:49360/iphoneapi.asmx";
	
	public static SpecialRequest queryUserAliasPI(String iUName, String iPswd, String iType, String iPI) {
		
		SpecialRequest UsrAliasPIRequest = new SpecialRequest(mUrl);
		UsrAliasPIRequest.msg_id = 2003;
		
		UsrAliasPIRequest.encoding = "UTF-8";
		
		MD5.getInstance();
		String iNewPswd = MD5.toMD5(iPswd);
		String postStr = buildGetAliasPIXML(iUName, iNewPswd, iType, iPI);
		UsrAliasPIRequest.postParams = postStr;
		Hashtable<String, String> requestProperties = new Hashtable<String, String>(3);
		// Content-Length is the body's byte count in the default charset, which is UTF-8 on
		// Android and so matches the declared charset; counting characters instead would give the
		// wrong length for non-ASCII names.
		requestProperties.put("Content-Length", String.valueOf(postStr.getBytes().length));
		requestProperties.put("Content-Type", "text/xml; charset=utf-8");
		requestProperties.put("SOAPAction", "http://passport.fundapp.example/GetAliasAndPI");
		UsrAliasPIRequest.requestProperties = requestProperties;
		return UsrAliasPIRequest;
	}
	
	/**
	 * 构造 GetAliasAndPI 的 SOAP 请求体，用户名类型固定为 uname
	 */
    private static String buildGetAliasPIXML(String iUName, 
    		String iPswd, String iType, String iPI){
		String soap = 
		"<?xml version=\"1.0\" encoding=\"utf-8\"?>"
		+"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
		+"<soap:Body>"
		+"<GetAliasAndPI xmlns=\"http://passport.fundapp.example/\">"
		+"<uname>"+escapeXml(iUName)+"</uname>"
		+"<pwd>"+iPswd+"</pwd>"
		+"<type>"+"uname"+"</type>"
		+"<pi>"+escapeXml(iPI)+"</pi>"
		+"</GetAliasAndPI>"
		+"</soap:Body>"
		+"</soap:Envelope>";
		
		return soap;
	}

	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so that entities made by the later replacements stay
		// intact; if it were replaced last, "<" would end up as "&amp;lt;". A null value returns
		// null, which the caller's concatenation writes as the text "null".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
