/*
 * Manages e-mail notice templates through the context's email notice DAO and sends a stored notice
 * to its one recipient. Adding and updating copy the template fields out of the info object and
 * pass them to the DAO. Listing turns all templates into JSON, using date and text adapters.
 * Sending looks up the notice by id and either puts its content in the mail body or wraps it as an
 * HTML attachment.
 */
package app.crawler;

import com.evsaro.common.datastore.Text;
import com.evsaro.crawler.model.Crawler_EmailNoticeTable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 邮件通知
 *
 */
public final class EmailNoticeService2 implements EmailNoticeApi {

    private ServiceContext context;

    public EmailNoticeService2(ServiceContext context) {
        this.context = context;
    }

    @Override
    public boolean checkNoticeExists(Long noticeId) {
        return context.getEmailNoticeDao().exists(noticeId);
    }

    @Override
    public Long addNoticeTemplate(NoticeTemplateInfo noticeTemplateInfo) {
        String title = noticeTemplateInfo.getTitle();
        String content = noticeTemplateInfo.getContent();
        String from = noticeTemplateInfo.getFrom();
        String cc = noticeTemplateInfo.getCc();
        String bcc = noticeTemplateInfo.getBcc();
        return context.getEmailNoticeDao().add(title, content, from, cc, bcc);
    }

    @Override
    public Long updateNoticeTemplate(NoticeTemplateInfo noticeTemplateInfo) {
        Long id = noticeTemplateInfo.getId();
        String title = noticeTemplateInfo.getTitle();
        String content = noticeTemplateInfo.getContent();
        String from = noticeTemplateInfo.getFrom();
        String cc = noticeTemplateInfo.getCc();
        String bcc = noticeTemplateInfo.getBcc();
        return context.getEmailNoticeDao().update(id, title, content, from, cc, bcc);
    }

    @Override
    public String listNoticeTemplates() {
        List<Crawler_EmailNoticeTable> list = context.getEmailNoticeDao().findAll();
        if (list == null) {
            list = new ArrayList<Crawler_EmailNoticeTable>(0);
        }
        JsonBuilder jb = new JsonBuilder();
        jb.registerTypeAdapter(Date.class, new DateAdapter(context.getSettingsStore().getDateFormat()));
        jb.registerTypeAdapter(Text.class, new TextAdapter());
        // Both adapters are registered before build(), so the built serializer formats Date fields
        // with the date format from the settings store and Text fields through TextAdapter.
        jb.build();
        return TypeToken.toJsonWith(list, jb);
    }

    @Override
    public String sendNotice(Long noticeId) {
        Crawler_EmailNoticeTable noticeTemplate = context.getEmailNoticeDao().findById(noticeId);
        if (noticeTemplate == null) {
            // An unknown id stops the send with a QueueException that names the id, so no mail
            // goes out.
            throw new QueueException("Object not found with id(" + noticeId + ").");
        }
        String to = noticeTemplate.getToEmail();
        String title = noticeTemplate.getTempTitle();
        String content = noticeTemplate.getTempContent().getValue();
        String[] recipients = {to};
        // In attachment mode the mail body is empty. The content is wrapped in a page whose head
        // declares utf-8, matching the UTF-8 bytes, and is sent as a file named by the current
        // millisecond count plus ".html".
        if (noticeTemplate.isAttachment()) {
            String head = "<html>"
                    + "<head><meta http-equiv='Content-type' content='text/html; charset=utf-8' />";
            String html = head + "<body>";
            html += content;
            html += "</body></html>";
            String filename = System.currentTimeMillis() + ".html";
            List<EmailAttachment> listAttachments = new ArrayList<EmailAttachment>(1);
            listAttachments.add(new EmailAttachment(null, filename, html.getBytes(StandardCharsets.UTF_8)));
            context.getEmailNoticeDao().sendMail("", title, null, null, recipients,
                    listAttachments);
        } else {
            // Otherwise the raw template content is the body. Both paths pass null for the two
            // arguments after the title, and this path passes no attachment list.
            context.getEmailNoticeDao().sendMail(content, title, null, null, recipients, null);
        }
        return MessageResolver.getMessage("emailNotice.send.success");
    }

    @Override
    public boolean updateNoticeStatus(Long noticeId, String status) {
        return context.getEmailNoticeDao().updateStatus(noticeId, status);
    }

}
