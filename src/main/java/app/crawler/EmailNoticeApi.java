/*
 * Declares checks, template storage, listing, sending and status updates for email notices, each
 * keyed by a notice id.
 */
package app.crawler;

/**
 * Email notice templates, and sending a notice.
 */
public interface EmailNoticeApi {

    boolean checkNoticeExists(Long noticeId);

    Long addNoticeTemplate(NoticeTemplateInfo template);

    Long updateNoticeTemplate(NoticeTemplateInfo template);

    String listNoticeTemplates();

    String sendNotice(Long noticeId);

    boolean updateNoticeStatus(Long noticeId, String status);
}
