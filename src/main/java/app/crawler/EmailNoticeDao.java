/*
 * Stores email notice rows through the context's ServerConfig and sends mail over SMTP. Notice
 * rules and templates share the Crawler_EmailNoticeTable row. insert and update copy recipient,
 * title, template, remark and topics onto a row, while add and the sender/cc/bcc update fill the
 * template fields. Both update paths load the stored row first and throw QueueException when it is
 * gone. sendMail reads host, port, login and sender address from the SettingsStore on each call
 * and reports mail failures as QueueException.
 */
package app.crawler;

import com.evsaro.common.datastore.Text;
import com.evsaro.crawler.model.Crawler_EmailNoticeTable;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * The email notices in the JDO datastore, and mail sending over the SMTP server of the settings
 * ("system.property.smtpHost", "smtpPort", "smtpUsername", "smtpPassword" and "email").
 */
public class EmailNoticeDao {

    private final ServiceContext context;

    public EmailNoticeDao(ServiceContext context) {
        this.context = context;
    }

    public Crawler_EmailNoticeTable findById(Long id) {
        return context.getServerConfig().findById(Crawler_EmailNoticeTable.class, id);
    }

    public boolean exists(Long id) {
        return findById(id) != null;
    }

    public List<Crawler_EmailNoticeTable> findAll() {
        return context.getServerConfig().query(Crawler_EmailNoticeTable.class, null);
    }

    public String listAll() {
        JsonBuilder builder = new JsonBuilder();
        // Dates are written in the settings' date format and Text values through TextAdapter, so
        // listed rows carry readable dates and template bodies.
        builder.registerTypeAdapter(Date.class, new DateAdapter(context.getSettingsStore().getDateFormat()));
        builder.registerTypeAdapter(Text.class, new TextAdapter());
        return TypeToken.toJsonWith(findAll(), builder);
    }

