package norrirex.shoppinglist;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends a message through the SMTP server of the "SMTPServer" setting
 * ("host" or "host:port"), from the address of the "emailFrom" setting.
 */
public class EmailSender {

	/**
	 * @param to          the recipients, separated by commas
	 * @param subject     the subject line
	 * @param text        the body of the message
	 * @param html        true if the body is HTML, false for plain text
	 * @param files       files to attach (the images of an HTML body), or null
	 * @param names       the names under which the files are attached, or null
	 */
	public static void send(String to, String subject, String text, boolean html,
			File[] files, String[] names) throws AddressException, MessagingException {
		String encoding = ShoppingList.getPreference("encoding");
		String server = ShoppingList.getPreference("SMTPServer");
		Properties props = new Properties();
		int colon = server.lastIndexOf(':');
		if (colon > 0) {
			props.put("mail.smtp.host", server.substring(0, colon));
			props.put("mail.smtp.port", server.substring(colon + 1));
		} else {
			props.put("mail.smtp.host", server);
		}
		Session session = Session.getInstance(props);
		MimeMessage message = new MimeMessage(session);
		String from = ShoppingList.getPreference("emailFrom");
		if (from != null && !from.equals(""))
			message.setFrom(new InternetAddress(from));
		InternetAddress[] recipients = InternetAddress.parse(to, true);
		if (recipients.length == 0)
			throw new AddressException("No recipient", to);
		message.setRecipients(Message.RecipientType.TO, recipients);
		message.setSubject(subject, encoding);
		message.setSentDate(new Date());
		String subtype = html ? "html" : "plain";
		if (files == null || files.length == 0) {
			message.setText(text, encoding, subtype);
		} else {
			MimeMultipart multipart = new MimeMultipart("related");
			MimeBodyPart body = new MimeBodyPart();
			body.setText(text, encoding, subtype);
			multipart.addBodyPart(body);
			for (int i = 0; i < files.length; i++) {
				MimeBodyPart part = new MimeBodyPart();
				part.setDataHandler(new DataHandler(new FileDataSource(files[i])));
				part.setFileName(names[i]);
				part.setContentID("<" + names[i] + ">");
				multipart.addBodyPart(part);
			}
			message.setContent(multipart);
		}
		Transport.send(message);
	}
}
