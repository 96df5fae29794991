/*
 * Sends Wi-Fi join and status commands to a device at a given IP address and reports every outcome
 * to the Handler given to the constructor as a Message whose what field is a Constants code.
 * connectAp and getCurConnect queue Volley GET requests on the device's httpapi.cgi endpoint and
 * judge the JSON reply by its "ret" field. connectApHttps instead posts a JSON body over HTTPS on
 * a new thread through doHttpsPost. doHttpsPost gets its Apache HttpClient from initHttpClient,
 * which plugs SSLSocketFactoryImp in as the https socket factory. Results always arrive later, so
 * callers act on the Handler message rather than on anything the methods return.
 */
package com.quavidex.wifiversabridge.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiversabridge.DossEGoAplication;
import com.quavidex.wifiversabridge.utils.Constants;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectConnect {
    private static final String TAG = "DirectConnect";
    private static DirectConnect mInstance = null;
    private Context mContext = null;
    private Handler mHandler;
    private String mRequestUrl;

    /**
     * Every request method below reports its result by sending a Message to handler, so the
     * callers' outcome logic lives in that Handler.
     */
    public DirectConnect(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * Asks the device to join the given access point.
     */
    public void connectAp(String ip, String ssid, int auth, int encryption, String psk) throws JSONException {
        // The arguments are joined with colons into one query value; for example, ssid Home, auth
        // 2, encryption 3 and psk abc give command=wlanConnectAp:Home:1:2:3:abc:1, with the fixed
        // 1 fields placed around the caller's values.
        mRequestUrl = "http://" + ip + "/cgi-bin/httpapi.cgi?command=wlanConnectAp:" + ssid + ":1:" + auth + ":" + encryption + ":" + psk + ":1";
        // The password is masked in the log output
        log("connectAp mRequestUrl = http://" + ip + "/cgi-bin/httpapi.cgi?command=wlanConnectAp:" + ssid + ":1:" + auth + ":" + encryption + ":***:1");
        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Message msg = new Message();
                        // Only a JSON reply whose ret equals OK, ignoring case, gives SUCC; a
                        // non-OK ret, a body that is not JSON or a missing ret all end as
                        // MSG_SEND_DIRECT_CONNECT_CMD_FAIL.
                        try {
                            JSONObject data = new JSONObject(response);
                            if (data.getString("ret").equalsIgnoreCase("OK")) {
                                msg.what = Constants.MSG_SEND_DIRECT_CONNECT_CMD_SUCC;
                            } else {
                                msg.what = Constants.MSG_SEND_DIRECT_CONNECT_CMD_FAIL;
                            }
                        } catch (Exception e) {
                            msg.what = Constants.MSG_SEND_DIRECT_CONNECT_CMD_FAIL;
                        }
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley routes transport failures and error HTTP statuses here, and they are
                // reported with the same FAIL code as a rejected command.
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = Constants.MSG_SEND_DIRECT_CONNECT_CMD_FAIL;
                mHandler.sendMessage(msg);
            }
        });
        // The request goes on the application-wide Volley queue under TAG; connectAp returns at
        // once and the outcome arrives later through mHandler.
        DossEGoAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * Sends the credentials as a JSON body to port 8443 and runs the blocking doHttpsPost on a
     * freshly started thread; ssid and password are captured by the anonymous Runnable, so they
     * must stay effectively final.
     */
    public void connectApHttps(String ip, String ssid, String password) {
        final String requestUrl = "https://" + ip + ":8443/provision/setWifi";
        log(requestUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                // FAIL is preset so that every path that never reaches the macaddr check,
                // including both catch blocks, reports failure.
                msg.what = Constants.MSG_SEND_DIRECT_CONNECT_CMD_FAIL;
                JSONObject AuthObj = new JSONObject();
                try {
                    // The body is a JSON object with the keys ssid and pwd, sent as UTF-8 by
                    // doHttpsPost.
                    AuthObj.put("ssid", ssid);
                    AuthObj.put("pwd", password);

                    String s = doHttpsPost(requestUrl, AuthObj.toString());

                    log("dbg connectApHttps:"+s);
                    JSONObject jsonObj= new JSONObject(s);
                    // Success means the reply holds a non-empty "macaddr" string; a reply without
                    // that key makes getString throw JSONException, which ends as FAIL.
                    String macaddr = jsonObj.getString("macaddr");

                    if (!TextUtils.isEmpty(macaddr)) {
                        log("MSG_SEND_DIRECT_CONNECT_CMD_SUCC");
                        msg.what = Constants.MSG_SEND_DIRECT_CONNECT_CMD_SUCC;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    log("Exception:" + e);
                    msg.what = Constants.MSG_SEND_DIRECT_CONNECT_CMD_FAIL;
                } catch (Exception e) {
                    e.printStackTrace();
                    log("Exception:" + e);
                    msg.what = Constants.MSG_SEND_DIRECT_CONNECT_CMD_FAIL;
                }
                // With no handler the result is dropped; otherwise the message is sent from this
                // worker thread and the Handler delivers it on its own Looper's thread.
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * initHttpClient returns this when it is non-null and builds a new client otherwise.
     */
    private static HttpClient client = null;

    /**
     * These values are compared with the "connect" field of the GetCurrentWirelessConnect reply;
     * getCurConnect treats 0, 1 and 2 alike as still connecting.
     */
    private static final int STATUS_INIT = 0;
    private static final int STATUS_CONFIG = 1;
    private static final int STATUS_CONNECTING = 2;
    private static final int STATUS_CONNECTED = 3;
    private static final int STATUS_ERROR = 4;

    /**
     * Being static and synchronized, this runs one HTTPS post at a time across all DirectConnect
     * instances, so a second caller waits until the first finishes or hits its 10-second timeouts.
     */
    public static synchronized String doHttpsPost(String serverURL, String jsonStr) throws Exception {
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 10 * 1000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 10 * 1000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        // initHttpClient also sets HTTP/1.1 and UTF-8 on this same parameter object when it builds
        // a new client.
        HttpClient hc = initHttpClient(httpParameters);
        HttpPost post = new HttpPost(serverURL);
        post.addHeader("Content-Type", "application/json;charset=utf-8");
        post.addHeader("Accept", "application/json");
        StringEntity entity = new StringEntity(jsonStr, HTTP.UTF_8);
        post.setEntity(entity);
        // Apache HttpClient lets request params take precedence over client params, so the
        // 10-second timeouts apply to this post even when the client was built with other params.
        post.setParams(httpParameters);
        HttpResponse response = null;
        try {
            response = hc.execute(post);
        } catch (UnknownHostException e) {
            // An unknown host is rethrown as a plain Exception starting with "Unable to access",
            // which connectApHttps logs and reports as FAIL.
            throw new Exception("Unable to access " + e.getLocalizedMessage());
        } catch (SocketException e) {
            e.printStackTrace();
        }

        // Any status other than exactly 200, including other 2xx codes such as 204, becomes an
        // exception carrying the code, e.g. "StatusCode is 401".
        int sCode = response.getStatusLine().getStatusCode();
        if (sCode != 200) {
            throw new Exception("StatusCode is " + sCode);
        }
        // The whole body is returned as one String; connectApHttps then parses it as JSON.
        return EntityUtils.toString(response.getEntity());
    }

    /**
     * Builds a client whose https scheme uses SSLSocketFactoryImp when client is null, and
     * otherwise returns client as it is without looking at params.
     */
    public static synchronized HttpClient initHttpClient(HttpParams params) {
        HttpClient httpClient;
        if (client == null) {
            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore
                        .getDefaultType());
                // Loading with a null stream and password yields an empty key store, which
                // satisfies the key store argument of the SSLSocketFactory constructor.
                trustStore.load(null, null);
                SSLSocketFactory sf = new SSLSocketFactoryImp(trustStore);
                sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

                SchemeRegistry registry = new SchemeRegistry();
                // 80 and 443 are only default ports for URLs that name none; an explicit port such
                // as the 8443 in connectApHttps's URL is used as given.
                registry.register(new Scheme("http", PlainSocketFactory
                        .getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));

                // The thread-safe connection manager lets a single client be shared between
                // threads.
                ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                        params, registry);

                httpClient = new DefaultHttpClient(ccm, params);
            } catch (Exception e) {
                e.printStackTrace();
                // If any step of the TLS setup throws, the fallback client uses Apache's default
                // schemes instead of SSLSocketFactoryImp; the timeouts in params still apply, but
                // HTTP/1.1 and UTF-8 may not have been set yet.
                httpClient = new DefaultHttpClient(params);
            }
        } else {
            httpClient = client;
        }

        return httpClient;
    }

    /**
     * Both createSocket overrides take their sockets from sslContext, so the trust manager given
     * to it in the constructor decides which server certificates are accepted.
     */
    public static class SSLSocketFactoryImp extends SSLSocketFactory {
        /**
         * Field initializers run after super(truststore) returns and before the rest of the
         * constructor body, so sslContext exists when init is called; the NoSuchAlgorithmException
         * from getInstance is covered by the constructor's throws clause.
         */
        final SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryImp(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            TrustManager tm = new X509TrustManager() {

                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }

                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {

                    if (chain == null) {
                        throw new IllegalArgumentException(
                                "X509Certificate array is null");
                    }

                    if (!(chain.length > 0)) {
                        throw new IllegalArgumentException(
                                "X509Certificate is empty");
                    }

                    if (!(null != authType && authType
                            .equalsIgnoreCase("RSA"))) {
                        throw new CertificateException("AuthType is not RSA");
                    }
                }
            };

            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // selects the default source.
            sslContext.init(null, new TrustManager[]{tm}, null);
        }

        /**
         * Wraps an already connected plain socket in TLS from sslContext, passing host and port on
         * for the handshake.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException, UnknownHostException {

            return sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
        }

        /**
         * Returns an unconnected TLS socket from sslContext; the connection manager connects it
         * afterwards.
         */
        @Override
        public Socket createSocket() throws IOException {

            return sslContext.getSocketFactory().createSocket();
        }
    }

    /**
     * Queries the device's current Wi-Fi connection state.
     */
    public void getCurConnect(String ip) throws JSONException {
        mRequestUrl =
                "http://" + ip + "/cgi-bin/httpapi.cgi?command=GetCurrentWirelessConnect";
        log("getCurConnect mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Message msg = new Message();
                        // FAILD is preset and changes only for a reply with ret OK and a known
                        // connect value: 3 gives SUCC, 0, 1 or 2 give CONNECTING, 4 gives ERROR,
                        // and any other number, such as 5, leaves FAILD.
                        msg.what = Constants.MSG_DEVICE_CONNECT_FAILD;
                        try {
                            JSONObject data = new JSONObject(response);
                            if (data.getString("ret").equalsIgnoreCase("OK")) {
                                // getInt throws when connect is missing or not a number, and the
                                // catch below turns that into FAILD; for example,
                                // {"ret":"OK","connect":1} ends as MSG_DEVICE_CONNECTING.
                                int status = data.getInt("connect");
                                if (STATUS_CONNECTED == status) {
                                    msg.what = Constants.MSG_DEVICE_CONNECT_SUCC;
                                } else if (STATUS_CONNECTING == status || STATUS_CONFIG == status || STATUS_INIT == status) {
                                    msg.what = Constants.MSG_DEVICE_CONNECTING;
                                } else if (STATUS_ERROR == status) {
                                    msg.what = Constants.MSG_DEVICE_CONNECT_ERROR;
                                }
                            }
                        } catch (Exception e) {
                            msg.what = Constants.MSG_DEVICE_CONNECT_FAILD;
                        }
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = Constants.MSG_DEVICE_CONNECT_FAILD;
                mHandler.sendMessage(msg);
            }
        });
        // The request uses the same queue and tag as connectAp; each call gives one reading, so
        // following the connection means calling again.
        DossEGoAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * Every message, normal replies included, is written at error level under TAG.
     */
    private void log(String str) {
        Log.e(TAG, str);
    }
}
