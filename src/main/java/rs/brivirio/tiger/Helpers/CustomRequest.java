/*
 * Sends an optional JSON body through Volley and turns the reply into a CustomResponse chosen by
 * its Content-Type header. Volley reads getBody, getBodyContentType and getHeaders while sending,
 * then runs parseNetworkResponse, and deliverResponse passes the result to the listener. JSON
 * becomes an object or array, images keep only their raw bytes, and plain text is wrapped under
 * "text". Any other type, a missing header or a parse failure becomes an error for the error
 * listener.
 */
package rs.brivirio.tiger.Helpers;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomRequest extends Request<CustomResponse> {
    private final JSONObject body;
    private final Response.Listener<CustomResponse> listener;
    /**
     * The field is final and null, so getHeaders always returns the base request's headers.
     */
    private final Map<String, String> headers = null;

    public CustomRequest(int method, String url, JSONObject body, Response.Listener<CustomResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.body = body;
        this.listener = listener;
    }

    @Override
    public byte[] getBody() {
        // With no body, null is returned, so the request carries no payload.
        return body != null ? body.toString().getBytes() : null;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    /**
     * Parse the network response into a JSONObject/JSONArray or another content type.
     * @param response The network response
     * @return A CustomResponse object
     */
    @Override
    public Response<CustomResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String contentType = response.headers.get("Content-Type");
            if (contentType != null) {
                // This is a substring match, so a value like "application/json; charset=utf-8"
                // also counts as JSON.
                if (contentType.contains("application/json")) {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    // Try parsing as JSONObject or JSONArray
                    CustomResponse customResponse;
                    // An object is tried first; if the text is neither an object nor an array, the
                    // second JSONException reaches the outer catch and becomes an error.
                    try {
                        customResponse = new CustomResponse(new JSONObject(jsonString), response.headers, response.data);  // Try parsing as JSONObject
                    } catch (JSONException e) {
                        customResponse = new CustomResponse(new JSONArray(jsonString), response.headers, response.data);  // Fall back to JSONArray
                    }

                    // The cache entry is built from the reply's headers, the same way in every
                    // success branch.
                    return Response.success(customResponse, HttpHeaderParser.parseCacheHeaders(response));
                } else if (contentType.contains("image/jpeg") || contentType.contains("image/png")
                        || contentType.contains("image/gif") || contentType.contains("image/jpg")) {
                    // Image response: empty JSONObject, raw bytes stay in the body
                    JSONObject imageResponse = new JSONObject();
                    CustomResponse customResponse = new CustomResponse(imageResponse, response.headers, response.data);
                    return Response.success(customResponse, HttpHeaderParser.parseCacheHeaders(response));
                } else if (contentType.contains("text/plain")) {
                    // Handle text response
                    String textResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject responseData = new JSONObject(); // Wrap text in a JSONObject
                    // For example, a body of OK becomes {"text":"OK"}.
                    responseData.put("text", textResponse);    // Store the text under the "text" key
                    CustomResponse customResponse = new CustomResponse(responseData, response.headers, response.data);
                    return Response.success(customResponse, HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    // Other content types are not supported
                    return Response.error(new VolleyError("Unsupported content type: " + contentType));
                }
            } else {
                // A reply without a Content-Type header is rejected even when it has a body.
                return Response.error(new VolleyError("Content-Type header is missing"));
            }
        } catch (UnsupportedEncodingException | JSONException e) {
            // An UnsupportedEncodingException comes from a charset name that cannot be decoded.
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    public void deliverResponse(CustomResponse response) {
        // Only successful parses reach this point; errors go to the error listener given to the
        // constructor.
        listener.onResponse(response);
    }
}
