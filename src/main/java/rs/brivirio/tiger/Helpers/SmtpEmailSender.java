/*
 * Sends a single plain-text email over SMTP on a background thread, using server and account
 * settings fixed at construction. Each sendEmail call builds JavaMail properties from those
 * settings and adds a password authenticator only when auth is on. It then sends the message and
 * reports the outcome to the listener on the main thread.
 */
package rs.brivirio.tiger.Helpers;

import android.os.Handler;
import android.os.Looper;

import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import unnamed.AppLogger;

public class SmtpEmailSender {

    private static final String TAG = "SmtpEmailSender";

    // Member variables to hold the configuration
    private final String smtp_server;
    private final String smtp_port;
    private final boolean smtp_auth;
    private final boolean smtp_tls;
    private final String smtp_username;
    private final String smtp_password;

    public interface EmailSendListener {
        void onSuccess();
        void onFailure(Exception exception);
    }

    /**
     * The port is kept as a string because it goes straight into the mail properties.
     */
    public SmtpEmailSender(String smtpServer, String smtpPort, boolean auth, boolean tls, String username, String password) {
        this.smtp_server = smtpServer;
        this.smtp_port = smtpPort;
        this.smtp_auth = auth;
        this.smtp_tls = tls;
        this.smtp_username = username;
        this.smtp_password = password;
    }

    /**
     * Each call makes its own single-thread executor and shuts it down right after queuing the
     * task; the queued send still runs, and the thread ends when it finishes.
     */
    public void sendEmail(String recipientEmail, String subject, String bodyText, EmailSendListener listener) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            try {
                Properties properties = new Properties();
                properties.put("mail.smtp.host", smtp_server);
                properties.put("mail.smtp.port", smtp_port);
                // JavaMail reads these flags as the strings "true" or "false".
                properties.put("mail.smtp.auth", String.valueOf(smtp_auth));
                properties.put("mail.smtp.starttls.enable", String.valueOf(smtp_tls));

                Session session;
                // Without auth no authenticator is given, so the username and password are not
                // sent to the server.
                if (smtp_auth) {
                    Authenticator authenticator = new Authenticator() {
                        @Override
                        public PasswordAuthentication getPasswordAuthentication() {
                            return new PasswordAuthentication(smtp_username, smtp_password);
                        }
                    };
                    session = Session.getInstance(properties, authenticator);
                } else {
                    session = Session.getInstance(properties, null);
                }

                MimeMessage message = new MimeMessage(session);
                // The sender address is always the username, so it must parse as an email address
                // even when auth is off.
                message.setFrom(new InternetAddress(smtp_username));
                message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipientEmail));
                message.setSubject(subject);
                message.setText(bodyText);

                AppLogger.info(TAG, "Attempting to send email...");
                Transport.send(message);
                AppLogger.info(TAG, "Email sent successfully.");

                // Posted to the main looper, so listener callbacks never run on the executor
                // thread.
                handler.post(listener::onSuccess);

            } catch (MessagingException e) {
                // Only MessagingException reaches onFailure. Any other exception leaves the task and
                // the listener is not called.
                AppLogger.error(TAG, "Failed to send email.", e);
                handler.post(() -> listener.onFailure(e));
            }
        });
        executor.shutdown();
    }
}
