/*
 * Carries out Volley requests with OkHttp: it maps Volley's method constant to an HTTP verb,
 * decides whether a body is sent, merges the headers, sends the request synchronously to the URL
 * the given rewriter returns, and wraps the status, the headers and the body stream in Volley's
 * HttpResponse.
 */
package rs.brivirio.tiger.Calendar;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The device's HTTP stack for Volley: on Android, HttpURLConnection is OkHttp and sends PATCH, which
 * the JDK's HttpURLConnection refuses. Rewrites URLs as HurlStack does.
 */
final class OkHttpStack extends BaseHttpStack {
    /**
     * The indexes match Volley's Request.Method constants, GET = 0 through PATCH = 7, so the
     * method code can index this array directly.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};
    private final OkHttpClient client = new OkHttpClient();
    private final HurlStack.UrlRewriter rewriter;

    OkHttpStack(HurlStack.UrlRewriter rewriter) {
        this.rewriter = rewriter;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        Map<String, String> headers = new HashMap<>(additionalHeaders);
        // Request headers go in after the extra headers, so the request's value wins when both
        // give the same name.
        headers.putAll(request.getHeaders());
        byte[] body = request.getBody();
        // DEPRECATED_GET_OR_POST is -1 and cannot index the array; it becomes POST when there is a
        // body and GET when there is not.
        String method = request.getMethod() == Request.Method.DEPRECATED_GET_OR_POST ? (body == null ? "GET" : "POST") : METHODS[request.getMethod()];
        // OkHttp requires a body for POST, PUT and PATCH and rejects one for GET and HEAD, so the
        // P verbs always get one (an empty array when Volley gave null), DELETE gets one only if
        // Volley supplied it, and the other verbs get none.
        boolean sendsBody = method.startsWith("P") || (method.equals("DELETE") && body != null);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(rewriter.rewriteUrl(request.getUrl()))
                .method(method, sendsBody ? RequestBody.create(body == null ? new byte[0] : body, MediaType.parse(request.getBodyContentType())) : null);
        // builder.header replaces any earlier value for the same name, so each merged header is
        // sent once.
        headers.forEach(builder::header);
        Response response = client.newCall(builder.build()).execute();
        List<Header> list = new ArrayList<>();
        // A header that repeats keeps each value as a separate Header entry.
        for (String name : response.headers().names()) {
            for (String value : response.headers(name)) list.add(new Header(name, value));
        }
        // OkHttp reports -1 as the content length when it is unknown, and that value is passed on;
        // the body stream goes to Volley open, for it to read.
        return new HttpResponse(response.code(), list, (int) response.body().contentLength(), response.body().byteStream());
    }
}
