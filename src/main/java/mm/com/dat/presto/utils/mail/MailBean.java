/*
 * Holds everything MailUtil needs to send or read mail: server settings, account, sender, subject,
 * template name, Velocity context, recipients and attachments. The constructor fills the server
 * and account fields from the "configure/email-config" properties. Callers then set subject,
 * template, recipients and context values before passing the bean to MailUtil.sendMail or
 * readMail. Getters return the live objects, so the lists and context can be filled in place.
 */
package mm.com.dat.presto.utils.mail;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mm.com.dat.presto.utils.common.PropertyUtil;

import org.apache.velocity.VelocityContext;

public class MailBean {

	private static final String EMAIL_CONFIG = "configure/email-config";

	private static final String MAIL_USER = "mail.user";
	
	private static final String MAIL_PASSWORD = "mail.password";

	private static final String MAIL_HOST = "mail.host";
	
	private static final String MAIL_PORT = "mail.port";
	
	private static final String MAIL_AUTH = "mail.auth";
	
	private static final String MAIL_TRANSPORT_PROTOCOL= "mail.transport.protocol";
	
	/**
	 * Becomes mail.smtp.host when sending and mail.host when reading.
	 */
	private String mailServerHost;

	/**
	 * Becomes mail.smtp.port when sending and mail.port when reading.
	 */
	private String mailServerPort;
	
	/**
	 * Passed unchanged as the mail.smtp.auth property; only sending reads it.
	 */
	private String mailAuthentication;

	/**
	 * Only readMail uses it, both as the mail.transport.protocol property and as the name of the
	 * store to open.
	 */
	private String mailTransportProtocol;

	/**
	 * Account name that the session's authenticator supplies, for both sending and reading.
	 */
	private String mailUser;

	private String mailUserPassword;

	/**
	 * From address of sent mail.
	 */
	private String mailSender;

	/**
	 * The sent date that sendMail gives the mail; the time the bean was made unless set.
	 */
	private Date mailSendDate = new Date();

	private String mailSubject;
	
	/**
	 * Name of the Velocity template that sendMail looks up on the classpath.
	 */
	private String mailTemplate;

	/**
	 * Values merged into the template to make the mail body; the constructor starts it empty so
	 * callers can put values directly.
	 */
	private VelocityContext velocityContext;

	/**
	 * File paths; a non-empty list makes sendMail build a multipart message with one part per
	 * file.
	 */
	private List<String> mailAttachmentList = new ArrayList<String>();
	
	/**
	 * Each entry becomes a TO address of the sent mail.
	 */
	private List<String> mailRecipientList = new ArrayList<String>();

	public MailBean() {
		// Sender and user come from the same key, so the From address equals the login account
		// until setMailSender changes it.
		mailSender = PropertyUtil.getProperty(EMAIL_CONFIG, MAIL_USER);
		mailUser = PropertyUtil.getProperty(EMAIL_CONFIG, MAIL_USER);
		mailUserPassword = PropertyUtil.getProperty(EMAIL_CONFIG, MAIL_PASSWORD);
		mailServerHost = PropertyUtil.getProperty(EMAIL_CONFIG, MAIL_HOST);
		mailServerPort = PropertyUtil.getProperty(EMAIL_CONFIG, MAIL_PORT);
		mailAuthentication = PropertyUtil.getProperty(EMAIL_CONFIG, MAIL_AUTH);
		mailTransportProtocol = PropertyUtil.getProperty(EMAIL_CONFIG, MAIL_TRANSPORT_PROTOCOL);
		this.velocityContext = new VelocityContext();
	}

	public String getMailServerHost() {
		return mailServerHost;
	}

	public void setMailServerHost(String mailServerHost) {
		this.mailServerHost = mailServerHost;
	}

	public String getMailServerPort() {
		return mailServerPort;
	}

	public void setMailServerPort(String mailServerPort) {
		this.mailServerPort = mailServerPort;
	}

	public String getMailUser() {
		return mailUser;
	}

	public void setMailUser(String mailUser) {
		this.mailUser = mailUser;
	}

	public String getMailUserPassword() {
		return mailUserPassword;
	}

	public void setMailUserPassword(String mailUserPassword) {
		this.mailUserPassword = mailUserPassword;
	}

	public String getMailSender() {
		return mailSender;
	}

	public void setMailSender(String mailSender) {
		this.mailSender = mailSender;
	}

	public String getMailSubject() {
		return mailSubject;
	}

	public void setMailSubject(String mailSubject) {
		this.mailSubject = mailSubject;
	}

	/**
	 * Returns the bean's own list, so adding to it adds attachments.
	 */
	public List<String> getMailAttachmentList() {
		return this.mailAttachmentList;
	}

	public void setMailAttachmentList(List<String> mailAttachmentList) {
		this.mailAttachmentList = mailAttachmentList;
	}

	/**
	 * Returns the bean's own list, so adding to it adds recipients.
	 */
	public List<String> getMailRecipientList() {
		return this.mailRecipientList;
	}

	public void setMailRecipientList(List<String> mailRecipientList) {
		this.mailRecipientList = mailRecipientList;
	}

	public Date getMailSendDate() {
		return mailSendDate;
	}

	public void setMailSendDate(Date mailSendDate) {
		this.mailSendDate = mailSendDate;
	}

	public String getMailTemplate() {
		return mailTemplate;
	}

	public void setMailTemplate(String mailTemplate) {
		this.mailTemplate = mailTemplate;
	}

	public VelocityContext getVelocityContext() {
		return velocityContext;
	}

	public void setVelocityContext(VelocityContext velocityContext) {
		this.velocityContext = velocityContext;
	}

	public String getMailAuthentication() {
		return mailAuthentication;
	}

	public void setMailAuthentication(String mailAuthentication) {
		this.mailAuthentication = mailAuthentication;
	}

	public String getMailTransportProtocol() {
		return mailTransportProtocol;
	}

	public void setMailTransportProtocol(String mailTransportProtocol) {
		this.mailTransportProtocol = mailTransportProtocol;
	}

}
