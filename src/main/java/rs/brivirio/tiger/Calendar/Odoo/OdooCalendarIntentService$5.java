package rs.brivirio.tiger.Calendar.Odoo;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Calendar.IReservationResponseListener;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.DatabaseExecutor;
import rs.brivirio.tiger.Models.Reservation;

import unnamed.ExceptionThrowers;
import unnamed.HttpCall;
import unnamed.HttpCallback;
import unnamed.HttpResponse;

/**
 * Handles the create, write or unlink response. On success it stores the reservation locally and
 * reports it as a one-item list on the main thread.
 */
class OdooCalendarIntentService$5 implements HttpCallback {
    final OdooCalendarIntentService service;
    final IReservationResponseListener listener;
    final boolean isNew;
    final Reservation reservation;

    public OdooCalendarIntentService$5(
        OdooCalendarIntentService svc,
        IReservationResponseListener listener,
        boolean isNew,
        Reservation reservation
    ) {
        service = svc;
        this.listener = listener;
        this.isNew = isNew;
        this.reservation = reservation;
    }

    @Override
    public void onFailure(HttpCall call, IOException e) {
        OdooCalendarIntentService.getMainThreadHandler(service).post(() -> OdooCalendarIntentService$5.reportFailure(listener, e));
    }

    private static void reportFailure(IReservationResponseListener listener, IOException e) {
        listener.error(e);
    }

    @Override
    public void onResponse(HttpCall call, HttpResponse response) {
        try {
            if (!response.isSuccessful) {
                throw new IOException("HTTP error: " + response.code);
            }
            JSONObject respJson = new JSONObject(response.body.string());
            if (respJson.has("error")) {
                OdooCalendarIntentService.getMainThreadHandler(service).post(() -> OdooCalendarIntentService$5.reportApiError(listener, respJson));
                return;
            }

            // If new record, register the assigned Odoo integer ID
            if (isNew) {
                // create can return one id or a list of ids; 42 and [42] both give 42. Any other
                // shape leaves the id at 0.
                Object resultId = respJson.get("result");
                int idInt = 0;
                if (resultId instanceof Integer) {
                    idInt = (int) resultId;
                } else if (resultId instanceof JSONArray) {
                    idInt = ((JSONArray) resultId).getInt(0);
                }
                // The local id is built from the Odoo id and the room id.
                reservation.setId(Reservation.generateId(String.valueOf(idInt), reservation.getRoom().getId()));
            }

            ArrayList<Reservation> reservationsList = new ArrayList<>();
            // The same path also runs after unlink, so a deleted event's reservation is still
            // stored and reported.
            reservationsList.add(reservation);

            // Store the reservation in the local database
            DatabaseExecutor.execute(DatabaseExecutor.Priority.NORMAL, () -> {
                try {
                    Utils.getDatabaseHelper(App.getContext()).getDaoObject(Reservation.class).createOrUpdate(reservation);
                } catch (Exception ignored) {
                }
            });

            OdooCalendarIntentService.getMainThreadHandler(service).post(() -> OdooCalendarIntentService$5.reportSuccess(listener, reservationsList));

        } catch (Exception e) {
            OdooCalendarIntentService.getMainThreadHandler(service).post(() -> OdooCalendarIntentService$5.reportResponseError(listener, e));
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
