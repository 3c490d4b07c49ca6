package com.cyvatec;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class Mailer {
	
	/**
	 * Sends one message through smtpServer (host:port, port 25 when left out), over SSL when ssl,
	 * logging in only when user is given. to, cc and bcc are comma-separated lists. attachments
	 * is not used (its callers pass null). Returns a text containing "Success", or the error.
	 */
	public static String send_mail(String localHost, String to, String cc, String bcc, String from, String subject, String body, String smtpServer, String user, String pass, boolean ssl, boolean html, Object attachments){
		try {
			String protocol = ssl ? "smtps" : "smtp";
			String host = smtpServer;
			String port = "25";
			if (smtpServer.indexOf(":")>=0){
				host = smtpServer.substring(0,smtpServer.lastIndexOf(":"));
				port = smtpServer.substring(smtpServer.lastIndexOf(":")+1);
			}
			Properties props = new Properties();
			props.put("mail.transport.protocol",protocol);
			props.put("mail."+protocol+".host",host);
			props.put("mail."+protocol+".port",port);
			props.put("mail."+protocol+".localhost",localHost);
			props.put("mail."+protocol+".auth",(!user.equals(""))+"");
			Session session = Session.getInstance(props);
			
			MimeMessage m = new MimeMessage(session);
			m.setFrom(new InternetAddress(from));
			m.setRecipients(Message.RecipientType.TO,InternetAddress.parse(to));
			if (!cc.equals("")){m.setRecipients(Message.RecipientType.CC,InternetAddress.parse(cc));}
			if (!bcc.equals("")){m.setRecipients(Message.RecipientType.BCC,InternetAddress.parse(bcc));}
			m.setSubject(subject,"UTF-8");
			m.setSentDate(new Date());
			if (html){
				m.setContent(body,"text/html; charset=UTF-8");
			}else{
				m.setText(body,"UTF-8");
			}
			
			if (user.equals("")){
				Transport.send(m);
			}else{
				Transport.send(m,user,pass);
			}
			return "Success";
		} catch (Exception e){
			return e.toString();
		}
	}
}
