/*
 * Runs scheduled sync jobs once a minute and emails their results. run waits for each minute
 * boundary, rereads the job list from PrefsMonitor, and asks runSchedules which of each job's
 * schedules is due; runSchedules uses checkSchedule and saves any lastRun or lastRunEnd it fills
 * in. An enabled job with a due schedule runs on its own thread through SyncCopier.runSync: a
 * group runs in turn each job whose group property equals its id, and a single job runs only
 * itself. After a run, getActiveSync picks the matching status record from SyncsMonitor, and
 * processEmailSyncLog and processEmailSyncFailures build and send the emails, with changeVars
 * filling %key% placeholders. Sync.runningSyncs, keyed by group id, stops a group from starting
 * while an earlier run of it is still going.
 */
package com.cyvatec.sync;

import com.cyvatec.Common;
import com.cyvatec.Mailer;
import com.cyvatec.gui.MonitorSync;
import com.cyvatec.gui.SyncsWindow;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

public class SyncsScheduler implements Runnable {
	
	/**
	 * Reassigned from PrefsMonitor.getSyncs each minute; group threads read this field through the
	 * enclosing instance, so they scan whichever list is current when they run.
	 */
	Vector syncs = new Vector();
	
	/**
	 * Starts the service: loads the settings, then runs a SyncsMonitor and a SyncsScheduler on
	 * their own threads.
	 */
	public static void main(String[] args){
		PrefsMonitor.getPrefs();
		new Thread(new SyncsMonitor()).start();
		new Thread(new SyncsScheduler()).start();
	}
	
