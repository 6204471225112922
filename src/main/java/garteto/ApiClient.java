/*
 * Sends the SDK's HTTP requests with a shared header set and reports failures through
 * SessionState.lastError. The headers cover the timestamp, device identifiers, session id, token,
 * SDK version data, app name and super merchant id. postEncryptedStream and postForObject encrypt
 * the JSON body under a fresh session key and add two headers: a Base64 SHA-256 hash of the
 * plaintext and the encrypted session key. getStream sends a request with no body. The token and
 * session id are read from StorageManager prefs before each request, and the two stream methods
 * replace them from a 200 response. A non-200 status yields null with lastError set, and any
 * exception becomes an ApiException.
 */
package garteto;

import android.content.Context;

import com.fingpay.microatmsdk.R;
import com.fingpay.microatmsdk.utils.Utils;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.TimeoutException;

import org.bouncycastle.util.encoders.Base64;

public final class ApiClient {
    private static Gson gson = new Gson();
    /**
     * Returns the open response stream on HTTP 200, which the caller must read and close, or null
     * for any other status. When encStr is empty, no session key, hash or eskey header is
     * produced, and a zero-length body is posted because encryptedString stays empty.
     */
    public static InputStream postEncryptedStream(String url, String encStr, Context context, String deviceImei, String superMerchantId) throws ApiException {
        Utils.trace();
        InputStream inputStream = null;
        Utils.trace();
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            String encryptedString = "";
            StorageManager sManager = new StorageManager(context);
            // A new session key is generated per call. The body carries the ciphertext, and the
            // key reaches the server only in encrypted form through the eskey header. The hash is
            // computed over the plaintext bytes, not the ciphertext.
            if (Utils.isNotEmpty(encStr)) {
                byte[] eSkey = SessionCrypto.generateSessionKey();
                encryptedString = SessionCrypto.encrypt(eSkey, encStr.getBytes());
                new Sha256Hasher();
                String hash = new String(Base64.encode(Sha256Hasher.sha256(encStr.getBytes())));
                con.setRequestProperty("hash", hash);
                new StringBuilder().append(encStr).append("\nHash : ").append(hash);
                con.setRequestProperty("eskey", SessionCrypto.encryptSessionKey(eSkey, context));
            }
            // The pattern gives day/month/year with a 24-hour clock and seconds, taken from the
            // device clock at send time.
            String trnTimestamp = Utils.formatDate(new Date(), "dd/MM/yyyy HH:mm:ss");
            con.setRequestProperty("trnTimestamp", trnTimestamp);
            String macAddress = Utils.getDeviceMac(context);
            con.setRequestProperty("deviceMac", macAddress);
            Utils.trace();
            if (Utils.isNotEmpty(deviceImei)) {
                con.setRequestProperty("deviceIMEI", deviceImei);
            }
            // SESSION_ID and TOKEN come from prefs written by earlier 200 responses. Each header
            // is sent only when its stored value is non-empty, so a request made before any such
            // response goes without them.
            String sessionId = sManager.prefs.getValue("SESSION_ID");
            if (Utils.isNotEmpty(sessionId)) {
                con.setRequestProperty("JSESSIONID", sessionId);
            }
            String oldToken = sManager.prefs.getValue("TOKEN");
            if (Utils.isNotEmpty(oldToken)) {
                Utils.trace();
                con.setRequestProperty("token", oldToken);
            }
            String sdKVersionCode = Utils.getSdkVersionCode();
            if (Utils.isNotEmpty(sdKVersionCode)) {
                con.setRequestProperty("sdKVersionCode", sdKVersionCode);
            }
            con.setRequestProperty("sdkType", "Android-SDK");
            String sdkVersion = Utils.getSdkVersion();
            if (Utils.isNotEmpty(sdkVersion)) {
                con.setRequestProperty("sdkVersion", sdkVersion);
            }
            con.setRequestProperty("appName", context.getString(R.string.app_name));
            // Unlike the optional headers above, superMerchantId is set unconditionally.
            con.setRequestProperty("superMerchantId", superMerchantId);
            con.setDoInput(true);
            con.setDoOutput(true);
            // All headers must be set before getOutputStream, because HttpURLConnection connects
            // there and refuses header changes afterwards. Writing the body before getResponseCode
            // is what actually sends the POST.
            byte[] outputBytes = encryptedString.getBytes("UTF-8");
            OutputStream os = con.getOutputStream();
            os.write(outputBytes);
            os.close();

            // handle the response
            int status = con.getResponseCode();
            Utils.trace();
            // Only 200 counts as success; other 2xx codes fall into the error branch.
            if (status == HttpURLConnection.HTTP_OK) {
                // A token in the response replaces the stored one. When the header is absent, the
                // old token is kept for the next request.
                String newToken = con.getHeaderField("token");
                if (Utils.isNotEmpty(newToken)) {
                    sManager.prefs.putValue("TOKEN", newToken);
                    Utils.trace();
                }
                String cookie = con.getHeaderField("Set-Cookie");
                if (Utils.isNotEmpty(cookie)) {
                    // Keeps only the first cookie pair and strips its JSESSIONID= prefix. For
                    // example, 'JSESSIONID=ab12; Path=/' splits to 'JSESSIONID=ab12', and 'ab12'
                    // is stored. If the first pair has another name, the whole pair is stored
                    // unchanged.
                    String sessionID = cookie.split(";")[0].replace("JSESSIONID=", "");
                    sManager.prefs.putValue("SESSION_ID", sessionID);
                    Utils.trace();
                }
                // The connection is not disconnected here, so the stream stays readable after
                // return.
                inputStream = con.getInputStream();
            } else {
                // 400 maps to bad_req, 500 to internal_error, and every other non-200 code to
                // server_issue. The method then returns null rather than throwing.
                if (status == HttpURLConnection.HTTP_BAD_REQUEST) {
                    SessionState.lastError = context.getString(R.string.bad_req);
                } else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    SessionState.lastError = context.getString(R.string.internal_error);
                } else {
                    SessionState.lastError = context.getString(R.string.server_issue);
                }
                inputStream = null;
            }
        } catch (UnknownHostException ex) {
            // An unresolvable host sets lastError to network_error but throws with the
            // device_connectivity text, so the two messages differ.
            ex.printStackTrace();
            SessionState.lastError = context.getString(R.string.network_error);
            throw new ApiException(context.getString(R.string.device_connectivity), "");
        } catch (Exception ex) {
            // Covers I/O failures, timeouts and errors from the crypto calls alike, all reported
            // as network_error.
            ex.printStackTrace();
            SessionState.lastError = context.getString(R.string.network_error);
            throw new ApiException(SessionState.lastError, "");
        }
        return inputStream;
    }

    /**
     * Sends a GET, the HttpURLConnection default since no method is set. There is no body, no
     * crypto headers, no deviceMac header and no explicit timeout. Token and session handling and
     * the status mapping match postEncryptedStream.
     */
    public static InputStream getStream(String url, Context context, String imei, String superMerchantId) throws ApiException {
        Utils.trace();
        InputStream is = null;

        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            StorageManager sManager = new StorageManager(context);
            if (Utils.isNotEmpty(imei)) {
                con.setRequestProperty("deviceIMEI", imei);
            }
            String sessionID = sManager.prefs.getValue("SESSION_ID");
            if (Utils.isNotEmpty(sessionID)) {
                con.setRequestProperty("JSESSIONID", sessionID);
            }
            String oldToken = sManager.prefs.getValue("TOKEN");
            if (Utils.isNotEmpty(oldToken)) {
                con.setRequestProperty("token", oldToken);
            }
            String trnTimestamp = Utils.formatDate(new Date(), "dd/MM/yyyy HH:mm:ss");
            con.setRequestProperty("trnTimestamp", trnTimestamp);
            Utils.trace();
            String sdKVersionCode = Utils.getSdkVersionCode();
            if (Utils.isNotEmpty(sdKVersionCode)) {
                con.setRequestProperty("sdKVersionCode", sdKVersionCode);
                Utils.trace();
            }

            con.setRequestProperty("sdkType", "Android-SDK");
            String sdkVersion = Utils.getSdkVersion();
            if (Utils.isNotEmpty(sdkVersion)) {
                con.setRequestProperty("sdkVersion", sdkVersion);
            }
            con.setRequestProperty("appName", context.getString(R.string.app_name));
            con.setRequestProperty("superMerchantId", superMerchantId);

            // handle the response
            int status = con.getResponseCode();
            Utils.trace();
            // On 200 the token and session id are refreshed exactly as in postEncryptedStream
            // before the stream is returned.
            if (status == HttpURLConnection.HTTP_OK) {
                String newToken = con.getHeaderField("token");
                if (Utils.isNotEmpty(newToken)) {
                    sManager.prefs.putValue("TOKEN", newToken);
                    Utils.trace();
                }
                String cookie = con.getHeaderField("Set-Cookie");
                if (Utils.isNotEmpty(cookie)) {
                    sessionID = cookie.split(";")[0].replace("JSESSIONID=", "");
                    sManager.prefs.putValue("SESSION_ID", sessionID);
                    Utils.trace();
                }
                is = con.getInputStream();

            } else {

                // Uses the same 400/500/other mapping as the POST stream method, with no 504 case.
                if (status == HttpURLConnection.HTTP_BAD_REQUEST) {
                    SessionState.lastError = context.getString(R.string.bad_req);
                } else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    SessionState.lastError = context.getString(R.string.internal_error);
                } else {
                    SessionState.lastError = context.getString(R.string.server_issue);
                }

                is = null;
            }
        } catch (UnknownHostException ex) {
            // Here lastError and the thrown message are both device_connectivity.
            SessionState.lastError = context.getString(R.string.device_connectivity);
            throw new ApiException(SessionState.lastError, "");
        } catch (Exception ex) {
            SessionState.lastError = context.getString(R.string.network_error);
            throw new ApiException(SessionState.lastError, "");
        }
        return is;
    }

    /**
     * Posts encStr encrypted and parses a 200 body into classType via Utils.parseResponse,
     * returning null for any other status. encStr must be non-null, because encryption is
     * unconditional and a null would fail at getBytes and surface as a network_error ApiException.
     * This method reads the stored token and session id but never updates them from the response.
     */
    public static Object postForObject(String url, String encStr, Context context, Class classType, String imei, String superMerchantId) throws ApiException {
        try {
            Utils.trace();
            Utils.trace();
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            // A connection attempt gives up after 5000 ms (5 s), while a read may wait up to
            // 100000 ms (100 s) for the reply.
            con.setConnectTimeout(5000);
            con.setReadTimeout(100000);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            byte[] eSkey = SessionCrypto.generateSessionKey();
            String encryptedString = SessionCrypto.encrypt(eSkey, encStr.getBytes());
            con.setRequestProperty("eskey", SessionCrypto.encryptSessionKey(eSkey, context));
            new Sha256Hasher();
            String hash = new String(Base64.encode(Sha256Hasher.sha256(encStr.getBytes())));
            con.setRequestProperty("hash", hash);
            new StringBuilder().append(encStr).append("\nHash : ").append(hash);
            String trnTimestamp = Utils.formatDate(new Date(), "dd/MM/yyyy HH:mm:ss");
            con.setRequestProperty("trnTimestamp", trnTimestamp);
            con.setRequestProperty("deviceMac", Utils.getDeviceMac(context));
            StorageManager sManager = new StorageManager(context);
            if (Utils.isNotEmpty(imei)) {
                con.setRequestProperty("deviceIMEI", imei);
            }
            String sessionID = sManager.prefs.getValue("SESSION_ID");
            if (Utils.isNotEmpty(sessionID)) {
                con.setRequestProperty("JSESSIONID", sessionID);
                Utils.trace();
            }
            String oldToken = sManager.prefs.getValue("TOKEN");
            if (Utils.isNotEmpty(oldToken)) {
                con.setRequestProperty("token", oldToken);
                Utils.trace();
            }
            String sdKVersionCode = Utils.getSdkVersionCode();
            if (Utils.isNotEmpty(sdKVersionCode)) {
                con.setRequestProperty("sdKVersionCode", sdKVersionCode);
            }

            con.setRequestProperty("sdkType", "Android-SDK");
            String sdkVersion = Utils.getSdkVersion();
            if (Utils.isNotEmpty(sdkVersion)) {
                con.setRequestProperty("sdkVersion", sdkVersion);
            }
            con.setRequestProperty("appName", context.getString(R.string.app_name));
            con.setRequestProperty("superMerchantId", superMerchantId);
            con.setDoInput(true);
            con.setDoOutput(true);
            byte[] outputBytes = encryptedString.getBytes("UTF-8");
            new StringBuilder("Output bytes : ").append(outputBytes);
            Utils.trace();
            new StringBuilder().append(con.getConnectTimeout());
            Utils.trace();
            OutputStream os = con.getOutputStream();
            os.write(outputBytes);
            os.close();
            // handle the response
            Utils.trace();
            int status = con.getResponseCode();
            Utils.trace();
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                return Utils.parseResponse(is, classType, context);
            } else {
                // Adds a 504 case mapped to the timeout text, which the stream methods lack.
                if (status == HttpURLConnection.HTTP_BAD_REQUEST) {
                    SessionState.lastError = context.getString(R.string.bad_req);
                } else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    SessionState.lastError = context.getString(R.string.internal_error);
                } else if (status == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                    SessionState.lastError = context.getString(R.string.timeout);
                } else {
                    SessionState.lastError = context.getString(R.string.server_issue);
                }
                return null;
            }
        } catch (SocketTimeoutException ex) {
            // SocketTimeoutException and UnknownHostException are IOException subclasses, so they
            // must be caught before the generic Exception clause, which would otherwise take them.
            Utils.traceError();
            SessionState.lastError = context.getString(R.string.timeout);
            throw new ApiException(SessionState.lastError, "");
        } catch (UnknownHostException ex) {
            // Throws device_connectivity without touching lastError, so lastError keeps whatever
            // an earlier call stored.
            Utils.traceError();
            throw new ApiException(context.getString(R.string.device_connectivity), "");
        } catch (TimeoutException ex) {
            Utils.traceError();
            SessionState.lastError = context.getString(R.string.timeout);
            throw new ApiException(SessionState.lastError, "");
        } catch (Exception ex) {
            // Any other failure ends here as network_error, including a null encStr or anything
            // thrown by Utils.parseResponse.
            Utils.traceError();
            SessionState.lastError = context.getString(R.string.network_error);
            throw new ApiException(context.getString(R.string.network_error), "");
        }
    }

}
