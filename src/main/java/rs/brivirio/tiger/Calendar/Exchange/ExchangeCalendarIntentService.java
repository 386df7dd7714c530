/*
 * Synchronises room bookings with an Exchange server through Exchange Web Services: it reads a
 * room mailbox's calendar appointments for a time window and turns them into Reservation objects,
 * and it writes reservations back as appointments. On an existing reservation it ends or deletes
 * the remote appointment, and each result is stored locally. Every remote call goes through
 * getService, which first syncs OAuth tokens between shared preferences and the preference store
 * and refreshes an expired bearer token. It then builds and caches one CustomExchangeService.
 * getReservations and insertReservation report outcomes to their listener and record success or
 * failure with ApiStatsManager.
 */
package rs.brivirio.tiger.Calendar.Exchange;

import java.net.URI;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.misc.error.ServiceError;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.enumeration.service.SendInvitationsOrCancellationsMode;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceResponseException;
import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.AppointmentSchema;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.credential.ExchangeCredentials;
import microsoft.exchange.webservices.data.property.complex.EmailAddress;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.Mailbox;
import microsoft.exchange.webservices.data.search.CalendarView;
import microsoft.exchange.webservices.data.search.FindItemsResults;

import org.joda.time.DateTime;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Calendar.EwsLogin;
import rs.brivirio.tiger.Calendar.ExternalCalendarIntentService;
import rs.brivirio.tiger.Calendar.IReservationPaginationResponseListener;
import rs.brivirio.tiger.Calendar.IReservationResponseListener;
import rs.brivirio.tiger.Calendar.OAuthToken;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.ApiStatsManager;
import rs.brivirio.tiger.Helpers.DatabaseExecutor;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.AppLogger;
import unnamed.CalendarDefaults;
import unnamed.ResourceIds;
import unnamed.ReservationStoreTask;
import unnamed.Checks;

/**
 * Provides CRUD for Exchange
 */

public class ExchangeCalendarIntentService extends ExternalCalendarIntentService<ExchangeCalendarEventResource> {

    private static final String TAG = ExchangeCalendarIntentService.class.getSimpleName();
    /**
     * Cached credentials, reused by getCredentials until set back to null when the service is
     * first built or after a token refresh.
     */
    private ExchangeCredentials credentials;
    /**
     * Cached Exchange client, created on the first getService call and reused by every later call.
     */
    private CustomExchangeService service;

    /**
     * Both static helpers persist through the given instance's DAO with createOrUpdate, so an
     * existing row is updated and a missing one is inserted.
     */
    public static void createOrUpdateReservation(ExchangeCalendarIntentService service, Reservation reservation) {
        service.persistReservation(reservation);
    }

    public static void createOrUpdateChangedReservation(ExchangeCalendarIntentService service, Reservation reservation) {
        service.persistChangedReservation(reservation);
    }

    // point commons-logging at its SimpleLog (the android.* names are for Android-packaged copies)
    static {
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
        System.setProperty("android.org.apache.commons.logging.Log", "android.org.apache.commons.logging.impl.SimpleLog");
        System.setProperty("android.org.apache.commons.logging.LogFactory", "android.org.apache.commons.logging.impl.LogFactoryImpl");
    }

    public ExchangeCalendarIntentService() {
        super(TAG);
    }

    /**
     * An active OAuth session wins over stored email and password even when both are set; the
     * password route needs both values non-null and non-empty, and when neither route applies the
     * method logs and throws instead of returning null.
     */
    private ExchangeCredentials getCredentials() throws Exception {
        if (credentials != null) {
            return credentials;
        } else {
            String email = getPreferenceStore().getValue("ews_email");
            String password = getPreferenceStore().getValue("ews_password");
            if (BearerTokenCredentials.checkOauthActive()) {
                credentials = new BearerTokenCredentials(BearerTokenCredentials.getAccessToken());
                return credentials;
            }
            if (email != null && !email.equals("") && password != null && !password.equals("")) {
                credentials = EwsLogin.credentials(email, password);
                return credentials;
            }
            else {
                AppLogger.error(TAG, "Exception : %s ", "Missing email or password global preference");
                throw new Exception("Missing email or password global preference");
            }
        }
    }