	public void run(){
		Thread.currentThread().setName("SyncsScheduler");		
		
		Common.append(System.getProperty("appname","CyvaTec")+" "+SyncsWindow.version+SyncsWindow.version2+" Started");
		
		// Main Loop
		SimpleDateFormat secs = new SimpleDateFormat("ss");
		while (true){
			
			// wait for start of each minute
			syncs = PrefsMonitor.getSyncs();
			// The syncs list is reread each minute. Accepting second "01" as well as "00"
			// tolerates a one-second slip past the minute boundary; the two-second sleep then
			// carries the loop past both, so a quick pass cannot take the same minute again.
			while (!secs.format(new Date()).equals("00") && !secs.format(new Date()).equals("01")){try {Thread.sleep(1000);} catch (Exception e){}}			
			try {Thread.sleep(2000);} catch (Exception e){}			
			

			// make sure that we're registered
			if (!PrefsMonitor.isRegistered()){continue;}				
			
			// One exception thrown while handling a job, such as a ClassCastException from a
			// malformed entry, ends this minute's pass over the remaining jobs; it is logged, and
			// the next minute starts again from the first job.
			try {				
				// cycle through each Sync job
				for (int x=0;x<syncs.size();x++){					
					Properties p = (Properties)syncs.elementAt(x);		
					
					// if a schedule exists for this sync job...
					Properties syncSchedule = (Properties)p.get("syncSchedule");
					// Stays -1 when no schedule is due. runSchedules returns the index of the last
					// due schedule, so when several fire in the same minute only that one runs and
					// supplies the email settings.
					int scheduleIndex = -1;
					if (syncSchedule!=null){
						// run schedules
						scheduleIndex = runSchedules(syncSchedule,p);
					}
					
					// runSchedules is called for disabled jobs too, so their lastRun and
					// lastRunEnd still get filled in and saved; only the run itself needs enabled
					// to be "true". A non-negative index also means syncSchedule was non-null.
					if (scheduleIndex >= 0 && p.getProperty("enabled","").equals("true") ){
						
						// run this sync
						
						Vector schedules = (Vector)syncSchedule.get("schedules");
						Properties schedule = (Properties)schedules.elementAt(scheduleIndex);
						
						Common.append("Running Schedule: "+scheduleIndex+":"+schedule.getProperty("scheduleName"));
						
						// multi-thread the sync runs
						if (p.getProperty("type","").equals("group")){
							
							// run group syncs
							
							Common.append("Running Group: "+p.getProperty("name"));
							// Runs the group's member jobs one after another on this thread.
							// Failures are mailed for each member as it finishes, while each
							// member's log HTML is collected and sent as one email after the last
							// member; schedule is captured from the loop iteration that started
							// the thread.
							class groupSyncher implements Runnable{
								Properties p;		
								public groupSyncher(Properties p){
									this.p=p;
								}
								public void run(){
									
									// A previous run of this group is still in progress, so this
									// one is dropped. lastRun is still set one minute past now, so
									// interval schedules count from here.
									if (Sync.runningSyncs.containsKey(p.getProperty("id"))){
										p.put("lastRun",(new Date().getTime()+60000)+"");
										Common.append("Group ignored since it was already running:"+p.getProperty("name"));
										Common.saveSettings();
										Common.doCommandNow("updateSettings", "send", PrefsMonitor.getPrefs());
										return;										
									}
									
									String htmlAll = "";
									try {	
										// The id is registered before any member runs and removed
										// in the finally block, so a member that throws still
										// releases the group.
										Sync.runningSyncs.put(p.getProperty("id"), new Date());
										
										p.put("lastRunStart",(new Date().getTime())+"");
										p.put("lastRunEnd","0");
										
										// Members are found by scanning the whole list at run
										// time, so membership is whatever the list holds at this
										// moment.
										for (int x=0;x<syncs.size();x++){
											Properties p2 = (Properties)syncs.elementAt(x);
											if (p2.getProperty("group","").equals(p.getProperty("id",""))){
												p2.put("lastRunStart",(new Date().getTime())+"");
												p2.put("lastRunEnd","0");
												// Each member's lastRun is set one minute past its
												// start, the same offset the group itself gets when
												// it ends.
												p2.put("lastRun",(new Date().getTime()+60000)+"");
												String msg = SyncCopier.runSync(p2,true,true,false);
												p2.put("lastRunEnd",(new Date().getTime())+"");
												
												Common.debug(2,"Sync Item Completed.  Checking for email notifications...");
												
												// send email with sync failures, if configured
												Properties activeSync = getActiveSync(SyncsMonitor.getActiveSyncs(),p2);
												Common.debug(2,"Got activeSync's information.");
												// Failures go out at once for each member, but the
												// log is built with send false so that it can be
												// merged into the group's single email.
												processEmailSyncFailures(p2, activeSync, schedule);
												
												Common.debug(2,"Processed sync's failures for email.");
												
												// save html for email sync log
												String html = processEmailSyncLog(p2, activeSync, schedule, false);
												// processEmailSyncLog returns a full page; its html
												// and body wrapper is stripped so that the fragments
												// can be joined and wrapped once before sending.
												html = Common.replace_str(html,"<html><body>", "");
												html = Common.replace_str(html,"</body></html>", "");
												// Members with a blank log add nothing, so if
												// htmlAll is still blank after the loop, no log
												// email is sent.
												if (!html.trim().equals("")){htmlAll+=html+"<br/><br/>";}
												
												Common.debug(1,"Sync html len="+html.length());
												if (activeSync!=null){
													Common.debug(1,"Sync activeSync size="+activeSync.size());
												}
												
												if (!msg.equals("")){Common.append("Sync Message: "+p2.getProperty("name")+" : "+msg);}
											}
											
											// Settings are saved and sent after each member, so
											// finished members show their times before the whole
											// group ends.
											Common.saveSettings();
											Common.doCommandNow("updateSettings", "send", PrefsMonitor.getPrefs());																
										}									
									} catch (Exception e) {
										Common.debug(0,e);
									} finally {
										// update run information as completed
										p.put("lastRun",(new Date().getTime()+60000)+"");
										// Set in finally so that a failed group run is also
										// recorded as ended and measured from now.
										p.put("lastRunEnd",(new Date().getTime())+"");
										Sync.runningSyncs.remove(p.getProperty("id"));
									}
									
									Common.saveSettings();
									Common.doCommandNow("updateSettings", "send", PrefsMonitor.getPrefs());

									// send log email
									if (htmlAll.trim().length()>0){
										// The joined member fragments are put back into a single
										// html and body page.
										htmlAll = "<html><body>"+htmlAll+"</body></html>";
										Properties prefs = PrefsMonitor.getPrefs();
										// Addresses and subject come from the schedule, with %key%
										// values taken from the group's properties; the SMTP
										// server and credentials come from the global prefs. The
										// send counts as successful only if the returned text
										// contains "Success".
										String result = Mailer.send_mail(
												"localhost", 
												schedule.getProperty("emailTo",""), 
												schedule.getProperty("emailCc",""), 
												schedule.getProperty("emailBcc",""), 
												schedule.getProperty("emailFrom",""), 												
												changeVars(p,schedule.getProperty("emailSubject","")), 
												htmlAll, 
												prefs.getProperty("smtpServer",""),
												prefs.getProperty("smtpUsername",""),
												prefs.getProperty("smtpPassword",""),
												prefs.getProperty("smtpSsl","false").equals("true"),
												true,
												null);
										if (result.indexOf("Success")<0){
											Common.append("Failure sending sync log email for event "+schedule.getProperty("scheduleName")+": "+result);
										}else{
											Common.append("Sync log email for event "+schedule.getProperty("scheduleName")+" sent.");
										}
									}																		
								}								
							}
							
							// The thread is started and not joined, so the loop goes straight on
							// to the next job, and a long run can overlap the next minute's
							// checks.
							Thread t = new Thread(new groupSyncher(p));
							t.setName("groupSyncer");
							t.start();
						}else{
							
							// run single job
							
							class singleSyncher implements Runnable{
								Properties p;		
								public singleSyncher(Properties p){
									this.p=p;
								}
								public void run(){
									p.put("lastRunStart",(new Date().getTime())+"");
									p.put("lastRunEnd","0");									
									// A message containing "skipped" means runSync did not run the
									// job: lastRun is then not advanced, no emails go out, and
									// lastRunEnd stays at the 0 set just above.
									String msg = SyncCopier.runSync(p,true,true,false);
									
									// update run information as completed
									if (msg.indexOf("skipped")<0){
										// lastRun is the start of the minute after the finish, so the
										// next catch-up does not take the minute just run again.
										p.put("lastRun",(new Date().getTime()/60000*60000+60000)+"");
										p.put("lastRunEnd",(new Date().getTime())+"");
										
										// send email with sync log and/or failures, if configured
										Properties activeSync = getActiveSync(SyncsMonitor.getActiveSyncs(),p);
										// Unlike the group path, the log email is sent here
										// directly (send true), before the failures email.
										processEmailSyncLog(p, activeSync, schedule, true);
										processEmailSyncFailures(p, activeSync, schedule);
										
										Common.saveSettings();
										Common.doCommandNow("updateSettings", "send", PrefsMonitor.getPrefs());										
									}
									
									if (!msg.equals("")){Common.append("Sync Message: "+p.getProperty("name")+" : "+msg);}
								}								
							}
							Thread t = new Thread(new singleSyncher(p));
							t.setName("singleSyncher");
							t.start();
						}
					}
				}
			}catch(Exception e1){
				Common.debug(1,e1);
			}
		}
	}	
	
