/*
 * Connects to a mail store, IMAPS unless mail_protocol says otherwise, and reads every message in
 * one folder. For each message whose subject and sender pass their filters, it writes the body
 * parts and attachments to files under mail_path and adds one item per written file to newItems.
 * All incoming items are forwarded first. run always closes the folder and store, and for the
 * length of the run it replaces the shared field d with each message's date, which extractContent
 * uses as the files' modified time. extractContent goes through nested multiparts and decides for
 * each leaf part whether to keep it from the mail_body, mail_attachments, mail_file_filter and
 * mail_size settings.
 */
package tasks;

import CrushTask.Start;

import com.crushftp.client.VRL;

import crushftp.server.ServerStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeBodyPart;

/*
This task will read from a POP or IMAPS account looking for Messages, and then extract the 
Message body, and all attachments for further processing.
*/

public class PopImapTask extends Task {

    public PopImapTask(Properties prefs, Vector items, Properties info, Vector threads) {
        super(prefs, items, info, threads);
    }
    
    public void run() {
		try{
			// Forwarding happens before any connection, so the incoming items reach newItems even
			// when the mail server cannot be reached.
			newItems.addAll(items);
		
			Start.checkStatus(this.tracker); 
	    	Folder mailFolder=null;
			Store mailStore=null;
			// d is a field; its value is saved here and put back in the finally block.
			Date originalDate = d;
			try{
				// When enterprise_level is 0 or less, the run stops here before any connection is
				// made.
				if(ServerStatus.siIG("enterprise_level")<=0){
					throw new Exception("This feature is only for Enterprise lcienses.");
				}
				
				Properties prop=new Properties();
		        // Turns off JavaMail's partial fetching for imaps, so message parts are fetched
		        // whole.
		        prop.put("mail.imaps.partialfetch", "false");
		        // The resolved protocol is stored in the session properties and also picks the
		        // Store below.
		        prop.put("mail.store.protocol", replace_vars_line(prefs.getProperty("mail_protocol", "imaps"), new Properties(), info));
		        
		        Session session = Session.getDefaultInstance(prop, null);
		        mailStore = session.getStore(prop.getProperty("mail.store.protocol"));
		        // mail_pass is decoded when Common.V() is 6 or more, and its variables are
		        // replaced in the connect call.
		        String pass= prefs.getProperty("mail_pass");
		        if(crushftp.handlers.Common.V()>=6){
		        	pass=ServerStatus.thisObj.common_code.decode_pass(pass);
		        }
		        msg("Conencting to server "+prop.getProperty("mail.store.protocol")+"://"+prefs.getProperty("mail_host")+":"+prefs.getProperty("mail_port"));
		        
		        // Host, port, user and password all have their variables replaced. A port that is
		        // not numeric makes parseInt throw, which the outer catch records as the task
		        // error.
		        mailStore.connect(replace_vars_line(prefs.getProperty("mail_host"), new Properties(), info), Integer.parseInt(replace_vars_line(prefs.getProperty("mail_port", "993"), new Properties(), info)), replace_vars_line(prefs.getProperty("mail_user"), new Properties(), info), replace_vars_line(pass, new Properties(), info));
		
		        mailFolder= mailStore.getFolder(prefs.getProperty("mail_inbox", "Inbox"));
		        // READ_WRITE mode is needed to set the SEEN and DELETED flags later.
		        mailFolder.open(Folder.READ_WRITE);
		        
		        Message[] mbox= mailFolder.getMessages();
		        msg("Found "+mbox.length+" messages.");
		        int processed=0;
		        for (int x = 0; x < mbox.length; x++) {
		            Start.checkStatus(this.tracker);
		            Message message = mbox[x];
		            // The date falls back from sent date to received date to the current time, so
		            // d is never null inside extractContent.
		            d = message.getSentDate();
		            if(d == null){
		                d = message.getReceivedDate();
		            }
		            if(d == null){
		                d = new Date();
		            }
		            // Messages already marked SEEN are skipped only when mail_unread resolves to
		            // "true".
		            if (message.isSet(Flags.Flag.SEEN) && replace_vars_line(prefs.getProperty("mail_unread"), new Properties(), info).equalsIgnoreCase("true")) {
		                continue;
		            }
		            String subject = message.getSubject();
		            String from = "unknown@domain.com";
		            
		            // The first Reply-To address is used if there is one, then the first From
		            // address, and otherwise the placeholder above.
		            if (message.getReplyTo().length >= 1) {
		                Address[] fromList = message.getReplyTo();
		                from = fromList[0].toString();
		            } else if (message.getFrom().length >= 1) {
		                Address[] fromList = message.getFrom();
		                from = fromList[0].toString();
		            }
		            // check subject and from filters
		            if (com.cyvatec.Common.do_search(replace_vars_line(prefs.getProperty("mail_subject_filter"), new Properties(), info), subject, false, 0) == true && com.cyvatec.Common.do_search(replace_vars_line(prefs.getProperty("mail_from_filter"), new Properties(), info), from, false, 0) == true) {
		                // x is the message's zero-based position in the folder, and it becomes
		                // mail_index on every file taken from this message.
		                msg("Extracting message "+x+" from:"+from+" subject:"+subject);
		                processed++;
		                
		                // Extraction runs before any flag is set, so a message whose extraction
		                // throws is neither marked read nor deleted, and the exception ends the
		                // whole loop.
		                extractContent(message.getContent(), x, subject, from);
			            	                
		                if (replace_vars_line(prefs.getProperty("mail_read"), new Properties(), info).equalsIgnoreCase("true")) {
		                	msg("Marking message "+x+" as read.");
		                	message.setFlag(Flags.Flag.SEEN, true);
		                }
		                if (replace_vars_line(prefs.getProperty("mail_delete"), new Properties(), info).equalsIgnoreCase("true")) {
		                	msg("Marking message "+x+" as deleted.");
		                	// The DELETED flag takes effect when the folder is closed with expunge
		                	// in the finally block.
		                	message.setFlag(Flags.Flag.DELETED, true);
		                }
		            }
		        }
		        msg("Finished processing "+processed+" messages.");
			}finally{
	    		if(mailFolder!=null){
	    			// close(true) expunges the messages flagged DELETED during this run.
	    			mailFolder.close(true);
	    		}
	    		if(mailStore!=null){
	    			mailStore.close();
	    		}
	    		// Puts back the date that d held before the run.
	    		d=originalDate;
	    	}
    	}catch(Exception e){
    		this.error = e;
    	 	msg(e);
    	 	log(false, e.toString(), null);
    	}
    }
    
