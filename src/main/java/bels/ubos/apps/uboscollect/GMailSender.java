/*
 * Sends HTML mail through an SMTP server that asks for a login. The constructor builds a JavaMail
 * session from the host and port read once at class load, turns SMTP authentication on, and
 * registers the object itself as the session's Authenticator. When sendMail hands a message to
 * Transport.send, the session calls getPasswordAuthentication back for the stored user and
 * password.
 */
package bels.ubos.apps.uboscollect;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class GMailSender extends Authenticator {
    // where the SMTP server is; settings: -Duboscollect.mail_host=... -Duboscollect.mail_port=...
    public static final String mailhost = System.getProperty("uboscollect.mail_host", "localhost");
    /**
     * Integer.getInteger falls back to 3025 when the property is unset or is not a valid integer.
     */
    public static final int mailport = Integer.getInteger("uboscollect.mail_port", 3025);
    private String user;
    private String password;
    private Session session;

    public GMailSender(String user, String password) {
        this.user = user;
        this.password = password;
        Properties props = new Properties();
        props.setProperty("mail.smtp.host", mailhost);
        props.setProperty("mail.smtp.port", String.valueOf(mailport));
        // Without auth set to true, the SMTP transport never asks the Authenticator for a login.
        props.setProperty("mail.smtp.auth", "true");
        // Session.getInstance builds a new session rather than the shared default one, so each
        // sender keeps its own credentials.
        session = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    // recipients and ccRecipients are comma-separated addresses; the body is HTML
    public synchronized void sendMail(String subject, String body, String sender, String recipients, String ccRecipients) throws Exception {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        message.setSubject(subject);
        message.setContent(body, "text/html; charset=utf-8");
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(ccRecipients));
        Transport.send(message);
    }
}
