/*
 * JSON-RPC service for email notice rules. It validates input, fills in a default subject and body
 * from the message bundle, and delegates storage to the EmailNoticeDao and sending to the email
 * notice API from the ServiceContext. create and update run the same checks in the same order, so
 * a blank remark or a bad recipient fails before any DAO call. Validation failures surface as
 * QueueException with a localized message.
 */
package app.crawler;

import java.io.Serializable;

public class EmailNoticeService extends AbstractJsonRpcService implements Serializable{

	private static final long serialVersionUID = 3302803982211904221L;

	// 服务依赖上下文
	private ServiceContext serviceContext;
	
	public EmailNoticeService(ServiceContext context){
		this.serviceContext = context;
	}
	
	/**
	 * 删除
	 * @param noticeId 邮件规则ID
	 */
	public Boolean remove(Long siteId, Long noticeId){
		return serviceContext.getEmailNoticeDao().delete(noticeId);
	}
	
	/**
	 * 保存
	 * @param siteId 站点ID
	 * @param recipient 收件人
	 * @param title 标题
	 * @param template 模板
	 */
	public Long create(Long siteId, String recipient, String title, String template, String remark, String topics){
		// The remark serves as the rule's name. A null or whitespace-only remark is rejected
		// before the recipient is checked.
		if(remark==null || "".equals(remark.trim())) throw new QueueException(MessageResolver.getMessage("name.null"));
		if(recipient==null || !UrlUtil.isEmail(recipient)) throw new QueueException(MessageResolver.getMessage("emailNotice.format.invalid"));
		// A blank title or template is not an error; each falls back to the localized default
		// subject and HTML body.
		if(title==null || "".equals(title.trim())) title = MessageResolver.getMessage("emailNotice.subject");
		if(template==null || "".equals(template.trim())) template = MessageResolver.getMessage("emailNotice.htmlBody");
		EmailNoticeDao dao = serviceContext.getEmailNoticeDao();
		// This check runs only after defaults are applied. The DAO is given a null id here, while
		// update passes the rule's own id.
		if(dao.existsByName(null, remark)) throw new QueueException(MessageResolver.getMessage("isExist.name"));
		return dao.insert(new EmailNotice(null, recipient, title, template, remark, topics));
	}
	
	/**
	 * 更新
	 * @param siteId 站点ID
	 * @param noticeId 邮件规则ID
	 * @param recipient 收件人
	 * @param title 标题
	 * @param template 模板
	 */
	public Long update(Long siteId, Long noticeId, String recipient, String title, String template, String remark, String topics){
		if(remark==null || "".equals(remark.trim())) throw new QueueException(MessageResolver.getMessage("name.null"));
		if(recipient==null || !UrlUtil.isEmail(recipient)) throw new QueueException(MessageResolver.getMessage("emailNotice.format.invalid"));
		if(title==null || "".equals(title.trim())) title = MessageResolver.getMessage("emailNotice.subject");
		if(template==null || "".equals(template.trim())) template = MessageResolver.getMessage("emailNotice.htmlBody");
		EmailNoticeDao dao = serviceContext.getEmailNoticeDao();
		if(dao.existsByName(noticeId, remark)) throw new QueueException(MessageResolver.getMessage("isExist.name"));
		return dao.update(new EmailNotice(noticeId, recipient, title, template, remark, topics));
	}
	
	/**
	 * 测试邮件
	 * @param siteId
	 * @param noticeId
	 */
	public String testEmail(Long siteId, Long noticeId){
		// Sends a test message for the stored rule and returns the API's String result unchanged.
		return serviceContext.getEmailNoticeApi().sendNotice(noticeId);
	}
	
	/**
	 * 返回配置的邮件规则列表
	 * @param siteId 站点ID
	 */
	public String query(Long siteId){
		return serviceContext.getEmailNoticeDao().listAll();
	}

	/**
	 * 返回服务依赖上下文
	 */
	@Override
	protected ServiceContext getServiceContext() {
		return serviceContext;
	}
}