    /**
     * Finds the room among the rooms of the configured room list by comparing its exchange id with
     * each address. It returns null when nothing matches, when the room-list preference is missing
     * or when the room has no exchange id; the last two cases are also reported through Checks.
     */
    private EmailAddress getEmailAddress(Room room) throws Exception {
        if (room.getExchangeId() != null) {
            String roomListEmail = getPreferenceStore().getValue("ews_room_list_email");
            if (roomListEmail != null) {
                for (EmailAddress address : getService().getRooms(EmailAddress.getEmailAddressFromString(roomListEmail))) {
                    if (room.getExchangeId().equals(address.getAddress())) {
                        return address;
                    }
                }
                return null;
            } else {
                AppLogger.error(TAG, "NullPointerException : %s ", "Get email address : Missing preference EWS room list");
                Checks.report("Get email address : Missing preference EWS room list");
                return null;
            }
        }
        else {
            AppLogger.error(TAG, "NullPointerException : %s ", "Get email address : getExchangeId() returned null");
            Checks.report("Get email address : getExchangeId() returned null");
            return null;
        }
    }

    /**
     * Yields the display name Exchange holds for the room, or null whenever getEmailAddress finds
     * no address.
     */
    private String getRemoteRoomName(Room room) throws Exception {
        EmailAddress address = getEmailAddress(room);
        return address != null? address.getName() : null;
    }

    /**
     * Runs in three steps whose order matters: seed BearerTokenCredentials with the current
     * tokens, refresh them if expired, then build the client on first use so its credentials use
     * the freshest token.
     */
    private CustomExchangeService getService() throws Exception {

        OAuthToken oAuthToken = new OAuthToken();
        oAuthToken.populateFromSharedPreferences();

        // Tokens in shared preferences take priority; when either is missing, the preference store
        // values are used and copied into shared preferences, so the next call takes the first
        // branch.
        if (oAuthToken.getAccessToken() != null && oAuthToken.getRefreshToken() != null) {
            BearerTokenCredentials.setParams(oAuthToken.getAccessToken(), oAuthToken.getRefreshToken(), App.getStringFromValues(ResourceIds.OFFICE365_CLIENT_ID), App.getStringFromValues(ResourceIds.OFFICE365_CLIENT_SECRET));
        }

        else {
            BearerTokenCredentials.setParams(getPreferenceStore().getValue("access_token"), getPreferenceStore().getValue("refresh_token"), App.getStringFromValues(ResourceIds.OFFICE365_CLIENT_ID), App.getStringFromValues(ResourceIds.OFFICE365_CLIENT_SECRET));
            oAuthToken.setAccessToken(BearerTokenCredentials.getAccessToken());
            oAuthToken.setRefreshToken(BearerTokenCredentials.getRefreshToken());

            oAuthToken.saveToSharedPreferences();
        }

        // A refresh happens only for an active OAuth session with an expired access token; an
        // already-built client then gets new credentials, since its old ones hold the expired
        // token.
        if (BearerTokenCredentials.checkOauthActive() && BearerTokenCredentials.isAccessTokenExpired()) {
            BearerTokenCredentials.refreshToken();
            if (service != null) {
                // the cached credentials still carry the old token
                credentials = null;
                service.setCredentials(getCredentials());
            }

            // Clearing first keeps stale token fields from surviving into the saved token; the new
            // values then go to both the preference store and shared preferences so both sources
            // agree.
            oAuthToken.clearFromSharedPreferences();
            oAuthToken.setAccessToken(BearerTokenCredentials.getAccessToken());
            oAuthToken.setRefreshToken(BearerTokenCredentials.getRefreshToken());
            oAuthToken.setTokenType("Bearer");
            oAuthToken.setLastTokenUpdateTime(Utils.getCurrentUnixTimestamp());

            getPreferenceStore().updateValue("access_token", oAuthToken.getAccessToken());
            getPreferenceStore().updateValue("refresh_token", oAuthToken.getRefreshToken());
            getPreferenceStore().updateValue("token_type", oAuthToken.getTokenType());
            // The preference store holds only strings, so the Unix timestamp is saved in text
            // form.
            getPreferenceStore().updateValue("last_token_update_timestamp", String.valueOf(oAuthToken.getLastTokenUpdateTime()));
            oAuthToken.saveToSharedPreferences();
        }

        // On first build the cached credentials are dropped so getCredentials reads the current
        // token. Without a host preference the method logs, reports and returns null, and callers
        // then fail on the null client inside their own try blocks.
        if (service == null) {
            credentials = null;
            service = new CustomExchangeService(ExchangeVersion.Exchange2010_SP2);
            String apiUrl = getApiUrl();
            String host = getPreferenceStore().getValue("ews_host");
            if (host != null && !host.equals("")) {
                service.setCredentials(getCredentials());
                service.setUrl(new URI(apiUrl));
            }
            else {
                AppLogger.error(TAG, "NullPointerException : %s ", "Global preference EWS host url not found");
                Checks.report("Global preference EWS host url not found");
                return null;
            }

        }
        return service;
    }

    private void persistReservation(Reservation reservation) {
        getHelper().getDaoObject(Reservation.class).createOrUpdate(reservation);
    }

