/*
 * Downloads a text list of servers over HTTP and turns it into an SGroup of EmServerInfo entries.
 * The URL is baseUrl followed by fileName, passed through ServerIPManager.toBaseAddress. The
 * response body is read into one string and then parsed line by line. Bracketed section headers
 * set an operator code and an f value, and these apply to every address line after them until the
 * next header, so line order in the file matters. Network and read errors yield null rather than
 * exceptions, and any parse error discards the whole group.
 */
package com.elveza.android.speedtest;

import com.elveza.android.fund.util.ServerIPManager;
import com.elveza.android.network.http.Connector;
import com.elveza.android.network.net.EmNetHelper;
import com.elveza.android.network.net.SGroup;
import com.elveza.android.network.server.EmServerInfo;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 读取远程服务器集合
 */
public class ServerListReader{
    
	/**
	 * Prefix of the list URL. fileName is appended to it with no separator, so any slash must
	 * already be in one of the two values.
	 */
	private String baseUrl ; 
	private String fileName ; 
    /**
     * 初始化操作集合
     * @param baseUrl
     * @param fileName
     */
    public ServerListReader(String baseUrl,String fileName){
        // Both parts can be changed later through the setters, and each download rebuilds the URL
        // from their current values.
        this.baseUrl = baseUrl ; 
        this.fileName = fileName ;
    }  

    
	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
    /**
     * 解析服务器分组，关闭添加假延迟
     * 
     * @param remoteServerFile
     */
    public SGroup getRemoteServerList(String remoteServerFile) {
        // Downloaded lists get no random lag; only a direct call to parse with true adds it.
        return parse(remoteServerFile, false);
    }

    /**
     * 远程获取服务器分组
     */
    public SGroup getRemoteServerList() {
        // Runs the whole chain of download, read into text and parse; a null at any step gives a
        // null result.
        return getRemoteServerList(getRemoteServerFile());
    }
    
    /**
     * 远程获取服务器文件
     */
    public String getRemoteServerFile() {
        return read(getRemoteServerString());
    }