	/**
	 * Sends only when an activeSync record was found, the schedule has emailSyncFailures set to
	 * "true", and status_error is non-empty. The body is just the error text, with the sync's
	 * %key% values substituted.
	 */
	public static void processEmailSyncFailures(
			Properties sync,
			Properties activeSync, 
			Properties schedule){					
		if (activeSync!=null && schedule.getProperty("emailSyncFailures","false").equals("true")){
			String html = "";
			if (activeSync.getProperty("status_error","").length()>0){
				
				html+="<html><body>Errors: "+activeSync.getProperty("status_error","")+"<br></body></html>";
				html = changeVars(sync,html);
							
				Properties prefs = PrefsMonitor.getPrefs();
				String result = Mailer.send_mail(
						"localhost", 
						schedule.getProperty("emailTo",""), 
						schedule.getProperty("emailCc",""), 
						schedule.getProperty("emailBcc",""), 
						schedule.getProperty("emailFrom",""), 												
						changeVars(sync,schedule.getProperty("emailSubject","")), 
						html, 
						prefs.getProperty("smtpServer",""),
						prefs.getProperty("smtpUsername",""),
						prefs.getProperty("smtpPassword",""),
						prefs.getProperty("smtpSsl","false").equals("true"),
						true,
						null);
				if (result.indexOf("Success")<0){
					Common.append("Failure sending sync failures email for event "+schedule.getProperty("scheduleName")+": "+result);
				}else{
					Common.append("Sync failures email for event "+schedule.getProperty("scheduleName")+" sent.");
				}
				
			}							
		}				
	}
	
