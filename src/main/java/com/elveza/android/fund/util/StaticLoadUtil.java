package com.elveza.android.fund.util;

import com.elveza.android.fund.bean.PageBean;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.network.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class StaticLoadUtil {

	/**
	 * Keys "1" to "11", plus "13", "21" and "22", fourteen in all; key "12" and "20" are absent
	 * here although other tables use them.
	 */
	private static Map<String, String> jjjz = new HashMap<String, String>();

	static{		
		// Keys are compared as strings, so a caller passing "01" or " 1" gets null, not this
		// entry.
		jjjz.put("1","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzall.html" );
		jjjz.put("2","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzgp.html" );
		jjjz.put("3","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzhh.html" );
		jjjz.put("4","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzzq.html" );
		jjjz.put("10","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzhb.html" );
		jjjz.put("5","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzzs.html" );
		jjjz.put("6","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzqdii.html" );
		jjjz.put("7","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzetf.html" );
		jjjz.put("8","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzlof.html" );
		jjjz.put("11","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzlc.html" );
		jjjz.put("22","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzcxfb.html" );
		jjjz.put("9","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzfj.html" );
		jjjz.put("13","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzgdsy.html" );
		jjjz.put("21","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzctfb.html" );
	}

	/**
	 * Only keys "1" to "8"; for example getjjgzurl("10") returns null even though the first table
	 * has a "10" entry.
	 */
	private static Map<String, String> jjgz = new HashMap<String, String>();

	static{
		jjgz.put("1","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjgzall.html" );
		jjgz.put("2","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjgzgp.html" );
		jjgz.put("3","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjgzhh.html" );
		jjgz.put("4","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjgzzq.html" );
		 jjgz.put("5","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjgzzs.html" );
		jjgz.put("6","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjgzqdii.html" );
		jjgz.put("7","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjgzetf.html" );
		jjgz.put("8","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjgzlof.html" );
	}

	/**
	 * Twelve keys: "1" to "8", "10", "11", "12" and "20".
	 */
	private static Map<String, String> jjph = new HashMap<String, String>();

	static{		
		jjph.put("1","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphall.html" );
		jjph.put("2","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphgp.html" );
		jjph.put("3","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphhh.html" );
		jjph.put("4","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphzq.html" );
		jjph.put("10","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphhb.html" );
		 jjph.put("5","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphzs.html" );
		jjph.put("12","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphbb.html" );
		jjph.put("6","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphqdii.html" );
		 jjph.put("7","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphetf.html" );
		jjph.put("8","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphlof.html" );
		jjph.put("11","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphlc.html" );
		jjph.put("20","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphfb.html" );
	}

	/**
	 * Seven keys: "1" to "5", "10" and "20".
	 */
	private static Map<String, String> jjpj = new HashMap<String, String>();

	static{		
		jjpj.put("1","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjpjall.html" );
		jjpj.put("2","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjpjgp.html" );
		jjpj.put("3","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjpjhh.html" );
		jjpj.put("4","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjpjzq.html" );
		  jjpj.put("10","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjpjhb.html" );
		jjpj.put("5","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjpjzs.html" );
		jjpj.put("20","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjpjfb.html" );
	}

	/**
	 * Keys "1" to "6"; unlike the other tables its paths use the "jjdt" prefix rather than the
	 * field's own name.
	 */
	private static Map<String, String> dtph = new HashMap<String, String>();

	static{		
		dtph.put("1","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjdtall.html" );
		dtph.put("2","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjdtgp.html" );
		dtph.put("3","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjdthh.html" );
		dtph.put("4","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjdtzq.html" );
		dtph.put("5","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjdtzs.html" );
		dtph.put("6","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjdtqdii.html" );
	}


	/**
	 * Looks the key up twice, once for the log line and once for the return; a key missing from
	 * the table yields null, which callers must handle before building a request.
	 */
	public static String getjjjzurl(String lx)
	{
		Logger.e(jjjz.get(lx));
		return jjjz.get(lx);
	}
	/**
	 * Same pattern against the eight-entry table, so any key above "8" returns null.
	 */
	public static String getjjgzurl(String lx)
	{
		Logger.e(jjgz.get(lx));
		return jjgz.get(lx);
	}
	/**
	 * Reads the twelve-entry table; for example "12" resolves to the jjphbb.html page, which no
	 * other getter offers.
	 */
	public static String getjjphurl(String lx)
	{
		Logger.e(jjph.get(lx));
		return jjph.get(lx);
	}
	/**
	 * Reads the seven-entry table; "20" is valid here but "6", "7" and "8" return null.
	 */
	public static String getjjpjurl(String lx){
		Logger.e(jjpj.get(lx));
		return jjpj.get(lx);
	}
	/**
	 * Reads the six-entry table built with the "jjdt" paths.
	 */
	public static String getdtph(String lx)
	{
		Logger.e(dtph.get(lx));
		return dtph.get(lx);
	}
	/**
	 * Rebuilds every table from the current UrlParser.FUND_URL; call it after that value changes,
	 * otherwise getters keep returning the host captured at class load. Its key and path lists
	 * repeat the static blocks, so a key added to one place must be added to both or the table
	 * changes shape after a reset.
	 */
	public static void resetURLs() {
		// Each table is cleared before refilling so a key removed from the list below does not
		// survive with an old host.
		jjjz.clear();
		jjjz.put("1","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzall.html" );
		jjjz.put("2","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzgp.html" );
		jjjz.put("3","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzhh.html" );
		jjjz.put("4","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzzq.html" );
		jjjz.put("10","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzhb.html" );
		jjjz.put("5","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzzs.html" );
		jjjz.put("6","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzqdii.html" );
		jjjz.put("7","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzetf.html" );
		jjjz.put("8","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzlof.html" );
		jjjz.put("11","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzlc.html" );
		jjjz.put("22","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzcxfb.html" );
		jjjz.put("9","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzfj.html" );
		jjjz.put("13","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzgdsy.html" );
		jjjz.put("21","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjjzctfb.html" );
		jjgz.clear();
		jjgz.put("1","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjgzall.html" );
		jjgz.put("2","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjgzgp.html" );
		jjgz.put("3","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjgzhh.html" );
		jjgz.put("4","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjgzzq.html" );
		jjgz.put("5","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjgzzs.html" );
		jjgz.put("6","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjgzqdii.html" );
		jjgz.put("7","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjgzetf.html" );
		jjgz.put("8","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjgzlof.html" );
		jjph.clear();
		jjph.put("1","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphall.html" );
		jjph.put("2","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphgp.html" );
		jjph.put("3","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphhh.html" );
		jjph.put("4","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphzq.html" );
		jjph.put("10","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphhb.html" );
		jjph.put("5","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphzs.html" );
		jjph.put("12","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphbb.html" );
		jjph.put("6","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphqdii.html" );
		jjph.put("7","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphetf.html" );
		jjph.put("8","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphlof.html" );
		jjph.put("11","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphlc.html" );
		jjph.put("20","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjphfb.html" );
		jjpj.clear();
		jjpj.put("1","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjpjall.html" );
		jjpj.put("2","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjpjgp.html" );
		jjpj.put("3","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjpjhh.html" );
		jjpj.put("4","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjpjzq.html" );
		jjpj.put("10","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjpjhb.html" );
		jjpj.put("5","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjpjzs.html" );
		jjpj.put("20","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjpjfb.html" );
		dtph.clear();
		dtph.put("1","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjdtall.html" );
		dtph.put("2","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjdtgp.html" );
		dtph.put("3","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjdthh.html" );
		dtph.put("4","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjdtzq.html" );
		dtph.put("5","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjdtzs.html" );
		dtph.put("6","http://"+ UrlParser.FUND_URL+"/FundWebServices/jjdtqdii.html" );
	}
	
	
	/**
	 * Built once at class load as "0," followed by PageBean.CACHE_DATA_COUNT; if that count were
	 * 20 the value would be "0,20". A later change to the count is not reflected, since the string
	 * is not recomputed.
	 */
	public static String staticStr = "0,"+PageBean.CACHE_DATA_COUNT;
}