    /**
     * 获取远程服务器文件(网络访问)，失败时返回 null
     */
    private BufferedReader getRemoteServerString() {
        // The connect and socket timeouts are both 5 seconds (5 * 1000 ms).
        String serverUrl = baseUrl + fileName;
        BufferedReader result = null;
        HttpGet mHttpGet = new HttpGet(ServerIPManager.toBaseAddress(serverUrl));
        HttpParams mhttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(mhttpParams, 5 * 1000);
        HttpConnectionParams.setSoTimeout(mhttpParams, 5 * 1000);
        try {
            HttpClient mHttpClient = new DefaultHttpClient(mhttpParams);
            // A proxy is set only when Connector supplies one; otherwise the client connects
            // directly.
            HttpHost proxy = Connector.getProxy();
            if (proxy != null) {
                mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
            HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
            // The body is decoded as UTF-8 whatever charset the server declares.
            result = new BufferedReader(new InputStreamReader(mHttpResponse.getEntity().getContent(), "UTF-8"));
        } catch (Exception e) {
            // Any failure, such as a timeout or an unknown host, is printed and leaves result
            // null.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 读取远程文件
     * 
     * @param remoteServerFile
     */
    private String read(BufferedReader remoteServerFile) {
        // Returns null for a null reader or for an IOException partway through; an empty body
        // gives "".
        String fileString = null;
        if (remoteServerFile != null) {
            StringBuffer sb = new StringBuffer();
            String s;
            try {
                s = remoteServerFile.readLine();
                while (s != null) {
                    sb.append(s);
                    // Every line, the last one included, ends with "\n", so a body "a\nb" becomes
                    // "a\nb\n".
                    sb.append("\n");
                    s = remoteServerFile.readLine();
                }
                fileString = sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileString;
    }

    /**
     * 处理服务器分组集合
     * 
     * @param remoteServerList
     * @param completeHost 用来测试，如果true，则为运营商不为0的服务器随机生成延迟
     * @return 解析失败时返回 null
     */
    public SGroup parse(String remoteServerList, boolean completeHost) {
        SGroup servers = null;

        if (remoteServerList == null) {
            return null;
        }
        try {
            servers = new SGroup();
            // operator and f carry over from a header to the address lines after it, and start at
            // 0 for lines before any header.
            int operator = 0;
            int f = 0;
            String[] lines = remoteServerList.split("\\n");
            for (int i = 0; i < lines.length; i++) {
                String temp = lines[i];
                // A header is a whole line in square brackets. A header that is neither "test" nor
                // of the form x_y leaves operator and f as the previous section set them.
                if (temp.matches("\\[(.+)\\]")) {
                    String title = temp.replaceFirst("\\[(.+)\\]", "$1");
                    if (title.equals("test")){
                    	operator = 9;
                    	f = 0 ;
                    }else if (title.matches(".+_.+")){
                    	
                        // The title is split at the first underscore, so "dx_f_extra" gives prefix
                        // "dx" and suffix "f_extra", and that suffix maps to f 0.
                        int titleIndex = title.indexOf('_');
                        String titleOperator = title.substring(0, titleIndex);  
                        String titleF =title.substring(titleIndex + 1);
                        
                        if(titleOperator.equals("wt")){
                        	operator = 2 ;
                        }else if(titleOperator.equals("dx")){
                            operator = 3 ;
                            
                        }else if(titleOperator.equals("yd")){
                            operator = 1 ;
                            
                        }else{
                        	operator = 0 ;
                        }
                        
                        if(titleF.equals("f")){
                        	f = 2 ;
                        }else if(titleF.equals("p")){
                            f = 1 ;
                            
                        }else{
                        	f = 0 ;
                        }
                        
                    }
                } else if (temp.matches(".*=.*") && f != 1) {
                    // 地址
                    int equalIndex = temp.indexOf('=');
                    // Address lines are skipped while f is 1 (a "_p" section). The key before the
                    // first "=" picks the type, and unknown keys give type 0.
                    String groupName= temp.substring(0, equalIndex);
                    String urlsString = temp.substring(equalIndex + 1);
                    int type = 0;
                    
                    if(groupName.equals("lvs1")){
                    	type = 2;
                    }else if(groupName.equals("lvs2")){
                    	type = 1;
                    }else if(groupName.equals("lvs3")){
                    	type = 3;
                    }else if(groupName.equals("lvs4")){
                    	type = 4;
                    }else if(groupName.equals("jjlvs1")){
                    	type = 11;
                    }else{
                    	type = 0;
                    }
                    // Each comma-separated entry is host:port or host:port:weight, so "h:80:5"
                    // gives host "h", port 80 and weight 5. An entry with no colon makes attr[1]
                    // throw, and the outer catch then turns the whole result into null.
                    String[] urls = urlsString.split(",");
                    for(int j = 0; j < urls.length; j++){
                    	String[] attr = urls[j].split(":");
                    	String host = attr[0];
                    	
                    	Log.d(">>>>>>attr[1]>>",attr[1]);
                    	int port = Integer.valueOf(attr[1]);
                    	
                        int weight = 0;
                        if (attr.length >= 3) {
                        	weight =  Integer.valueOf(attr[2]);
                            
                            // The raw weight text is also stored in EmNetHelper.AddressWeight,
                            // under a key built with type 3 rather than the group's type.
                            EmNetHelper.AddressWeight.put(new EmServerInfo(host, port, 3), attr[2]);
                        }
                        
                        EmServerInfo ei = new EmServerInfo(host, port, type);
                        ei.setOperator(operator);
                        ei.setF(f);
                        ei.setWeight(weight);

                        // Fake lag is given only in test mode, and only to servers whose operator
                        // is not 0.
                        if (completeHost && ei.getOperator() != 0) {
                            // 随机生成
                            ei.setLag(randomFakeLag());
                        }

                        servers.add(ei); 
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // One malformed line discards everything parsed so far, so callers see null, the same
            // as for a failed download.
            servers = null;
        }
        return servers;
    }

    /**
     * Returns a value from 200 to 299 inclusive.
     */
    private long randomFakeLag() {
        Random r = new Random();
        return 200 + r.nextInt(100);
    }
}
