/*
 * Queues HttpRequest jobs and runs them one at a time on a background thread that polls every 200
 * ms, posting each processed job to Request.dmHandler as Message.obj. process uses Connector's
 * HttpURLConnection when the network type is cmwap, and DefaultHttpClient otherwise. Both paths
 * resolve the URL through ServerIPManager.toBaseAddress, take the charset from content-type, and
 * join body lines into hr.response. start and stop are synchronized and control the runner thread.
 */
package com.elveza.android.fund.network;

import com.elveza.android.fund.util.ServerIPManager;
import android.os.Message;
import android.util.Log;

import com.elveza.android.fund.FundApp;
import com.elveza.android.network.http.Connector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequester {
	private final String tag = "swca-hr";

	private BlockingQueue<HttpRequest>	queue;
    private volatile Thread				runner;


	public HttpRequester() {

		// Capacity 20, but Request clears pending jobs before each put, so the queue normally
		// holds one job.
		queue = new ArrayBlockingQueue<HttpRequest>(20);
    }

    public void process(HttpRequest hr) {

		// Network type is compared without regard to case; a null type falls to the HttpClient
		// branch.
		if (Connector.NetType(FundApp.getFundAppInstance()) != null
				&& Connector.NetType(FundApp.getFundAppInstance()).equalsIgnoreCase(
						"cmwap")) {
        	try {
        		StringBuffer tempBuffer = new StringBuffer();
                String urlString = hr.url.trim();

                URL url = new URL(ServerIPManager.toBaseAddress(urlString));

        		HttpURLConnection httpConn = Connector.openConnection(url);

                httpConn.setRequestMethod("GET");
        		httpConn.setDoInput(true);

        		String iContentType = httpConn.getHeaderField("content-type");
        		String charSet;
        		if (iContentType != null) {
                    try {
        				// Example: "text/html; charset=GBK" splits to " charset=GBK", then "GBK".
        				// A header without ";" or "=" throws and falls back to encoding_cm.
        				charSet = iContentType.split(";")[1].split("=")[1].trim();
                    } catch (Exception e) {
        				charSet = hr.encoding_cm;
                    }
                } else {
        			charSet = hr.encoding_cm;
                }
                InputStreamReader isr = new InputStreamReader(
        				httpConn.getInputStream(), charSet);
                BufferedReader in = new BufferedReader(isr);
                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    if (hr.isNewLine) {
                    	tempBuffer.append("\n").append(inputLine);
                    } else {
                    	tempBuffer.append(inputLine);
                    }
                }
                in.close();
                hr.response = tempBuffer.toString();
                hr.result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
		BufferedReader reader = null;
		try {
			HttpClient client = new DefaultHttpClient();
			StringBuilder builder = new StringBuilder();
				// A null job returns without doing anything on this path.
				if (hr == null)
                    return;
				HttpGet get = new HttpGet(ServerIPManager.toBaseAddress(hr.url.trim()));
				HttpResponse response = client.execute(get);
				String charSet;
				// A response without content-type throws here and lands in the generic catch,
				// leaving result false.
				String iContentType = response.getHeaders("content-type")[0]
						.getValue();
				if (iContentType != null) {
					try {
						charSet = iContentType.split(";")[1].split("=")[1]
								.trim();
					} catch (Exception e) {
						charSet = hr.encoding;
					}
				} else {
					charSet = hr.encoding;
				}

				reader = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent(), charSet));
            

				for (String s = reader.readLine(); s != null; s = reader.readLine()) {
                    if (hr.isNewLine) {
                    	builder.append("\n" + s);
                    } else {
                    	builder.append(s);
                    }
                }
				hr.response = builder.toString();
				hr.result = true;
			

		} catch (SocketTimeoutException e) {
			// A socket timeout retries the same job by calling process again.
			process(hr);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
			// Errors clear response and mark the job failed.
			hr.response = "";
			hr.result = false;
		} finally {
			// Closes the reader whether the read succeeded or failed.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
                }
            }
        }
        }

        return;
    }

    public synchronized void start() {
        if (runner == null) {
            runner = new Thread() {
                @Override
                public void run() {
					Thread thisThread = Thread.currentThread();
					// The loop runs only while runner still points at this thread; stop() clears
					// runner to end it.
					while (thisThread == runner) {
                        HttpRequest hr = null;
						// Checked first so that take() does not block the polling loop.
						if (queue != null && !queue.isEmpty()) {
							try {
								hr = queue.take();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							process(hr);
							Message msg = new Message();
							msg.obj = hr;
							// dmHandler is static and receives every processed job, whether or not
							// it succeeded.
							Request.dmHandler.sendMessage(msg);
						}

						try {
							// An interrupt from stop() wakes this sleep, and the loop test then
							// exits.
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
                    }
                }
            };
            runner.start();
        }
    }

    public synchronized void stop() {
        if (runner != null) {
            // runner is cleared before the interrupt so the loop test fails when the thread wakes.
            Thread moribund = runner;
            runner = null;
            moribund.interrupt();
        }
    }

	/**
	 * Only isNew true enqueues the job; with false the job is logged and dropped.
	 */
	public synchronized void Request(HttpRequest hr, boolean isNew) {
		Log.i(tag, hr.toString());
		if (isNew) {
			if (queue != null && !queue.isEmpty()){
				// Pending jobs are discarded so that only the newest request waits.
				queue.clear();
                
            }
			try {
				queue.put(hr);
			} catch (InterruptedException e) {
				e.printStackTrace();
            }
        }
    }

}
