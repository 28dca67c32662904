/*
 * Runs the email notice services against an in-process GreenMail SMTP server. Setup starts the
 * server with a user, builds a queue context, clears the notice table and saves SMTP settings that
 * point at the server; teardown restores the settings read before that overwrite, closes the store
 * and stops the server. One test covers notice rules (validation, defaults, update, query, test
 * mail, removal), the other the template API and a mail sent with an HTML attachment.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsaro.crawler.model.Crawler_EmailNoticeTable;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EmailNoticeTest {

    /**
     * GreenMail's test setup for SMTP, whose port is also written into the saved settings.
     */
    private final GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);
    private DefaultQueueContext context;
    private Map<String, String> original;

    @Before
    public void setUp() throws Exception {
        smtp.start();
        smtp.setUser("crawler@localhost", "crawler@localhost", "secret");
        context = new DefaultQueueContext();
        context.initialize(new DefaultServerFactory().createConfig(null, null), new CacheMap());
        context.getServerConfig().deleteAll(Crawler_EmailNoticeTable.class, null);
        // Read before the overwrite so tearDown can put every setting back as it was.
        original = context.getSettingsStore().loadAll();
        Map<String, String> smtpSettings = new HashMap<String, String>();
        smtpSettings.put("system.property.smtpHost", "127.0.0.1");
        smtpSettings.put("system.property.smtpPort", String.valueOf(ServerSetupTest.SMTP.getPort()));
        smtpSettings.put("system.property.smtpUsername", "crawler@localhost");
        // The password is saved in the form the context's cipher produces, and it encrypts the
        // same "secret" given to the server user.
        smtpSettings.put("system.property.smtpPassword", context.getAccessControl().getCipher().encrypt("secret"));
        context.getSettingsStore().saveAll(smtpSettings);
    }

    @After
    public void tearDown() {
        TestServletContext.restoreSettings(context.getSettingsStore(), original);
        context.getServerConfig().close();
        smtp.stop();
    }

    /**
     * Passes only when the call throws QueueException with the message resolved for the key; if
     * the call returns, fail() throws an AssertionError, which is not caught here and fails the
     * test.
     */
    private static void assertRejected(String message, Runnable call) {
        try {
            call.run();
            fail();
        } catch (QueueException e) {
            assertEquals(MessageResolver.getMessage(message), e.getMessage());
        }
    }

    @Test
    public void noticeRulesAndTheirTestMail() throws Exception {
        final EmailNoticeService notices = new EmailNoticeService(context);
        // A blank name is refused before the address is checked; the next call refuses an address
        // without "@".
        assertRejected("name.null", () -> notices.create(1L, "a@b.org", "t", "x", " ", null));
        assertRejected("emailNotice.format.invalid", () -> notices.create(1L, "nobody", "t", "x", "r", null));
        // Empty title and content are replaced by the default subject and HTML body messages,
        // checked just below.
        Long id = notices.create(1L, "to@example.org", "", "", "r1", null);
        // A second rule with the same name under the same first argument is refused.
        assertRejected("isExist.name", () -> notices.create(1L, "to@example.org", "t", "x", "r1", null));
        Crawler_EmailNoticeTable stored = context.getEmailNoticeDao().findById(id);
        assertEquals(MessageResolver.getMessage("emailNotice.subject"), stored.getTempTitle());
        assertEquals(MessageResolver.getMessage("emailNotice.htmlBody"), stored.getTempContent().getValue());
        assertEquals(id, notices.update(1L, id, "to@example.org", "Hello", "<b>body</b>", "r1", null));
        assertTrue(notices.query(1L).contains("\"tempTitle\":\"Hello\""));

        // The test mail goes to the saved address with the updated title as subject and content as
        // body, so exactly one message arrives.
        assertEquals(MessageResolver.getMessage("emailNotice.send.success"), notices.testEmail(1L, id));
        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("Hello", received[0].getSubject());
        assertEquals("<b>body</b>", GreenMailUtil.getBody(received[0]));

        assertTrue(notices.remove(1L, id));
        assertFalse(context.getEmailNoticeDao().exists(id));
    }

    @Test
    public void templatesAndAttachmentMail() throws Exception {
        EmailNoticeApi templates = context.getEmailNoticeApi();
        NoticeTemplateInfo info = new NoticeTemplateInfo();
        info.setTitle("Report");
        info.setContent("<p>done</p>");
        info.setFrom("crawler@localhost");
        // The returned id is used for the existence check, the update and the status change that
        // follow.
        Long id = templates.addNoticeTemplate(info);
        assertTrue(templates.checkNoticeExists(id));
        info.setId(id);
        info.setCc("cc@localhost");
        assertEquals(id, templates.updateNoticeTemplate(info));
        assertTrue(templates.listNoticeTemplates().contains("\"cc\":\"cc@localhost\""));
        assertTrue(templates.updateNoticeStatus(id, "USED"));

        // Recipient and attachment flag are set on the stored row directly and saved with update
        // before sending.
        Crawler_EmailNoticeTable stored = context.getEmailNoticeDao().findById(id);
        stored.setToEmail("to@example.org");
        stored.setAttachment(true);
        context.getServerConfig().update(stored);
        templates.sendNotice(id);
        // With the attachment flag on, the mail is multipart: the body and a second part, an .html
        // file holding the template content.
        MimeMultipart parts = (MimeMultipart) smtp.getReceivedMessages()[0].getContent();
        assertEquals(2, parts.getCount());
        assertTrue(parts.getBodyPart(1).getFileName().endsWith(".html"));
        assertTrue(GreenMailUtil.getBody(parts.getBodyPart(1)).contains("<p>done</p>"));

        try {
            // An id with no template makes sendNotice throw QueueException; the empty catch is the
            // passing path.
            templates.sendNotice(id + 1000);
            fail();
        } catch (QueueException expected) {
        }
    }
}