    /**
     * Only Multipart content is handled; any other content object, such as the String of a plain
     * text message, writes nothing. Each leaf part is saved only if it is accepted.
     */
    public void extractContent(Object message, int index, String subject, String from) throws Exception {
        if (message instanceof Multipart) {
            for (int x = 0; x < ((Multipart) message).getCount(); x++) {
                Start.checkStatus(this.tracker);
                MimeBodyPart bp = (MimeBodyPart) ((Multipart) message).getBodyPart(x);
                if (bp.getContent() instanceof Multipart) {
                    // Nested multiparts are searched with the same index, subject and sender, so
                    // all their parts share one mail_index.
                    extractContent(bp.getContent(), index, subject, from);
                } else {
                    Start.checkStatus(this.tracker);
                    // A text/html part gets type body.html, a text/plain part gets body.txt, and
                    // any other part stays "" unless it has a name.
                    String type = "";
                    if (bp.isMimeType("text/html")) {
                        type = "body.html";
                    } else if (bp.isMimeType("text/plain")) {
                        type = "body.txt";
                    }
                    // A declared file name replaces the body type, so a named text part is then
                    // handled as an attachment.
                    if (bp.getDataHandler().getName() != null) {
                        // only the declared name's last part, so the file stays in the mail folder
                        type = new File(bp.getDataHandler().getName()).getName();
                    }
                    // p becomes the new item and carries the message details used by the mail_name
                    // template.
                    Properties p = new Properties();
                    p.put("subject", subject);
                    p.put("from", from);
                    p.put("mail_index", ""+index);
                    p.put("mail_type", ""+type);
                    p.put("url", "file://"+replace_vars_line(prefs.getProperty("mail_path"), new Properties(), info));
                    p.put("the_file_name", type);
                    p.put("the_file_path", replace_vars_line(prefs.getProperty("mail_path"), new Properties(), info) + type);
                    
                    // The mail_name template is resolved with p as its item properties, and the
                    // result replaces the file name and path set above.
                    String mail_name=replace_vars_line(prefs.getProperty("mail_name"), p, info);
                    p.put("the_file_name", mail_name);
                    p.put("the_file_path", replace_vars_line(prefs.getProperty("mail_path"), new Properties(), info) + mail_name);
                    p.put("modified", ""+d.getTime());
                    p.put("url", p.getProperty("url")+mail_name);
                    boolean ok = false;
                    // Body parts are kept only when mail_body resolves to "true".
                    if (replace_vars_line(prefs.getProperty("mail_body"), new Properties(), info).equalsIgnoreCase("true") && (type.equals("body.txt") || type.equals("body.html"))) {
                        ok = true;
                    }
                    // A non-body part, including one whose type stayed "", is kept only when
                    // mail_attachments is "true" and its name passes mail_file_filter. This check
                    // can set ok back to false.
                    if (replace_vars_line(prefs.getProperty("mail_attachments"), new Properties(), info).equalsIgnoreCase("true") && type.equals("body.txt") == false && type.equals("body.html") == false) {
                        // check attachment filter
                        if (com.cyvatec.Common.do_search(replace_vars_line(prefs.getProperty("mail_file_filter"), new Properties(), info), type, false, -1) == false) {
                            ok = false;
                        } else {
                            ok = true;
                        }
                    }
                    if (ok == true) {
                        VRL vrl = new VRL(p.getProperty("url"));
                        OutputStream out = null;
                        InputStream in = null;
                        // Only a plain text body is also collected as text, into the item's body
                        // property; every other part stores "".
                        boolean collectBody = type.equals("body.txt");
                        String bodyText = "";
                        long byteCount = 0;
                        try {
                        	// Creates the target's folder before the file is opened.
                        	new File(com.cyvatec.Common.all_but_last(vrl.getPath())).mkdirs();
                            
                            // FileOutputStream replaces any existing file, so two parts that
                            // resolve to the same name leave only the last one.
                            out = new FileOutputStream(new File(vrl.getPath()));
                            in = bp.getInputStream();
                            int bytes_read = 0;
                            byte[] b = new byte[32768];

                            // Copies in 32 KB chunks until read returns -1, and counts the bytes
                            // for the size check.
                            while (bytes_read >= 0) {
                                Start.checkStatus(this.tracker);
                                bytes_read = in.read(b);
                                if (bytes_read > 0) {
                                    out.write(b, 0, bytes_read);
                                    if (collectBody) {
                                        bodyText = bodyText + new String(b, 0, bytes_read, "UTF8");
                                    }

                                    byteCount += bytes_read;
                                }
                            }
                        } finally {
                            if (in != null) {
                                in.close();
                            }
                            if (out != null) {
                                out.close();
                            }
                        }
                        p.put("body", bodyText);
                        
                        // When mail_size is above 0, any file except a plain text body that is
                        // smaller than mail_size is deleted and not passed on; with mail_size
                        // 1024, a 500-byte attachment is dropped. A mail_size that is not numeric
                        // makes parseLong throw.
                        if (collectBody == false && Long.parseLong(replace_vars_line(prefs.getProperty("mail_size"), new Properties(), info)) > 0L && byteCount < Long.parseLong(replace_vars_line(prefs.getProperty("mail_size"), new Properties(), info))) {
                            (new File(vrl.getPath())).delete();
                        } else {
                            newItems.addElement(p);
                        }
                    }
                }
            }
        }
    }
    
  }