    private void persistChangedReservation(Reservation reservation) {
        getHelper().getDaoObject(Reservation.class).createOrUpdate(reservation);

    }

    /**
     * A resource is built for every appointment, but only those not cancelled reach the inherited
     * conversion, so cancelled meetings never become reservations.
     */
    private List<Reservation> responseToReservationList(FindItemsResults<Appointment> results, Room room) throws Exception {
        ArrayList<ExchangeCalendarEventResource> resources = new ArrayList<>();
        for (Appointment appointment : results) {
            ExchangeCalendarEventResource resource = new ExchangeCalendarEventResource(appointment, room, getService());
            if (!appointment.getIsCancelled()) {
                resources.add(resource);
            }
        }
        return externalCalendarResourceToReservation(resources);
    }

    @Override
    public String getApiUrl() {
        // The endpoint is the host preference with the standard EWS path appended.
        return getPreferenceStore().getValue("ews_host") + "/EWS/Exchange.asmx";
    }

    @Override
    public String getDateFormat() {
        return null;
    }

    @Override
    public void getReservations(Room room, DateTime startTime, DateTime endTime, IReservationResponseListener listener) {
        try {
            AppLogger.info(TAG, "Fetching reservations from : [%s] to : [%s] for room : [%s] ", startTime, endTime, room.toString());
            CalendarView calendarView;
            // The given window is used only when both ends are present; if either is missing, the
            // window runs from now to the default lookahead months ahead.
            if (startTime != null && endTime != null) {
                calendarView = new CalendarView(startTime.toDate(), endTime.toDate());
            } else {
                //set default values
                calendarView = new CalendarView(new DateTime().toDate(), new DateTime().plusMonths(App.getIntFromValues(CalendarDefaults.EXCHANGE_DEFAULT_LOOKAHEAD_MONTHS)).toDate());
            }
            // If neither start nor end date are provided and device is an overview screen, set default look back hours
            if (deviceInfo.getDeviceType().equals("overview-screen") && startTime == null && endTime == null) {
                // Overview screens with no window given also look back the default number of
                // hours, so meetings that started recently are still returned.
                calendarView = new CalendarView(new DateTime().minusHours(App.getIntFromValues(CalendarDefaults.DEFAULT_LOOK_BACK_HOURS)).toDate(), new DateTime().plusMonths(App.getIntFromValues(CalendarDefaults.EXCHANGE_DEFAULT_LOOKAHEAD_MONTHS)).toDate());
            }
            // The room's exchange id is used as a mailbox address, and that mailbox's Calendar
            // folder is searched.
            Mailbox mailbox = Mailbox.getMailboxFromString(room.getExchangeId());
            FolderId folderId = new FolderId(WellKnownFolderName.Calendar, mailbox);
            FindItemsResults<Appointment> response = getService().findAppointments(folderId, calendarView);

            // Casting to items
            ArrayList<Item> items = new ArrayList<Item>();
            for (Appointment appointment : response) {
                items.add(appointment);
            }
            // Find results do not carry the item body, so first-class properties plus Body are
            // loaded in one batch onto the same appointment objects that response later yields;
            // the call is skipped when nothing was found.
            if (items.size() > 0) {
                PropertySet itemProperties = new PropertySet(BasePropertySet.FirstClassProperties, ItemSchema.Body);
                getService().loadPropertiesForItems(items, itemProperties);
            }

            // Fetch room details to update the room name
            final String remoteRoomName = getRemoteRoomName(room);
            // The returned room, possibly with its name updated, is the one attached to the
            // converted reservations.
            room = updateRoomNameIfNecessary(remoteRoomName, room);
            listener.success(responseToReservationList(response, room));
            ApiStatsManager.recordExternalCalendarCall("exchange", true);
        } catch (Exception e) {
            ApiStatsManager.recordExternalCalendarCall("exchange", false);
            // If handleRoomError fails with an SQLException, the listener gets that error first
            // and then the original one, so it can be called twice.
            if (e instanceof ServiceResponseException) {
                try {
                    handleRoomError(e, room);
                } catch (SQLException e1) {
                    listener.error(e1);
                }
            }
            listener.error(e);
        }
    }

    @Override
    public void getReservationsWithPagination(OAuthToken token, Room room, String pageToken, IReservationPaginationResponseListener responseListener) {
        AppLogger.info(TAG, "This shouldn't be used");
    }

    @Override
    public String getTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public String getTokenUrl() {
        return null;
    }

