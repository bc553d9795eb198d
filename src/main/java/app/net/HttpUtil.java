/*
 * Sends HTTP or HTTPS requests through HttpURLConnection and returns the response body as a
 * string, either with a plain string body (sendRequest) or as a multipart/form-data upload built
 * from string fields and UploadFile parts (sendMultipart). Both paths get a configured connection
 * from openConnection, add the verification and Authorization headers, write a body, then call
 * readResponse. readResponse stores the status in the static responseCode and returns either the
 * error body or the normal body. The static authToken and responseCode are shared by every call in
 * the process.
 */
package app.net;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

public class  HttpUtil {

    /**
     * Encodes request bodies and multipart headers, and is sent as the Charset header.
     */
    private final static String CHARSET = "utf-8";

    /**
     * Status of the response most recently read by readResponse; each request overwrites it, so it
     * reflects whichever call finished last.
     */
    public static int responseCode;
    /**
     * Bearer token read by both send methods: sendRequest omits the header when it is empty or
     * equals "LoginRegist", while sendMultipart adds it unconditionally.
     */
    public static String authToken;

    /**
     * Decodes the whole stream as UTF-8 in 1024-char chunks and closes the stream in finally, even
     * when reading fails.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringWriter writer = new StringWriter();

            char[] buffer = new char[1024];
            // read returns -1 at end of stream, which ends the loop.
            for (int n = reader.read(buffer); n > 0; n = reader.read(buffer)) {
                writer.write(buffer, 0, n);
            }

            return writer.toString();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Timeouts are in milliseconds. For non-GET methods params is written as the body, so it must
     * then be non-null. Returns null when TLS setup fails, because those two exceptions are only
     * printed.
     */
    public static String sendRequest(String requestUrl, String strMethod, String contentType, String params, int connectTimeout, int readTimeout) throws IOException {
        String result = null;
        HttpURLConnection conn = null;
        OutputStream out = null;
        try {
            URL url = new URL(requestUrl);
            conn = openConnection(url, strMethod, contentType);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.addRequestProperty("RequestVerificationToken", "YOUR_REQUEST_VERIFICATION_TOKEN");
            if(!TextUtils.isEmpty(authToken) && !"LoginRegist".equals(authToken)) conn.addRequestProperty("Authorization", "bearer " + authToken);

            // GET sends no body; openConnection enables output only for other methods, so
            // getOutputStream is skipped here.
            if (!"GET".equals(strMethod)) {
                out = conn.getOutputStream();
                out.write(params.getBytes(CHARSET));
            }
            // The body is already fully written; readResponse sends the request, and the output
            // stream is closed afterwards in finally.
            result = readResponse(conn);
        } catch (ConnectException e) {
            throw e;
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Builds the body by hand: each string field, then each file, is preceded by "\r\n--" +
     * boundary + "\r\n". For boundary "12345" and field a=1 this gives
     * "\r\n--12345\r\nContent-Disposition:form-data;name=\"a\"\r\nContent-Type:text/plain\r\n\r\n1".
     * Both maps are iterated, so both must be non-null.
     */
    public static String sendMultipart(String requestUrl, String strMethod, Map<String, String> paramMap, Map<String, UploadFile> fileMap, int connectTimeout, int readTimeout) throws IOException {
        String boundary = "" + System.currentTimeMillis();
        String contentType, result = null;
        HttpURLConnection conn = null;
        OutputStream out = null;
        try {
            // setup failures from the TLS context are only logged; writing then proceeds with whatever connection exists
            try {
                URL url = new URL(requestUrl);
                contentType = "multipart/form-data;charset=" + CHARSET + ";boundary=" + boundary;
                conn = openConnection(url, strMethod, contentType);
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(readTimeout);
                conn.addRequestProperty("RequestVerificationToken", "YOUR_REQUEST_VERIFICATION_TOKEN");
                conn.addRequestProperty("Authorization", "Bearer " + authToken);
            } catch (IOException e) {
                throw e;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

            out = conn.getOutputStream();

            // The leading CRLF also ends the previous part's content, so buildFormField and the
            // file bytes need no terminator of their own.
            byte[] delimiterBytes = ("\r\n--" + boundary + "\r\n").getBytes(CHARSET);
            byte[] paramBytes, fileBytes;

            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                paramBytes = buildFormField(entry.getKey(), entry.getValue(), CHARSET);
                out.write(delimiterBytes);
                out.write(paramBytes);
            }

            for (Map.Entry<String, UploadFile> entry : fileMap.entrySet()) {
                UploadFile uf = entry.getValue();
                // getMimeType sniffs the file's bytes through getContent, which caches them, so
                // the file is read from disk only once.
                paramBytes = buildFileField(entry.getKey(), uf.getName(), uf.getMimeType(), CHARSET);

                out.write(delimiterBytes);
                out.write(paramBytes);
                fileBytes = uf.getContent();
                out.write(fileBytes);
            }
            // The closing boundary adds the trailing "--" that ends the multipart body.
            delimiterBytes = ("\r\n--" + boundary + "--\r\n").getBytes(CHARSET);
            out.write(delimiterBytes);
            result = readResponse(conn);
        } finally {
            if (out != null) {
                out.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Returns the error body for error statuses instead of throwing.
     */
    protected static String readResponse(HttpURLConnection conn) throws IOException {
        String result;
        // The status is read first: the error stream exists only once the response has been read.
        responseCode = conn.getResponseCode();
        // Non-null only when the server answered with an error status and sent a body.
        InputStream errStream = conn.getErrorStream();
        if (null == errStream) {
            result = readStream(conn.getInputStream());
        } else {
            result = readStream(errStream);
            // An empty error body falls back to the status reason phrase, e.g. "Not Found" for
            // 404.
            if (TextUtils.isEmpty(result)) {
                result = conn.getResponseMessage();
            }
        }
        return result;
    }

    /**
     * Only configures the connection and does not connect, so callers can still set timeouts and
     * headers. For https it installs a socket factory from a fresh TLS context that offers no
     * client keys. Non-GET methods enable output and set Accept and User-Agent. Content-Type and
     * Charset are set for every method.
     */
    public static HttpURLConnection openConnection(URL url, String strMethod, String contentType) throws IOException , NoSuchAlgorithmException, KeyManagementException {
        HttpURLConnection conn = null;
        try {
            if ("https".equals(url.getProtocol())) {
                SSLContext ctx = null;
                ctx = SSLContext.getInstance("TLS");
                // null trust managers select the platform's default certificate validation
                ctx.init(new KeyManager[0], null, new SecureRandom());
                final HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                https.setSSLSocketFactory(ctx.getSocketFactory());
                conn = https;
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            // An unrecognised method name throws ProtocolException, which is an IOException.
            conn.setRequestMethod(strMethod);

            if (!"GET".equals(strMethod)) {
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Accept", "text/xml,text/json,text/javascript,text/html");
                conn.setRequestProperty("User-Agent", "top-sdk-java");
            }
            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("Charset", CHARSET);
            return conn;
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (ConnectException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Writes the part headers and the value with no trailing CRLF; the next delimiter supplies it.
     */
    private static byte[] buildFormField(String name, String value, String charset) throws UnsupportedEncodingException {
        StringBuilder buffer = new StringBuilder();
        buffer.append("Content-Disposition:form-data;name=\"").append(name).append("\"\r\n");
        buffer.append("Content-Type:text/plain\r\n\r\n").append(value);
        return buffer.toString().getBytes(charset);
    }

    /**
     * Produces only the part headers; sendMultipart writes the file bytes directly after them.
     */
    private static byte[] buildFileField(String name, String filename, String mime, String charset) throws UnsupportedEncodingException {

        StringBuilder buffer = new StringBuilder();
        buffer.append("Content-Disposition:form-data;name=\"").append(name).append("\"");
        buffer.append(";filename=\"").append(filename).append("\"\r\n");
        buffer.append("Content-Type:").append(mime).append("\r\n\r\n");
        return buffer.toString().getBytes(charset);
    }


}
