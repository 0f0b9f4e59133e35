/*
 * Resolves host names to IP strings through InetAddress, and extracts the host of the fund gateway
 * URL so it can be resolved; lookups can block on DNS.
 */
package com.elveza.android.fund.util;

import com.elveza.android.fund.network.utils.UrlParser;

import java.net.InetAddress;
import java.net.UnknownHostException;

/*
 * 域名相关工具，包括将域名转换为ip等
 */
public class DomainUtil {


    /**
     * 将域名转化为ip地址，解析失败返回null
     */
    public static String domainTransferIP(String domain) {
        String ip = null;
        try {
            InetAddress address = InetAddress.getByName(domain);
            ip = address.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * 获取foundL网关的ip地址
     */
    public static String getDomainIP() {
        String realm;
        if (UrlParser.FUND_L_URL.lastIndexOf(":") > 6) {
            realm = UrlParser.FUND_L_URL.substring(
                    UrlParser.FUND_L_URL.indexOf("//") + 2,
                    UrlParser.FUND_L_URL.lastIndexOf(":"));
        } else {
            realm = UrlParser.FUND_L_URL.substring(UrlParser.FUND_L_URL
                    .indexOf("//") + 2);
        }
        System.out.println("realm:" + realm);
        // Null when the host cannot be resolved.
        String ip = DomainUtil.domainTransferIP(realm);

        return ip;
    }
}
