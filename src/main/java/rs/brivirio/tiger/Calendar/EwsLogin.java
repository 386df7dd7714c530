package rs.brivirio.tiger.Calendar;

import microsoft.exchange.webservices.data.credential.ExchangeCredentials;
import microsoft.exchange.webservices.data.credential.WebCredentials;

public final class EwsLogin {

    private EwsLogin() {
        //prevent creating instance
    }

    /**
     * Builds Exchange credentials from a login name and password
     *
     * @param emailOrDomainSlashUsername Could be username or email address or domain name followed by '\' or '/' and username
     * @param password login password
     */
    public static ExchangeCredentials credentials(String emailOrDomainSlashUsername, String password) {
        // Result is {username, domain}. An empty domain selects the constructor without a domain.
        final String[] parts = split(emailOrDomainSlashUsername);
        if (parts[1].isEmpty()) {
            return new WebCredentials(parts[0], password);
        } else {
            return new WebCredentials(parts[0], password, parts[1]);
        }
    }

    public static String[] split(String usernameOrEmailOrDomainSlashUsername) {
        final String value = usernameOrEmailOrDomainSlashUsername == null
            ? "" : usernameOrEmailOrDomainSlashUsername.trim();

        // determine the location of the domain separator character or -1 if not found
        int sep = -1;
        for (int k = 0; k < value.length(); k++) {
            char ch = value.charAt(k);
            if (ch == '\\' || ch == '/') {
                sep = k;
                break;
            }
        }

        // Splits only when the separator is neither the first nor the last character, there is no
        // '@', and no second separator follows. For example, "CORP\a\b" is returned whole.
        if (sep > 0 && sep < value.length() - 1 && value.indexOf('@') < 0
            && value.indexOf('\\', sep + 1) < 0 && value.indexOf('/', sep + 1) < 0) {
            // username is a domain/username combination; split it into domain and username
            String domain = value.substring(0, sep).trim();
            String username = value.substring(sep + 1).trim();

            // A dotted domain is treated as a mail domain and joined into user@domain form.
            if (domain.indexOf('.') >= 0) {
                username = username + "@" + domain; // user@domainname
                domain = ""; // domain not required on username
            }

            return new String[] { username, domain };
        } else {
            // assume username is fully qualified Email Address
            return new String[] { value, "" };
        }
    }
}
