/*
 * Stand-in for the Wi-Fi speaker device, for running and testing the app on this machine (not part
 * of the app). One process hosts one or more speakers, each on its own loopback address: HTTP on
 * port 80, HTTPS (TLSv1.2, TLS_RSA_WITH_AES_128_GCM_SHA256 only) on 443 and 8443, and a UDP
 * announce to 127.0.0.1:5354 every 2 s. Each keeps its state and answers from it.
 *
 *   java stubs/speaker/Speaker.java Kitchen@127.0.0.2 Office@127.0.0.3+update
 *
 * Spec: NAME@IP plus options +setup (silent until it gets Wi-Fi credentials by OmniCfg UDP on
 * 127.0.0.1:5356, wlanConnectAp or HTTPS provision, then announces new_conf "1" until
 * ChangeNetworkConnect), +update (a firmware update is pending), +IM699 (project IM699),
 * +noproduct (Alexa provisioning info with productId ""). Traffic stays on 127.0.0.0/8.
 */
package speaker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

public class Speaker {
    private static final String OK = "{\"ret\":\"OK\"}", FAIL = "{\"ret\":\"FAIL\"}";
    private static final String OLD_FIRMWARE = "4.2.8020", NEW_FIRMWARE = "4.2.8021";
    private static final List<Speaker> ALL = new CopyOnWriteArrayList<>();
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "speaker");
        t.setDaemon(true);
        return t;
    });
    private static SSLContext tls;
    private static DatagramSocket omni;
    private static int configVersion;

    public volatile String name, ip, mac, ssid, project, language = "en-US", joinedSsid, joinedPwd;
    public volatile int volume = 30, channel, alexaState, updateState, progress;
    public volatile boolean announcing, newConf;
    public volatile Speaker master;

    private volatile boolean setup, updating, stopped;
    private final boolean noProduct;
    private String firmware;
    private int alexaPolls;
    private long alexaSince;
    private HttpServer http;
    private HttpsServer https, provision;

    private Speaker(String spec) {
        String[] parts = spec.split("\\+");
        int at = parts[0].lastIndexOf('@');
        name = parts[0].substring(0, at);
        ip = parts[0].substring(at + 1);
        List<String> opts = Arrays.asList(parts).subList(1, parts.length);
        for (String o : opts) {
            if (!Arrays.asList("setup", "update", "IM699", "noproduct").contains(o)) {
                throw new IllegalArgumentException("unknown option +" + o + " in " + spec);
            }
        }
        setup = opts.contains("setup");
        announcing = !setup;
        noProduct = opts.contains("noproduct");
        project = opts.contains("IM699") ? "IM699" : "WF200";
        updateState = opts.contains("update") ? 1 : 0;
        firmware = updateState == 0 ? NEW_FIRMWARE : OLD_FIRMWARE;
        StringBuilder m = new StringBuilder("02AB");
        for (String octet : ip.split("\\.")) {
            m.append(String.format("%02X", Integer.parseInt(octet)));
        }
        mac = m.toString();
        ssid = name + "_" + mac.substring(8);
    }

    /** Starts the speaker NAME@IP[+option...]; it serves until stop(). */
    public static Speaker start(String spec) throws Exception {
        Speaker s = new Speaker(spec);
        if (!InetAddress.getByName(s.ip).isLoopbackAddress()) {
            throw new IllegalArgumentException("not a loopback address: " + s.ip);
        }
        try {
            s.http = HttpServer.create(new InetSocketAddress(s.ip, 80), 0);
            s.http.createContext("/cgi-bin/httpapi.cgi", s::api);
            s.http.createContext("/cgi-bin/postsynchronousinfoex.cgi", s::group);
            s.http.createContext("/cgi-bin/RemoteBluetoothUpdate.cgi", x -> {
                body(x);
                send(x, s.call(s::startUpdate));
            });
            s.https = httpsServer(s.ip, 443);
            s.https.createContext("/cgi-bin/httpapi.cgi", s::api);
            s.https.createContext("/cgi-bin/postloginamazoninfo", s::login);
            s.provision = httpsServer(s.ip, 8443);
            s.provision.createContext("/provision/setWifi", s::setWifi);
            for (HttpServer server : new HttpServer[] {s.http, s.https, s.provision}) {
                server.setExecutor(POOL);
                server.start();
            }
        } catch (Exception e) {
            s.stop();
            throw e;
        }
        ALL.add(s);
        Thread t = new Thread(s::announce, "speaker-announce-" + s.name);
        t.setDaemon(true);
        t.start();
        omniCheck();
        return s;
    }

    public void stop() {
        synchronized (Speaker.class) {
            stopped = true;
            ALL.remove(this);
            for (Speaker s : slaves()) {
                s.free();
            }
            master = null;
        }
        for (HttpServer server : new HttpServer[] {http, https, provision}) {
            if (server != null) {
                server.stop(0);
            }
        }
        wake();
        omniCheck();
    }

    /** The speakers of this process that are slaves of this one. */
    public List<Speaker> slaves() {
        List<Speaker> list = new ArrayList<>();
        for (Speaker s : ALL) {
            if (s.master == this) {
                list.add(s);
            }
        }
        return list;
    }

    private static HttpsServer httpsServer(String ip, int port) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(ip, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters p = getSSLContext().getDefaultSSLParameters();
                p.setProtocols(new String[] {"TLSv1.2"});
                p.setCipherSuites(new String[] {"TLS_RSA_WITH_AES_128_GCM_SHA256"});
                params.setSSLParameters(p);
            }
        });
        return server;
    }

    /** An RSA key pair made once per process by the JDK's keytool. */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            File store = File.createTempFile("speaker", ".p12");
            store.delete();
            store.deleteOnExit();
            char[] pass = "speaker".toCharArray();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keyalg", "RSA", "-keysize", "2048", "-alias", "speaker", "-dname", "CN=speaker",
                    "-validity", "3650", "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", "speaker", "-keypass", "speaker")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ctx = SSLContext.getInstance("TLSv1.2");
            ctx.init(kmf.getKeyManagers(), null, null);
            tls = ctx;
        }
        return tls;
    }

    // ---- requests ----

    private interface Reply {
        String get() throws Exception;
    }

    /** Runs one request against the shared state; anything that does not parse fails. */
    private String call(Reply r) {
        synchronized (Speaker.class) {
            try {
                return r.get();
            } catch (Exception e) {
                return FAIL;
            }
        }
    }

    private void api(HttpExchange x) throws IOException {
        String q = x.getRequestURI().getRawQuery();
        String cmd = q == null ? "" : q.replaceFirst("^command=", "");
        send(x, call(() -> command(cmd)));
    }

    private String command(String cmd) throws Exception {
        String[] a = cmd.split(":", -1);
        Speaker s;
        switch (a[0]) {
            case "GetDeviceInfo":
                return "{\"ret\":\"OK\",\"DeviceName\":" + q(name) + ",\"ssid\":" + q(ssid) + ",\"firmware\":"
                        + q(firmware) + ",\"MAC\":" + q(mac) + ",\"Release\":\"20240315\",\"bt_ver\":\"2.1.7\","
                        + "\"conexant_ver\":\"3.6.12\",\"uuid\":" + q(uuid()) + ",\"project\":" + q(project)
                        + ",\"battery\":\"0\",\"battery_percent\":\"7\"}";
            case "StorageDeviceOnlineState":
                return "{\"ret\":\"OK\",\"tf\":\"1\",\"usb\":\"0\"}";
            case "setDeviceName":
                name = dec(cmd.substring(a[0].length() + 1));
                return OK;
            case "DisconnectWiFi":
                announcing = false;
                return OK;
            case "ChangeNetworkConnect":
                newConf = false;
                return OK;
            case "wlanConnectAp":
                if (a.length < 7) {
                    return FAIL;
                }
                join(URLDecoder.decode(a[1], StandardCharsets.UTF_8),
                        dec(String.join(":", Arrays.copyOfRange(a, 5, a.length - 1))));
                return OK;
            case "GetCurrentWirelessConnect":
                return "{\"ret\":\"OK\",\"connect\":" + (setup ? 1 : 3) + "}";
            case "UpgradeWiFiAndBluetoothState":
            case "GetDownloadProgress":
            case "GetBluetoothDownloadProgress":
                return progress();
            case "UpgradeWiFiAndBluetooth":
            case "getMvRemoteUpdate":
                return startUpdate();
            case "getSynchronousInfoEx":
                StringBuilder c = new StringBuilder();
                for (Speaker sl : slaves()) {
                    c.append(c.length() == 0 ? "" : ",").append("{\"active_status\":true,\"connected\":true,\"host\":{\"ip\":")
                            .append(q(sl.ip)).append(",\"mac\":").append(q(sl.mac)).append(",\"name\":").append(q(sl.name))
                            .append("}}");
                }
                return "{\"ret\":\"OK\",\"ConfigVersion\":" + configVersion + ",\"Client\":[" + c + "]}";
            case "removeSynchronousEx":
                if ((s = slave(a[1])) == null) {
                    return FAIL;
                }
                s.free();
                configVersion++;
                return OK;
            case "getPlayerCmd":
                if (a[1].equals("vol")) {
                    return "{\"ret\":\"OK\",\"volume\":\"" + volume + "\"}";
                }
                return a[1].equals("slave_channel") ? String.valueOf(channel) : FAIL;
            case "setPlayerCmd":
                if (a[1].equals("vol")) {
                    volume = Integer.parseInt(a[2]);
                } else if (a[1].equals("slave_channel")) {
                    channel = Integer.parseInt(a[2]);
                } else {
                    return FAIL;
                }
                return OK;
            case "setSynchronousEx":
                if (!a[1].equals("vol") || (s = slave(a[3])) == null) {
                    return FAIL;
                }
                s.volume = Integer.parseInt(a[2]);
                return OK;
            case "setSynchronousChannel":
                if ((s = slave(a[2])) == null) {
                    return FAIL;
                }
                s.channel = Integer.parseInt(a[1]);
                return OK;
            case "getLoginAmazonStatus":
                if (alexaState == 1 && (++alexaPolls > 2 || System.currentTimeMillis() - alexaSince > 2000)) {
                    alexaState = 2;
                }
                return "{\"ret\":\"OK\",\"state\":\"" + alexaState + "\"}";
            case "getLoginAmazonNeedInfo":
                byte[] verifier = new byte[32];
                new SecureRandom().nextBytes(verifier);
                byte[] sha = MessageDigest.getInstance("SHA-256")
                        .digest(Base64.getUrlEncoder().withoutPadding().encode(verifier));
                String codeChallenge = Base64.getUrlEncoder().withoutPadding().encodeToString(sha);
                return "{\"ret\":\"OK\",\"deviceInfo\":{\"productId\":" + q(noProduct ? "" : "speaker_stand_in")
                        + ",\"dsn\":" + q(mac) + ",\"codeChallenge\":" + q(codeChallenge)
                        + ",\"codeChallengeMethod\":\"S256\"}}";
            case "LogoutAmazon":
                alexaState = 0;
                return OK;
            case "GetAlexaLanguage":
                return "{\"ret\":\"OK\",\"language\":" + q(language) + "}";
            case "SetAlexaLanguage":
                language = dec(a[1]);
                return OK;
            default:
                return FAIL;
        }
    }

    /** POST {"slave":1,"master_ssid":S}: the hosted speaker whose ssid is S becomes a slave of this one. */
    private void group(HttpExchange x) throws IOException {
        String body = body(x);
        send(x, call(() -> {
            String s = str(body, "master_ssid");
            for (Speaker sl : ALL) {
                if (sl != this && sl.ssid.equals(s) && body.matches("(?s).*\"slave\"\\s*:\\s*1\\b.*")) {
                    for (Speaker sub : sl.slaves()) {
                        sub.master = this;
                    }
                    sl.master = this;
                    sl.announcing = false;
                    configVersion++;
                    return OK;
                }
            }
            return FAIL;
        }));
    }

    private void login(HttpExchange x) throws IOException {
        String body = body(x);
        send(x, call(() -> {
            if (str(body, "authCode").isEmpty() || str(body, "clientId").isEmpty()) {
                return FAIL;
            }
            alexaState = 1;
            alexaPolls = 0;
            alexaSince = System.currentTimeMillis();
            return OK;
        }));
    }

    private void setWifi(HttpExchange x) throws IOException {
        String body = body(x);
        send(x, call(() -> {
            if (str(body, "ssid").isEmpty()) {
                return FAIL;
            }
            join(str(body, "ssid"), str(body, "pwd"));
            return "{\"macaddr\":" + q(mac) + "}";
        }));
    }

    /**
     * Update states: 0 latest, 1 available, 6 downloading, 4 updating; each query moves it on. At
     * updating 100% the speaker has the new firmware: that query still answers 4 / 100.
     */
    private String startUpdate() {
        if (updateState == 0) {
            return FAIL;
        }
        if (!updating) {
            updating = true;
            updateState = 6;
            progress = 0;
        }
        return OK;
    }

    private String progress() {
        if (updating) {
            if (progress < 100) {
                progress += 50;
            } else if (updateState == 6) {
                updateState = 4;
                progress = 50;
            }
        }
        String reply = "{\"ret\":\"OK\",\"state\":" + updateState + ",\"progress\":" + progress + "}";
        if (updating && updateState == 4 && progress == 100) {
            updating = false;
            updateState = 0;
            progress = 0;
            firmware = NEW_FIRMWARE;
        }
        return reply;
    }

    private void join(String wifi, String pwd) {
        joinedSsid = wifi;
        joinedPwd = pwd;
        if (setup) {
            setup = false;
            newConf = true;
            announcing = true;
            wake();
            omniCheck();
        }
    }

    private void free() {
        master = null;
        announcing = true;
        wake();
    }

    private Speaker slave(String slaveMac) {
        for (Speaker s : slaves()) {
            if (s.mac.equalsIgnoreCase(slaveMac)) {
                return s;
            }
        }
        return null;
    }

    // ---- UDP ----

    private String uuid() {
        return "uuid:xzxaudio-wifi-" + mac;
    }

    private void announce() {
        try (DatagramSocket udp = new DatagramSocket(new InetSocketAddress(ip, 0))) {
            while (!stopped) {
                if (announcing) {
                    byte[] b = ("{\"wan_ip\":" + q(ip) + ",\"audio_name\":" + q(name) + ",\"uuid\":" + q(uuid())
                            + ",\"new_conf\":\"" + (newConf ? 1 : 0) + "\"}").getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), 5354));
                }
                synchronized (this) {
                    if (!stopped) {
                        wait(2000);
                    }
                }
            }
        } catch (Exception e) {
            if (!stopped) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void wake() {
        notifyAll();
    }

    /** Listens for OmniCfg credentials on 127.0.0.1:5356 while a hosted speaker is in setup mode. */
    private static synchronized void omniCheck() {
        boolean need = false;
        for (Speaker s : ALL) {
            need |= s.setup;
        }
        if (need && omni == null) {
            try {
                DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 5356));
                omni = socket;
                Thread t = new Thread(() -> omniReceive(socket), "speaker-omnicfg");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                throw new IllegalStateException("OmniCfg port 5356: " + e);
            }
        } else if (!need && omni != null) {
            omni.close();
            omni = null;
        }
    }

    private static void omniReceive(DatagramSocket socket) {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                String json = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                synchronized (Speaker.class) {
                    for (Speaker s : ALL) {
                        if (s.setup && !str(json, "ssid").isEmpty()) {
                            s.join(str(json, "ssid"), str(json, "pwd"));
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---- tiny JSON and HTTP helpers ----

    private static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                b.append('\\').append(ch);
            } else if (ch < 0x20) {
                b.append(String.format("\\u%04x", (int) ch));
            } else {
                b.append(ch);
            }
        }
        return b.append('"').toString();
    }

    /** The string value of key in a flat JSON object, "" when absent. */
    private static String str(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        String v = m.group(1);
        for (int i = 0; i < v.length(); i++) {
            char ch = v.charAt(i);
            if (ch != '\\') {
                b.append(ch);
                continue;
            }
            ch = v.charAt(++i);
            if (ch == 'u') {
                b.append((char) Integer.parseInt(v.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                b.append(ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'b' ? '\b' : ch == 'f' ? '\f' : ch);
            }
        }
        return b.toString();
    }

    /** Percent-decoding of a command argument ("+" stays "+"). */
    private static String dec(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static String body(HttpExchange x) throws IOException {
        return new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange x, String reply) throws IOException {
        byte[] b = reply.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type",
                (reply.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
        x.sendResponseHeaders(200, b.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(b);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: java stubs/speaker/Speaker.java NAME@IP[+setup][+update][+IM699][+noproduct] ...");
            System.exit(2);
        }
        for (String spec : args) {
            Speaker s = start(spec);
            System.out.println("speaker " + s.name + " on " + s.ip + " (mac " + s.mac + ", ssid " + s.ssid
                    + (s.setup ? ", setup mode" : "") + ")");
        }
        Thread.currentThread().join();
    }
}