	/**
	 * Returns the finished log HTML whether or not it is sent, and returns "" when there is no
	 * activeSync or emailSyncLog is not "true". The body starts from the schedule's emailBody, or
	 * defaultEmailBody if it has none.
	 */
	public static String processEmailSyncLog(
			Properties sync,
			Properties activeSync, 
			Properties schedule,
			boolean send){
		String html = "";
		if (activeSync!=null && schedule.getProperty("emailSyncLog","false").equals("true")){
			
			// build html
			Common.debug(2,"Processing emailSyncLog.");
			html = MonitorSync.getHtml(activeSync);
			Common.debug(2,"Got sync summary html.");
			try {
				// Keeps only the part between body tags for %syncSummary%. If </body> is missing,
				// substring throws; the error is logged and the whole page is kept.
				html = html.substring(html.indexOf("<body>")+"<body>".length(), html.indexOf("</body>"));
			} catch (Exception e){
				Common.append(e.toString());
			}
			String syncSummary = html;
			
			html = schedule.getProperty("emailBody",defaultEmailBody);
			// The trailing CRLF ends the last line. An empty detail log gives the string "\r\n",
			// which readLine returns as one empty line, so the default LINE template still yields
			// a single "<br>".
			String lines = activeSync.getProperty("status_detailLog","")+"\r\n";							
			
			
			// With an error, the ERROR block keeps its text without its tags and the SUCCESS block
			// is removed whole; without an error, the reverse happens. With the default body and
			// an error, only "The sync failed!" remains.
			if (activeSync.getProperty("status_error","").length()>0){
				// strip out success part
				if (html.indexOf("<ERROR>")>=0 && html.indexOf("</ERROR>")>=0){
					String part = html.substring(html.indexOf("<ERROR>"),html.indexOf("</ERROR>")+"</ERROR>".length());
					String part2 = part;
					part2 = Common.replace_str(part2, "<ERROR>","");
					part2 = Common.replace_str(part2, "</ERROR>","");
					html = Common.replace_str(html, part, part2);
				}
				if (html.indexOf("<SUCCESS>")>=0 && html.indexOf("</SUCCESS>")>=0){
					String part = html.substring(html.indexOf("<SUCCESS>"),html.indexOf("</SUCCESS>")+"</SUCCESS>".length());					
					html = Common.replace_str(html, part, "");
				}
			}else{
				// strip out failure part
				if (html.indexOf("<SUCCESS>")>=0 && html.indexOf("</SUCCESS>")>=0){
					String part = html.substring(html.indexOf("<SUCCESS>"),html.indexOf("</SUCCESS>")+"</SUCCESS>".length());
					String part2 = part;
					part2 = Common.replace_str(part2, "<SUCCESS>","");
					part2 = Common.replace_str(part2, "</SUCCESS>","");
					html = Common.replace_str(html, part, part2);
				}
				if (html.indexOf("<ERROR>")>=0 && html.indexOf("</ERROR>")>=0){
					String part = html.substring(html.indexOf("<ERROR>"),html.indexOf("</ERROR>")+"</ERROR>".length());					
					html = Common.replace_str(html, part, "");
				}
			}
			if (lines==null){lines="";}
			
			
			Common.debug(2,"Reading through lines...");
			BufferedReader br = new BufferedReader(new StringReader(lines));
			String data = "";
			String linesConverted = "";

			String lineTemplate = "";
			// Example: the block <LINE>%msg%<br></LINE> with log lines a and b expands to
			// a<br>b<br>, which then replaces the whole block, tags included.
			if (html.indexOf("<LINE>")>=0 && html.indexOf("</LINE>")>=0){
				String part = html.substring(html.indexOf("<LINE>"),html.indexOf("</LINE>")+"</LINE>".length());
				lineTemplate = part;
			}

			try {
				String part2 = lineTemplate;
				part2 = Common.replace_str(part2, "<LINE>","");
				part2 = Common.replace_str(part2, "</LINE>","");										
				while (( data = br.readLine()) != null){
					linesConverted +=Common.replace_str(part2,"%msg%",data);
				}
			} catch (Exception e){
				Common.append(e.toString());
			}

			Common.debug(2,"Changing variables1..."+"linesConverted length="+linesConverted.length()+"  lineTemplate="+lineTemplate);
			html = Common.replace_str(html,lineTemplate, linesConverted);					
			
			Common.debug(2,"Changing variables2..."+"syncSummary length="+syncSummary.length());
			// %syncSummary% is filled in after the line expansion. The sync's properties are
			// applied before the activeSync's, so a key present in both takes the sync's value.
			html = Common.replace_str(html,"%syncSummary%", syncSummary);
			
			Common.debug(2,"Changing variables3...");
			html = changeVars(sync,html);
			
			Common.debug(2,"Changing variables4...");
			html = changeVars(activeSync,html);
			
			Common.debug(2,"Changing variables...done.");
			
			// With emailSyncLogAlways set to "false" and a blank detail log, the email is skipped,
			// but the HTML is still returned to the caller.
			if (send){
				Common.debug(2,"Sending email...");
				// send html
				if (schedule.getProperty("emailSyncLogAlways","true").equals("false") && lines.trim().equals("")){
					Common.append("Sync log email for event "+schedule.getProperty("scheduleName")+" skipped due to no changes.");														
				}else{					
					Properties prefs = PrefsMonitor.getPrefs();
					String result = Mailer.send_mail(
							"localhost", 
							schedule.getProperty("emailTo",""), 
							schedule.getProperty("emailCc",""), 
							schedule.getProperty("emailBcc",""), 
							schedule.getProperty("emailFrom",""), 												
							changeVars(sync,schedule.getProperty("emailSubject","")), 
							html, 
							prefs.getProperty("smtpServer",""),
							prefs.getProperty("smtpUsername",""),
							prefs.getProperty("smtpPassword",""),
							prefs.getProperty("smtpSsl","false").equals("true"),
							true,
							null);
					if (result.indexOf("Success")<0){
						Common.append("Failure sending sync log email for event "+schedule.getProperty("scheduleName")+": "+result);						
					}else{										
						Common.append("Sync log email for event "+schedule.getProperty("scheduleName")+" sent.");								
					}
				}
			}
			
			Common.debug(2,"Returning html length:"+html.length());
			return html;
		}
		
		Common.debug(2,"Returning blank html.");
		return "";
	}
	
