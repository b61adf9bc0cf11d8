package example;

import javax.mail.Message;

import mm.com.dat.presto.main.utils.ldapAuthentication.LDAPUtility;
import mm.com.dat.presto.utils.mail.MailBean;
import mm.com.dat.presto.utils.mail.MailUtil;

/**
 * The library's short example, as a caller uses it: checks a user against the directory, sends one
 * mail from a template with a file attached to the configured account, then reads the unread mail.
 * Run with a user id and password, against the servers of the two settings files.
 */
public final class Example {

	private Example() {
		
	}
	
	public static void main(String[] args) throws Exception {
		// args[0] is the user id and args[1] the password; running with fewer arguments fails
		// here.
		System.out.println("isADUser: " + LDAPUtility.isADUser(args[0], args[1]));
		// The groups are those of the isADUser check just above, made on this thread.
		System.out.println("groups: " + LDAPUtility.getGroupNameList());
		
		MailBean mailBean = new MailBean();
		mailBean.setMailSubject("Sign-in of " + args[0]);
		mailBean.setMailTemplate("example/example-mail.vm");
		mailBean.getVelocityContext().put("userId", args[0]);
		mailBean.getVelocityContext().put("groups", LDAPUtility.getGroupNameList());
		// The configured account mails itself, so the readMail below can find this message among
		// its unread mail.
		mailBean.getMailRecipientList().add(mailBean.getMailUser());
		// The path is relative to the working directory.
		mailBean.getMailAttachmentList().add("README.md");
		MailUtil.sendMail(mailBean);
		
		for (Message message : MailUtil.readMail(new MailBean())) {
			System.out.println("unread mail: " + message.getSubject());
		}
	}
}
