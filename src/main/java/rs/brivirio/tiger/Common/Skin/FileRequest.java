/*
 * Downloads a URL with an HTTP GET through Volley and hands the whole NetworkResponse, including
 * status, headers and raw body bytes, to the success listener without decoding it. Volley first
 * calls parseNetworkResponse, then passes its result to deliverResponse.
 */
package rs.brivirio.tiger.Common.Skin;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

public class FileRequest extends Request<NetworkResponse> {

    private static final String TAG = "FileRequest";
    private final Response.Listener<NetworkResponse> listener;

    public FileRequest(String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    public Priority getPriority() {
        return Priority.NORMAL;
    }

    @Override
    public VolleyError parseNetworkError(VolleyError volleyError) {
        // Reports a missing connection as a plain NetworkError, so error listeners get one type
        // for both cases.
        if (volleyError instanceof NoConnectionError) {
            return new NetworkError();
        }

        return super.parseNetworkError(volleyError);
    }

    @Override
    public Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {

        // The cache entry is built from the response's own HTTP caching headers.
        return Response.success(
                response,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }
}
