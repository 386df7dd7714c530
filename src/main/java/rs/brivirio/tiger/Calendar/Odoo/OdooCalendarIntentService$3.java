package rs.brivirio.tiger.Calendar.Odoo;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.Calendar.IReservationResponseListener;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.ExceptionThrowers;
import unnamed.HttpCall;
import unnamed.HttpCallback;
import unnamed.HttpResponse;

/**
 * Handles the search_read response. It turns each returned event into a Reservation for the room
 * and delivers the list, or an error, on the main thread.
 */
class OdooCalendarIntentService$3 implements HttpCallback {
    final OdooCalendarIntentService service;
    final IReservationResponseListener listener;
    final Room room;

    public OdooCalendarIntentService$3(OdooCalendarIntentService svc, IReservationResponseListener listener, Room room) {
        service = svc;
        this.listener = listener;
        this.room = room;
    }

    @Override
    public void onFailure(HttpCall call, IOException e) {
        OdooCalendarIntentService.getMainThreadHandler(service).post(() -> OdooCalendarIntentService$3.reportFailure(listener, e));
    }

    private static void reportFailure(IReservationResponseListener listener, IOException e) {
        listener.error(e);
    }

    @Override
    public void onResponse(HttpCall call, HttpResponse response) {
        try {
            // The status is thrown as an exception so it reaches the listener through the catch
            // below.
            if (!response.isSuccessful) {
                throw new IOException("HTTP error: " + response.code);
            }
            JSONObject respJson = new JSONObject(response.body.string());
            // Odoo reports errors inside a successful HTTP response, so the body is checked too.
            if (respJson.has("error")) {
                OdooCalendarIntentService.getMainThreadHandler(service).post(() -> OdooCalendarIntentService$3.reportApiError(listener, respJson));
                return;
            }

            JSONArray results = respJson.optJSONArray("result");
            ArrayList<Reservation> reservationsList = new ArrayList<>();
            DeviceInfo info = new DeviceInfo();

            // A missing or non-array result gives an empty list, not an error.
            if (results != null) {
                for (int i = 0; i < results.length(); i++) {
                    JSONObject item = results.getJSONObject(i);
                    OdooCalendarEventResource resource = new OdooCalendarEventResource(item, room);
                    
                    // Overview screens get every event in the window. Other device types only get
                    // events that isUpcoming() accepts.
                    if (info.getDeviceType().equals("overview-screen")) {
                        reservationsList.add(resource.getReservation());
                    } else if (resource.isUpcoming()) {
                        reservationsList.add(resource.getReservation());
                    }
                }
            }

            OdooCalendarIntentService.getMainThreadHandler(service).post(() -> OdooCalendarIntentService$3.reportSuccess(listener, reservationsList));

        } catch (Exception e) {
            OdooCalendarIntentService.getMainThreadHandler(service).post(() -> OdooCalendarIntentService$3.reportResponseError(listener, e));
        }
    }

    private static void reportApiError(IReservationResponseListener listener, JSONObject respJson) {
        try {
            listener.error(new Exception(respJson.getJSONObject("error").toString()));
        } catch (JSONException e) {
            // Thrown only if "error" is not a JSON object; it is passed on unchecked.
            ExceptionThrowers.rethrow(e);
        }
    }

    private static void reportSuccess(IReservationResponseListener listener, ArrayList<Reservation> reservationsList) {
        listener.success(reservationsList);
    }

    private static void reportResponseError(IReservationResponseListener listener, Exception e) {
        listener.error(e);
    }
}