	/**
	 * Template markup: %syncSummary% takes the status summary, one of the ERROR and SUCCESS blocks
	 * is kept depending on status_error, the LINE block is repeated for each log line with %msg%,
	 * and any other %key% is filled by changeVars.
	 */
	public static String defaultEmailBody = "<html><body>%syncSummary%<br>\r\n"
											+"<br><br>Details:<br>\r\n"
											+"<ERROR><br><br><b>The sync failed!</b></ERROR>\r\n"
											+"<SUCCESS><br><br><b>The sync was successful!</b></SUCCESS>\r\n"
											+"<LINE>%msg%<br></LINE>\r\n"
											+"</body></html>\r\n";
	
	/**
	 * Replaces %key% with the value's toString for every key except those ending in "List", so
	 * non-String values can be inserted too. For example, name=Backup turns "%name% done" into
	 * "Backup done"; placeholders with no matching key are left as they are.
	 */
	public static String changeVars(Properties p, String s){
		Enumeration keys = p.keys();
		while (keys.hasMoreElements()){
			String key = keys.nextElement().toString();
			if (key.endsWith("List")){continue;}
			Common.debug(2,"Changing variables key:"+key);
			String val = p.get(key).toString();
			s = Common.replace_str(s,"%"+key+"%", val);
			Common.debug(2,"Changing variables key:"+key+"  Done.");
		}
		Common.debug(2,"Changing variables: Done.");
		return s;
	}
	
