/*
 * Sends mail built from a MailBean and reads the unread inbox messages, both through a session
 * whose authenticator gives the bean's user and password. sendMail sets the SMTP properties, adds
 * sender, recipients, subject and date, renders the body from a classpath Velocity template, and
 * makes a plain-text or multipart message depending on attachments before handing it to Transport.
 * readMail opens the bean's store, collects copies of unseen messages from "Inbox" and closes
 * folder and store. Every failure in either method reaches the caller wrapped in
 * PrestoRuntimeException.
 */
package mm.com.dat.presto.utils.mail;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.search.FlagTerm;

import mm.com.dat.presto.main.utils.exception.PrestoRuntimeException;

import org.apache.velocity.Template;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public final class MailUtil {
	
	private static final String MAIL_SMTP_HOST = "mail.smtp.host";
	
	private static final String MAIL_SMTP_PORT = "mail.smtp.port";
	
	private static final String MAIL_SMTP_AUTH = "mail.smtp.auth";
	
	private static final String MAIL_HOST = "mail.host";
	
	private static final String MAIL_PORT = "mail.port";
	
	private static final String MAIL_TRANSPORT_PROTOCOL= "mail.transport.protocol";
	
	private static final String SLASH= "/";
	
	private static final String TEXT_PLAIN = "text/plain";
	
	private static final String CLASS_PATH = "classpath";
	
	private static final String CLASS = "class";
	
	private static final String DOT = ".";
	
	private MailUtil() {
		
	}
	
	/**
	 * This method is used to send a mail.
	 */
	public static void sendMail(MailBean mailBean) {
		// MessagingException is caught first; any other failure, such as a template that cannot be
		// found, is wrapped the same way.
		try {
			Properties properties = new Properties();
			properties.setProperty(MAIL_SMTP_HOST, mailBean.getMailServerHost());
			properties.setProperty(MAIL_SMTP_PORT, mailBean.getMailServerPort());
			properties.setProperty(MAIL_SMTP_AUTH, mailBean.getMailAuthentication());
			
			Session session = getSession(properties, mailBean.getMailUser(), 
					mailBean.getMailUserPassword());
			session.setDebug(false);

			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(mailBean.getMailSender()));
			// An address that does not parse throws here, before anything is sent.
			for (String recipient : mailBean.getMailRecipientList()) {
				msg.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
			}
			msg.setSubject(mailBean.getMailSubject());

			msg.setSentDate(mailBean.getMailSendDate());
			
			// A new engine is built and initialised on each call.
			VelocityEngine engine = new VelocityEngine();
			// The session already holds the SMTP properties object, so pointing the variable at a
			// fresh one leaves the session unchanged.
			properties = new Properties();
			properties.setProperty("resource.loader", CLASS_PATH);
			// The key reads "classpath.resource.loader.class", so templates are loaded from the
			// classpath by their resource path.
			properties.setProperty(CLASS_PATH+DOT+"resource.loader"+DOT+CLASS, ClasspathResourceLoader.class.getName());
			engine.init(properties);
			Template template = engine.getTemplate(mailBean.getMailTemplate());
			StringWriter sw = new StringWriter();
			template.merge(mailBean.getVelocityContext(), sw);
			String message = sw.toString();
			// With attachments, the rendered text becomes the first body part and each file
			// follows as its own part.
			if (mailBean.getMailAttachmentList().size() != 0) {
				MimeBodyPart messagePart = new MimeBodyPart();
				messagePart.setContent(message, TEXT_PLAIN);
				Multipart multipart = new MimeMultipart();
				multipart.addBodyPart(messagePart);
				for (String filePath : mailBean.getMailAttachmentList()) {
					MimeBodyPart messageBodyPart = new MimeBodyPart();
					DataSource source = new FileDataSource(filePath);
					messageBodyPart.setDataHandler(new DataHandler(source));
					// For "/tmp/report.pdf" the name is "report.pdf"; with no "/" lastIndexOf
					// gives -1, so substring(0) keeps the whole path.
					String fileName = filePath.substring(filePath.lastIndexOf(SLASH)+1);
					messageBodyPart.setFileName(fileName);
					multipart.addBodyPart(messageBodyPart);
				}
				msg.setContent(multipart);
			} else {
				msg.setContent(message, TEXT_PLAIN);
			}
			// Connects with the session's properties and authenticator, sends to all recipients
			// and closes the connection.
			Transport.send(msg);
		} catch (MessagingException me) {
			throw new PrestoRuntimeException(me);
		} catch(Exception e) {
			throw new PrestoRuntimeException(e);
		}
		
	}
	
	/**
	 * This method is used to read the unread mails from the inbox.
	 */
	public static List<Message> readMail(MailBean mailBean) {
		// Stays empty when the inbox has no unread messages.
		List<Message> mailList = new ArrayList<Message>();
		Store store = null;
		Folder inbox = null;
		try {
			Properties properties = new Properties();
			properties.setProperty(MAIL_HOST, mailBean.getMailServerHost());
			properties.setProperty(MAIL_PORT, mailBean.getMailServerPort());
			properties.setProperty(MAIL_TRANSPORT_PROTOCOL, mailBean.getMailTransportProtocol());
			
			Session session = getSession(properties, mailBean.getMailUser(), 
					mailBean.getMailUserPassword());
			// An unknown protocol name throws NoSuchProviderException, caught below.
			store = session.getStore(mailBean.getMailTransportProtocol());
			store.connect();
			inbox = store.getFolder("Inbox");
			// Read-only, so fetching the messages does not change their flags on the server.
			inbox.open(Folder.READ_ONLY);
			// A FlagTerm with false matches messages that lack the SEEN flag, that is the unread
			// ones.
			Message[] messages = inbox.search
					 (new FlagTerm(new Flags(Flags.Flag.SEEN), false));
			if(messages.length != 0) {
				for(Message message : messages) {
					mailList.add(new MimeMessage((MimeMessage) message));
				}
			}
			// Copies of the messages are returned, so their content stays readable after the
			// folder closes.
			inbox.close(true);
			// Here both are already closed, so the checks in finally find them closed and do
			// nothing.
			store.close();
		} catch(NoSuchProviderException nspe) {
			throw new PrestoRuntimeException(nspe);
		} catch(MessagingException me) {
			throw new PrestoRuntimeException(me);
		} finally {
			// after a failure the folder and store are still open; close them so the connection ends
			try {
				if (inbox != null && inbox.isOpen()) {
					// false keeps deleted messages from being expunged.
					inbox.close(false);
				}
				if (store != null && store.isConnected()) {
					store.close();
				}
			} catch(MessagingException me) {
				// the failure already thrown is the one reported
			}
		}
		return mailList;
	}
	
	/**
	 * Creates a mail session that authenticates with the given account.
	 */
	 private static Session getSession(Properties properties, String email, String password) {
		 // The credentials are captured once; the session asks for them whenever the server
		 // requires a login.
		 Authenticator authenticator = new Authenticator() { 			 
			 private PasswordAuthentication passwordAuthentication = 
			 new PasswordAuthentication(email, password);
			 					  
			 @Override 
			 public PasswordAuthentication getPasswordAuthentication() { 
				 return passwordAuthentication; 
			 }
			 
		 };
		 // getInstance makes a new session on each call, so each send or read uses only its own
		 // properties.
		 return Session.getInstance(properties, authenticator);
	 }
	
}