    /** Whether a notice other than the one with id has the remark. */
    public boolean existsByName(Long id, String remark) {
        // Rows with the remark are scanned, skipping the one whose id equals the given id. For
        // example, remark "daily" held by ids 3 and 7 gives true for id 3, while held only by id 3
        // gives false. A null id matches no row, so any holder counts.
        for (Crawler_EmailNoticeTable notice
                : context.getServerConfig().query(Crawler_EmailNoticeTable.class, "remark == :p0", remark)) {
            if (!notice.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    public Long insert(EmailNotice notice) {
        return context.getServerConfig().save(toTable(new Crawler_EmailNoticeTable(), notice)).getId();
    }

    public Long update(EmailNotice notice) {
        Crawler_EmailNoticeTable stored = findById(notice.getId());
        if (stored == null) {
            throw new QueueException("Object not found with id(" + notice.getId() + ").");
        }
        // Only the five mapped fields change; sender, cc, bcc and status stay as stored.
        context.getServerConfig().update(toTable(stored, notice));
        return notice.getId();
    }

    private static Crawler_EmailNoticeTable toTable(Crawler_EmailNoticeTable table, EmailNotice notice) {
        table.setToEmail(notice.getRecipient());
        table.setTempTitle(notice.getTitle());
        table.setTempContent(new Text(notice.getTemplate()));
        table.setRemark(notice.getRemark());
        table.setTopics(notice.getTopics());
        return table;
    }

    public Boolean delete(Long id) {
        context.getServerConfig().deleteById(Crawler_EmailNoticeTable.class, id);
        // Returns true whenever deleteById returns without throwing.
        return true;
    }

    /** A new template; returns its id. */
    public Long add(String title, String content, String from, String cc, String bcc) {
        return context.getServerConfig().save(toTemplate(new Crawler_EmailNoticeTable(), title, content, from, cc, bcc))
                .getId();
    }

    public Long update(Long id, String title, String content, String from, String cc, String bcc) {
        Crawler_EmailNoticeTable stored = findById(id);
        if (stored == null) {
            throw new QueueException("Object not found with id(" + id + ").");
        }
        context.getServerConfig().update(toTemplate(stored, title, content, from, cc, bcc));
        return id;
    }

    /**
     * Fills only the template fields and leaves recipient, remark, topics and status as they were,
     * so one row can hold both a rule and its template.
     */
    private static Crawler_EmailNoticeTable toTemplate(Crawler_EmailNoticeTable table, String title, String content,
            String from, String cc, String bcc) {
        table.setTempTitle(title);
        table.setTempContent(new Text(content));
        table.setFromEmail(from);
        table.setCc(cc);
        table.setBcc(bcc);
        return table;
    }

    public boolean updateStatus(Long id, String status) {
        Crawler_EmailNoticeTable stored = findById(id);
        if (stored == null) {
            return false;
        }
        stored.setStatus(status);
        // true means update returned a row; false also covers an id with no stored row.
        return context.getServerConfig().update(stored) != null;
    }

    /**
     * Sends the mail from the settings' address: the body as HTML, or, with attachments, an
     * empty body and the attachments.
     */
    public void sendMail(String body, String subject, String[] cc, String[] bcc, String[] to,
            List<EmailAttachment> attachments) {
        final SettingsStore settings = context.getSettingsStore();
        Properties props = new Properties();
        props.put("mail.smtp.host", settings.getProperty("system.property.smtpHost"));
        props.put("mail.smtp.port", settings.getProperty("system.property.smtpPort"));
        final String user = settings.getProperty("system.property.smtpUsername");
        Authenticator login = null;
        // SMTP authentication is switched on only when a username is set; otherwise the session
        // gets no Authenticator and connects without a login.
        if (user != null && !user.isEmpty()) {
            props.put("mail.smtp.auth", "true");
            // The stored password is decrypted with the access-control cipher before use; a null
            // stored value gives a null password, and a decryption error becomes QueueException.
            final String password = password(settings.getProperty("system.property.smtpPassword"));
            login = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(user, password);
                }
            };
        }
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(props, login));
            message.setFrom(new InternetAddress(settings.getProperty("system.property.email")));
            // Null recipient arrays are skipped, so a mail may have only TO, CC or BCC addresses;
            // InternetAddress parses each address, and a malformed one aborts the send.
            addRecipients(message, Message.RecipientType.TO, to);
            addRecipients(message, Message.RecipientType.CC, cc);
            addRecipients(message, Message.RecipientType.BCC, bcc);
            message.setSubject(subject, "UTF-8");
            // Without attachments the body is the whole message, as UTF-8 HTML.
            if (attachments == null || attachments.isEmpty()) {
                message.setContent(body, "text/html; charset=UTF-8");
            } else {
                // With attachments the HTML body is the first part, and each attachment follows as
                // its own part in list order.
                MimeMultipart parts = new MimeMultipart();
                MimeBodyPart text = new MimeBodyPart();
                text.setContent(body, "text/html; charset=UTF-8");
                parts.addBodyPart(text);
                for (EmailAttachment attachment : attachments) {
                    MimeBodyPart file = new MimeBodyPart();
                    // An attachment without a content type is sent as text/html.
                    String type = attachment.getContentType() == null ? "text/html" : attachment.getContentType();
                    file.setDataHandler(new DataHandler(new ByteArrayDataSource(attachment.getContent(), type)));
                    file.setFileName(attachment.getFilename());
                    parts.addBodyPart(file);
                }
                message.setContent(parts);
            }
            Transport.send(message);
        } catch (MessagingException e) {
            // Any JavaMail failure, including address parsing and transport errors, is rethrown as
            // QueueException carrying only the message.
            throw new QueueException(e.getMessage());
        }
    }

    private String password(String stored) {
        try {
            return stored == null ? null : context.getAccessControl().getCipher().decrypt(stored);
        } catch (java.security.GeneralSecurityException e) {
            throw new QueueException(e.getMessage());
        }
    }

    private static void addRecipients(MimeMessage message, Message.RecipientType type, String[] addresses)
            throws MessagingException {
        if (addresses != null) {
            for (String address : addresses) {
                message.addRecipient(type, new InternetAddress(address));
            }
        }
    }
}
