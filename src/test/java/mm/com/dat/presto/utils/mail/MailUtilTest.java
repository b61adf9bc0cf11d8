/*
 * Sends and reads mail through MailUtil against a GreenMail server that StandIns starts with SMTP
 * on the host and port of email-config plus POP3, with the configured account as its user. Each
 * test builds a MailBean addressed to that account, sends it, and checks what the server received
 * or what readMail returns.
 */
package mm.com.dat.presto.utils.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;

import mm.com.dat.presto.main.utils.exception.PrestoRuntimeException;
import standin.StandIns;

public class MailUtilTest {

	private static final String TEMPLATE = "templates/test-mail.vm";

	private static GreenMail greenMail;

	@BeforeClass
	public static void startMail() {
		greenMail = StandIns.startMail();
	}

	@AfterClass
	public static void stopMail() {
		greenMail.stop();
	}

	@Before
	public void emptyMailboxes() throws Exception {
		// Emptying every mailbox before each test makes index 0 of the received messages this
		// test's mail and leaves readMail only the mails sent here.
		greenMail.purgeEmailFromAllMailboxes();
	}

	private static MailBean mailBean(String subject, String template) {
		MailBean mailBean = new MailBean();
		mailBean.setMailSubject(subject);
		mailBean.setMailTemplate(template);
		mailBean.getVelocityContext().put("name", "Alice");
		mailBean.getMailRecipientList().add(mailBean.getMailUser());
		return mailBean;
	}

	@Test
	public void templateMailArrivesWithSubjectRecipientsTextAndDate() throws Exception {
		MailBean mailBean = mailBean("Greeting", TEMPLATE);
		mailBean.getMailRecipientList().add("other@localhost");
		// 1700000000000 ms is a whole number of seconds, so it survives the Date header, which
		// keeps no milliseconds, and equals the sent date read back.
		Date sendDate = new Date(1700000000000L);
		mailBean.setMailSendDate(sendDate);
		MailUtil.sendMail(mailBean);

		MimeMessage received = greenMail.getReceivedMessages()[0];
		assertEquals("Greeting", received.getSubject());
		// Recipients are expected in list order, the configured account first.
		assertArrayEquals(new InternetAddress[] { new InternetAddress("presto@localhost"),
				new InternetAddress("other@localhost") }, received.getRecipients(Message.RecipientType.TO));
		assertEquals("Hello Alice, this is a test.", received.getContent());
		assertEquals(sendDate, received.getSentDate());
	}

	@Test
	public void attachmentIsSecondPartNamedAfterLastSlash() throws Exception {
		MailBean mailBean = mailBean("With attachment", TEMPLATE);
		mailBean.getMailAttachmentList().add("src/test/resources/" + TEMPLATE);
		MailUtil.sendMail(mailBean);

		Multipart multipart = (Multipart) greenMail.getReceivedMessages()[0].getContent();
		assertEquals(2, multipart.getCount());
		assertEquals("Hello Alice, this is a test.", multipart.getBodyPart(0).getContent());
		// The path src/test/resources/templates/test-mail.vm must give the file name test-mail.vm,
		// the part after the last slash.
		assertEquals("test-mail.vm", multipart.getBodyPart(1).getFileName());
	}

	@Test
	public void missingTemplateGivesPrestoRuntimeException() {
		assertThrows(PrestoRuntimeException.class,
				() -> MailUtil.sendMail(mailBean("No template", "templates/missing.vm")));
	}

	@Test
	public void readMailReturnsUnreadMailsWithReadableSubjects() throws Exception {
		MailUtil.sendMail(mailBean("First", TEMPLATE));
		MailUtil.sendMail(mailBean("Second", TEMPLATE));

		List<String> subjects = new ArrayList<String>();
		// A fresh MailBean reads the configured account; both unread mails come back in send
		// order.
		for (Message message : MailUtil.readMail(new MailBean())) {
			subjects.add(message.getSubject());
		}
		assertEquals(Arrays.asList("First", "Second"), subjects);
	}
}
