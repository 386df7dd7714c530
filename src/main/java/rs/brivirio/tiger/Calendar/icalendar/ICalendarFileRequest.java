/*
 * Downloads a room's iCalendar feed with a Volley GET to the URL from room.getExchangeId(). The
 * GET is made conditional by an If-Modified-Since header taken from the modification time of the
 * local file at room.getIcalendarPath(). Successful responses pass through raw to the listener,
 * and both delivery paths, success and error, are recorded in ApiStatsManager under icalendar. A
 * 304 Not Modified, which Volley delivers as an error, is recorded as a successful call before the
 * error listener runs.
 */
package rs.brivirio.tiger.Calendar.icalendar;

import android.net.ParseException;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.TimeZone;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rs.brivirio.tiger.Helpers.ApiStatsManager;
import rs.brivirio.tiger.Models.Room;

import unnamed.AppLogger;

public class ICalendarFileRequest extends Request<NetworkResponse> {

    private static final String TAG = ICalendarFileRequest.class.getSimpleName();
    private final Response.Listener<NetworkResponse> listener;
    private final Room room;

    public ICalendarFileRequest(Room room, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(Method.GET, room.getExchangeId(), errorListener);
        this.listener = listener;
        this.room = room;
    }

    @Override
    public Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The raw response, body included, goes to the listener unparsed, with a cache entry built
        // from its headers.
        return Response.success(response,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public void deliverError(VolleyError error) {
        // Volley reports 304 as an error; counting it as a success keeps an unchanged calendar
        // from being recorded as a failed call.
        if(error.networkResponse!=null&&error.networkResponse.statusCode == 304) {
            ApiStatsManager.recordExternalCalendarCall("icalendar", true);
        } else {
            ApiStatsManager.recordExternalCalendarCall("icalendar", false);
        }
        super.deliverError(error);
    }

    @Override
    public void deliverResponse(NetworkResponse response) {
        ApiStatsManager.recordExternalCalendarCall("icalendar", true);
        listener.onResponse(response);
    }

    @Override
    public VolleyError parseNetworkError(VolleyError volleyError) {
        // A missing connection is reported as a plain NetworkError, so listeners see one error
        // type for both cases.
        if (volleyError instanceof NoConnectionError) {
            return new NetworkError();
        }
        return super.parseNetworkError(volleyError);
    }

    @Override
    public Priority getPriority() {
        return Priority.NORMAL;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Copied into a new map so the added header does not alter what the superclass returned.
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        File file = new File(room.getIcalendarPath());
        // HTTP date format with English names in the GMT zone: weekday, day, month, year, then
        // HH:mm:ss GMT.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            // Without a local file no header is added, so the request is an unconditional GET for
            // the full calendar.
            if (file.exists()) {
                long lastModified = file.lastModified();
                String lastModifiedString = sdf.format(new Date(lastModified));
                AppLogger.debug(TAG, "Last modified date: " + lastModifiedString);
                headers.put("If-Modified-Since", lastModifiedString);
            } else {
                AppLogger.debug(TAG, "File does not exist on path : " + room.getIcalendarPath());
            }
        } catch (ParseException e) {
            AppLogger.error(TAG, "Error parsing date " + e.getMessage());
        }
        return headers;
    }
}