	/**
	 * Looks only at the last entry of the vector passed in. It returns that entry if its status_id
	 * equals the job's id and it is still held in SyncsMonitor's vector, and returns null
	 * otherwise.
	 */
	public static Properties getActiveSync(Vector activeSyncs, Properties p){
		Properties activeSync = null;							
		int xx=activeSyncs.size()-1;						
		if (xx>=0){
			activeSync = (Properties)activeSyncs.elementAt(xx);
			if (activeSync.getProperty("status_id","").equals(p.getProperty("id")) && SyncsMonitor.getActiveSyncs().contains(activeSync) ){
				return activeSync;
			}								
		}
		return null;
	}
	
	/**
	 * Checks every schedule of the job against the current time and returns the index of the last
	 * due one, or -1. It fills in a missing lastRun as one minute from now and a missing
	 * lastRunEnd as lastRun when the job isn't running, then saves and broadcasts the settings if
	 * anything is due or was filled in.
	 */
	public static int runSchedules(Properties syncSchedule, Properties sync){
		int scheduleIndex = -1;
		
		if (syncSchedule.get("schedules")==null){
			return -1;			
		}	
		
		Vector schedules = (Vector)syncSchedule.get("schedules");		
		boolean forceSave = false;
		for (int x=0;x<schedules.size();x++){
			boolean runSchedule = false;
			Properties p = (Properties)schedules.elementAt(x);						
			
			// initialize a missing lastRun
			if (sync.getProperty("lastRun","0").equals("0")){
				forceSave = true;
				sync.put("lastRun",(new Date().getTime()+60000)+"");
			}				
			
			// check if schedule is met
			runSchedule = checkSchedule(p, sync, -1, new Date().getTime());
			
			if (runSchedule){
				scheduleIndex = x;
			}
			
			// initialize a missing lastRunEnd when the sync isn't running
			if ((sync.getProperty("lastRunEnd","0").equals("")||sync.getProperty("lastRunEnd","0").equals("0")) && !Sync.runningSyncs.containsKey(sync.getProperty("id"))){
				forceSave = true;
				sync.put("lastRunEnd",sync.getProperty("lastRun",System.currentTimeMillis()+""));						
			}
		}
		
		// save sync updates
		if (scheduleIndex>=0 || forceSave){								
			Common.doCommandNow("saveSettings", "run", PrefsMonitor.getPrefs());
			Common.doCommandNow("updateSettings", "send", PrefsMonitor.getPrefs());
		}														
		
		return scheduleIndex;
	}
	
