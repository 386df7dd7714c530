/*
 * Wraps a failure in a message and, when the cause is a Volley error carrying a network response,
 * records its HTTP status and a filtered set of diagnostic headers. The two-argument constructor
 * builds the message from the response body if present, else from the cause's own message. It sets
 * the status to NO_STATUS when there is no response and keeps only headers whose lower-cased names
 * are listed in DIAGNOSTIC_HEADERS. The other two constructors always leave the status at
 * NO_STATUS and the header string empty.
 */
package unnamed;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class NetworkResponseException extends Exception {
    public static final int NO_STATUS = -1;
    /**
     * The entries are lower case because incoming names are lower-cased with Locale.ROOT before
     * lookup, so Retry-After matches retry-after.
     */
    private static final List<String> DIAGNOSTIC_HEADERS = Arrays.asList(
            "request-id",
            "client-request-id",
            "x-ms-ags-diagnostic",
            "www-authenticate",
            "retry-after",
            "date"
    );

    private final int statusCode;
    private final String diagnosticHeaders;

    public NetworkResponseException(String message, Exception exception) {
        // The body bytes are decoded with new String(byte[]), which uses the platform default
        // charset. When there is no response or no body, the cause's getMessage() is appended
        // instead.
        super(StringBuilderUtils.newBuilder(message, " Response: ")
                .append(exception instanceof VolleyError && ((VolleyError) exception).networkResponse != null && ((VolleyError) exception).networkResponse.data != null ? new String(((VolleyError) exception).networkResponse.data) : exception.getMessage())
                .toString());
        // A response that has no data still supplies its status code here.
        this.statusCode = exception instanceof VolleyError && ((VolleyError) exception).networkResponse != null ? ((VolleyError) exception).networkResponse.statusCode : NO_STATUS;
        if (exception instanceof VolleyError && ((VolleyError) exception).networkResponse != null && ((VolleyError) exception).networkResponse.allHeaders != null) {
            StringBuilder headerString = new StringBuilder();
            Iterator<Header> it = ((VolleyError) exception).networkResponse.allHeaders.iterator();
            while(it.hasNext()) {
                Header header = it.next();
                // Example: headers Request-Id=a, Content-Type=b, Date=c give "Request-Id=a,
                // Date=c", keeping each name's original case and the iteration order.
                if (DIAGNOSTIC_HEADERS.contains(header.getName().toLowerCase(Locale.ROOT))) {
                    if (headerString.length() > 0) {
                        headerString.append(", ");
                    }
                    headerString.append(header.getName());
                    headerString.append('=');
                    headerString.append(header.getValue());
                }
            }
            this.diagnosticHeaders = headerString.toString();
        } else {
            this.diagnosticHeaders = "";
        }
    }

    public String getDiagnosticHeaders() {
        return this.diagnosticHeaders;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public NetworkResponseException(String message) {
        super(message);
        this.statusCode = NO_STATUS;
        this.diagnosticHeaders = "";
    }

    /**
     * The status and headers of this cause are not extracted; only the two-argument constructor
     * reads them.
     */
    public NetworkResponseException(VolleyError cause) {
        super(cause);
        this.statusCode = NO_STATUS;
        this.diagnosticHeaders = "";
    }
}