    @Override
    public void handleRoomError(Exception e, Room room) throws SQLException {
        ServiceResponseException se = (ServiceResponseException) e;
        ServiceError code = se.getResponse().getErrorCode();
        if (code == ServiceError.ErrorNonExistentMailbox) {
            try {
                EmailAddress emailAddress = getEmailAddress(room);
                if (emailAddress == null) {
                    AppLogger.warn(TAG, "Non existent mailbox and email address not found, correcting " +
                            "db");
                    correctMissingRoomError(room);
                }
            } catch (Exception e1) {
                AppLogger.error(TAG, "Failed to handle room error: %s", e1.getMessage());
                if (e1 instanceof SQLException) {
                    throw new SQLException(e1);
                }
            }
        }
    }

    @Override
    public void insertReservation(Reservation reservation, IReservationResponseListener listener) {

        try {
            AppLogger.info(TAG, "Inserting  reservation : [%s] ", reservation.toString());
            throwErrorIfRoomIsNotFree(reservation);

            // shorten or delete the existing remote appointment
            if (reservation.getId() != null) {

                try {
                    if (reservation.getState() == 2) {
                        // The appointment is bound by the id Reservation.getOriginalId derives
                        // from the reservation id, loading only subject, start and end.
                        final String originalIdIfRecurrence = Reservation.getOriginalId(reservation.getId());
                        Appointment appointment = Appointment.bind(getService(), new ItemId(originalIdIfRecurrence), new PropertySet(ItemSchema.Subject, AppointmentSchema.Start, AppointmentSchema.End));
                        // If the appointment started more than 60000 ms ago, it is ended now and
                        // attendees are notified; for example, a start at 10:00 and now at 10:05
                        // gives 300000 ms, so the end becomes 10:05. Otherwise it is hard-deleted;
                        // for example, a start at 10:00:30 with now at 10:01:00 gives 30000 ms.
                        if (new Date().getTime() - appointment.getStart().getTime() > 60000) {
                            appointment.setEnd(new Date());
                            appointment.update(ConflictResolutionMode.AlwaysOverwrite, SendInvitationsOrCancellationsMode.SendToAllAndSaveCopy);
                            AppLogger.info(TAG, "Appointment updated for reservation : %s ", reservation.toString());
                        }
                        else
                        {
                            appointment.delete(DeleteMode.HardDelete);
                            AppLogger.info(TAG, "Appointment deleted for reservation : %s ", reservation.toString());
                        }
                        ApiStatsManager.recordExternalCalendarCall("exchange", true);
                    }
                }
                catch (Exception e)
                {
                    // A failure here is only logged and counted; the method still goes on to store
                    // the reservation locally and report success.
                    ApiStatsManager.recordExternalCalendarCall("exchange", false);
                    AppLogger.error(TAG, "Reservation  insertion error: %s ", e.getMessage());
                }
            }

            ArrayList<Reservation> reservations = new ArrayList<>();

            //add to remote
            if (reservation.getId() == null) {

                ExchangeCalendarEventResource resource = new ExchangeCalendarEventResource(reservation, getService());
                Appointment appointment = resource.getExternalEntity();
                AppLogger.info(TAG, "Saving to %s : new reservation ", reservation.getRoom().getExchangeId());
                appointment.save(new FolderId(WellKnownFolderName.Calendar, new Mailbox(reservation.getRoom().getExchangeId())));
                // Reloading after save gives the server-assigned id and fields, so the stored
                // reservation is built from the server's copy rather than the local input.
                appointment.load();
                ExchangeCalendarEventResource fromAppointment = new ExchangeCalendarEventResource(appointment, reservation.getRoom(), getService());
                Reservation newReservation = fromAppointment.getReservation();
                reservations.add(newReservation);
                DatabaseExecutor.execute(DatabaseExecutor.Priority.NORMAL, new ReservationStoreTask(this, newReservation, (byte) 0));
                listener.success(reservations);
                AppLogger.info(TAG, "Reservation saved successfully : [%s]", reservation);
            }

            //update any local references
            if (reservation.getId() != null && (reservation.getState() == 2 || reservation.getState() == 1)) {
                // Only an existing reservation is updated here; a new one was answered above, so
                // the listener gets success once.
                reservations.add(reservation);
                DatabaseExecutor.execute(DatabaseExecutor.Priority.NORMAL, new ReservationStoreTask(this, reservation, (byte) 1));
                listener.success(reservations);
                AppLogger.info(TAG, "Saving to %s : new reservation ", reservation.getRoom().getExchangeId());
            }

            // This counts one more success per call, so the state-2 path records two successes
            // when the remote change also worked.
            ApiStatsManager.recordExternalCalendarCall("exchange", true);
        } catch (Exception e) {
            ApiStatsManager.recordExternalCalendarCall("exchange", false);
            AppLogger.error(TAG, "Reservation insertion failed for : [%s] : Error : [%s]", reservation, e.getMessage());
            listener.error(e);
        }
    }
}