	/**
	 * A lastRun of -1 means the value is read from the sync's lastRun, defaulting to now. Any
	 * parse failure, such as a missing amount or an unreadable time, is caught and leaves the
	 * result false unless it was already set.
	 */
	public static boolean checkSchedule(Properties p, Properties sync, long lastRun, long now){
		boolean runSchedule=false;
		
		try {
			
			if (lastRun==-1){
				lastRun = Long.parseLong(sync.getProperty("lastRun",new Date().getTime()+""));
			}
			
			if (p.getProperty("scheduleType","").equals("minutely")){
				
				// Example: with minutelyAmount 5, lastRun 10:00:00 and now 10:05:02, 302000 >=
				// 300000, so the schedule fires.
				if (now - lastRun >= 60000*Integer.parseInt(p.getProperty("minutelyAmount"))){
					runSchedule=true;
				}
				
			}else if (p.getProperty("scheduleType","").equals("hourly")){
				
				// The comparison is strict: with hourlyAmount 1, exactly 3600000 ms since lastRun
				// does not fire, and the next minute's check does.
				if (now - lastRun > 3600000*Integer.parseInt(p.getProperty("hourlyAmount"))){
					runSchedule=true;
				}
				
				
			}else if (p.getProperty("scheduleType","").equals("daily") || p.getProperty("scheduleType","").equals("weekly") || p.getProperty("scheduleType","").equals("monthly")  ){
								
				SimpleDateFormat time = new SimpleDateFormat("HH:mm");
				SimpleDateFormat timeOld = new SimpleDateFormat("hh:mm aa");
				String[] times = p.getProperty("scheduleTime","").toUpperCase().split(",");
				boolean timesMatch = false;
				boolean weekDaysOK = false;
				boolean monthDaysOK = false;
				SimpleDateFormat EEE = new SimpleDateFormat("EEE",Locale.US);
				SimpleDateFormat dd = new SimpleDateFormat("d");
				Calendar cal = Calendar.getInstance();
				long timeLoc;
				
				// Steps a day at a time from lastRun to now, and each pass tests the weekday and
				// day of month of now. "(1)" to "(7)" run from Sunday to Saturday, matching
				// Calendar.DAY_OF_WEEK in the catch-up loop. If lastRun is not before now, no pass
				// runs and both flags stay false.
				for (timeLoc=lastRun; !timesMatch && timeLoc<now ; timeLoc+=86400000){
					
					// check week days
					String day = "";
					String today_date = EEE.format(new Date(now)).toUpperCase();
					if (today_date.equals("SUN")){day="(1)";}
					if (today_date.equals("MON")){day="(2)";}
					if (today_date.equals("TUE")){day="(3)";}
					if (today_date.equals("WED")){day="(4)";}
					if (today_date.equals("THU")){day="(5)";}
					if (today_date.equals("FRI")){day="(6)";}
					if (today_date.equals("SAT")){day="(7)";}
					
					if (!weekDaysOK){weekDaysOK=( p.getProperty("weekDays","").indexOf(day)>=0);}
					
					// check month days
					if (!monthDaysOK){monthDaysOK=( p.getProperty("monthDays","").indexOf("("+dd.format(new Date(now))+")")>=0 );}						
				}
				
				for (int x=0;x<times.length;x++){
					
					// convert 12-hour times to 24-hour format
					if (times[x].indexOf("M")>=0){
						times[x] = time.format(timeOld.parse(times[x]));
					}
					
					// A time matches on the current HH:mm or, with allowCatchup (default true), on
					// any minute from lastRun up to now, for weekly and monthly schedules one on a
					// listed day. For example, with lastRun 09:58, now 10:03 and scheduleTime 10:00,
					// the catch-up step hits 10:00 and the schedule fires.
					timesMatch = time.format(new Date(now)).equals(time.format(time.parse(times[x])));
					for (timeLoc=lastRun; !timesMatch && timeLoc<now && p.getProperty("allowCatchup","true").equals("true") ; timeLoc+=60000){
						timesMatch = time.format(new Date(timeLoc)).equals(time.format(time.parse(times[x])));
						cal.setTimeInMillis(timeLoc);
						if (p.getProperty("scheduleType","").equals("weekly")){timesMatch = timesMatch && p.getProperty("weekDays","").indexOf("("+cal.get(Calendar.DAY_OF_WEEK)+")")>=0;}
						if (p.getProperty("scheduleType","").equals("monthly")){timesMatch = timesMatch && p.getProperty("monthDays","").indexOf("("+dd.format(new Date(timeLoc))+")")>=0;}
					}
													
					// runSchedule is only ever set to true inside this loop, so one matching time
					// in the list is enough and later misses don't undo it.
					if (p.getProperty("scheduleType","").equals("daily") && timesMatch){
						runSchedule=true;
					}else if (p.getProperty("scheduleType","").equals("weekly") && timesMatch && weekDaysOK){
						runSchedule=true;
					}else if (p.getProperty("scheduleType","").equals("monthly") && timesMatch && monthDaysOK){
						runSchedule=true;
					}							
				}
			}
		}catch(Exception e){
			Common.debug(1,e);
		}		
		
		return runSchedule;
	}
}
