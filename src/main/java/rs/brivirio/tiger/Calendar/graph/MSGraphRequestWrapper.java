/*
 * Sends one JSON request to the Graph endpoints through Volley, adding a bearer Authorization
 * header and a GMT time-zone preference. The request goes onto the shared calendar queue, so the
 * result reaches the caller only through the given listener or error listener.
 */
package rs.brivirio.tiger.Calendar.graph;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rs.brivirio.tiger.Common.Utils;

public class MSGraphRequestWrapper
{
    private static final String TAG = MSGraphRequestWrapper.class.getSimpleName();

    /**
     * A null jsonRequest sends no body, as in the GET page fetches; the access token must be
     * current, since it is not refreshed here.
     */
    public static void callGraphAPIUsingVolley(
            int method,
            String URL,
            JSONObject jsonRequest,
            final String accessToken,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener)
    {
        final String METHOD = "Authorization";
        final String METHOD_VALUE = "Bearer ";

        // add headers <key,value>
        String auth_string = METHOD_VALUE + accessToken;

        Request<JSONObject> request = new JsonObjectRequest(
                method, URL, jsonRequest, listener, errorListener
        )
        {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<>();
                headers.put(METHOD, auth_string);
                // Asks the service to give event times in GMT, which matches the literal Z in
                // GraphCalendarIntentService's date format.
                headers.put("Prefer", "outlook.timezone=GMT");
                return headers;
            }
        };

        // 3000 ms initial timeout with Volley's default retry count and backoff. POST is not
        // retried, since resending it could create the same item twice.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, method == Request.Method.POST ? 0 : DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);

        Utils.calendarRequestQueue.add(request);
    }

}
