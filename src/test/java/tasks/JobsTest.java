package tasks;

import static org.junit.Assert.*;

import CrushTask.Start;

import com.sun.net.httpserver.HttpServer;

import crushftp.server.ServerStatus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs run through the plug-in's start, as a host runs them, on files made in a temporary folder. */
public class JobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	public static Properties task(String... keyValues) {
		Properties p = new Properties();
		p.put("sourceFilter", "*");
		for (int x = 0; x < keyValues.length; x += 2) {
			p.put(keyValues[x], keyValues[x + 1]);
		}
		return p;
	}

	File file(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
		return f;
	}

	static Vector items(File... files) {
		Vector v = new Vector();
		for (File f : files) {
			v.addElement(task("url", "file://" + f.getPath()));
		}
		return v;
	}

	public static Vector run(Properties tracker, Vector items, Properties... tasks) throws Exception {
		return new Start().doTasks(0, new Vector(Arrays.asList(tasks)), tracker, items, new Properties(), new Vector(), new Date(), null);
	}

	static List<String> names(Vector items) {
		List<String> l = new ArrayList<>();
		for (Object o : items) {
			l.add(new File(((Properties) o).getProperty("url")).getName());
		}
		Collections.sort(l);
		return l;
	}

	String root() {
		return tmp.getRoot().getPath();
	}

	@Test
	public void findKeepsFilterDepthAndAge() throws Exception {
		file("a.txt", "a");
		file("b.log", "b");
		file("sub/c.txt", "c");
		file("old.txt", "o").setLastModified(System.currentTimeMillis() - 3 * 86400000L);
		Properties find = task("type", "Find", "findUrl", "file://" + root() + "/", "findFilter", "*.txt", "depth", "1", "days", "1", "changing", "false");
		assertEquals(Arrays.asList("a.txt"), names(run(new Properties(), new Vector(), find)));
		find.put("depth", "2");
		assertEquals(Arrays.asList("a.txt", "c.txt"), names(run(new Properties(), new Vector(), find)));
	}

	/** A file that grows during the first scan makes Find scan again; each file is found once, and the rescan still logs. */
	@Test
	public void findRescansWhileFilesChange() throws Exception {
		for (String n : new String[] { "a", "b", "c", "d", "e", "f", "g", "h" }) {
			file(n + ".txt", n);
		}
		File growing = file("z.txt", "z");
		new Thread(() -> {
			try {
				Thread.sleep(1500);
				Files.writeString(growing.toPath(), "zz");
			} catch (Exception e) {
			}
		}).start();
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		Vector found;
		try {
			found = run(new Properties(), new Vector(), task("type", "Find", "findUrl", root() + "/", "retry_minutes", "1", "retry_delay", "0"));
		} finally {
			System.setOut(out);
		}
		assertEquals(9, found.size());
		assertEquals(4, log.toString().split("\\|LIST ", -1).length - 1);
	}

	@Test
	public void copyPreservesModifiedTime() throws Exception {
		File a = file("a.txt", "data");
		a.setLastModified(1500000000000L);
		run(new Properties(), items(a), task("type", "Copy", "destPath", root() + "/out/{name}", "preserveModifiedDate", "true"));
		File copy = new File(root(), "out/a.txt");
		assertEquals("data", Files.readString(copy.toPath()));
		assertEquals(1500000000000L, copy.lastModified());
		assertTrue(a.exists());
	}

	@Test
	public void copyFailsWhileSourceKeepsChanging() throws Exception {
		File a = file("a.txt", "a");
		Thread writer = new Thread(() -> {
			try {
				for (int x = 0; x < 30; x++) {
					Files.writeString(a.toPath(), "a".repeat(x + 2));
					Thread.sleep(100);
				}
			} catch (Exception e) {
			}
		});
		writer.start();
		Properties tracker = new Properties();
		run(tracker, items(a), task("type", "Copy", "destPath", root() + "/out/{name}", "preserveModifiedDate", "false", "changed", "1", "changedTimeout", "1"));
		writer.join();
		assertTrue(tracker.getProperty("error").contains("Timeout"));
		assertFalse(new File(root(), "out/a.txt").exists());
	}

	@Test
	public void moveRemovesSource() throws Exception {
		File a = file("a.txt", "data");
		new File(root(), "out").mkdirs();
		run(new Properties(), items(a), task("type", "Move", "destPath", "{path}out/{stem}{ext}", "preserveModifiedDate", "false"));
		assertFalse(a.exists());
		assertEquals("data", Files.readString(new File(root(), "out/a.txt").toPath()));
	}

	@Test
	public void deleteRemovesMatchingAndPassesTheRest() throws Exception {
		File a = file("a.txt", "a"), b = file("b.log", "b");
		Vector left = run(new Properties(), items(a, b), task("type", "Delete", "sourceFilter", "*.txt", "retry", "0"));
		assertFalse(a.exists());
		assertTrue(b.exists());
		assertEquals(Arrays.asList("b.log"), names(left));
	}

	@Test
	public void renameAndMakeDirectory() throws Exception {
		File a = file("a.txt", "a");
		Vector out = run(new Properties(), items(a), task("type", "Rename", "newName", "{stem}_done{ext}", "retry", "0"),
				task("type", "MakeDirectory", "destPath", "{path}new_folder"));
		assertTrue(new File(root(), "a_done.txt").exists());
		assertFalse(a.exists());
		assertEquals(Arrays.asList("a_done.txt"), names(out));
		assertTrue(new File(root(), "new_folder").isDirectory());
	}

	/** Items below a renamed folder follow it; a sibling whose name only starts like it is renamed itself. */
	@Test
	public void renameMovesChildrenWithTheirFolder() throws Exception {
		File x = file("d/x.txt", "x"), a = file("a", "a"), a2 = file("a2.txt", "a2");
		Vector in = items(x, a, a2);
		in.insertElementAt(task("url", "file://" + root() + "/d/"), 0);
		Vector out = run(new Properties(), in, task("type", "Rename", "newName", "{stem}_done{ext}", "retry", "0"));
		assertEquals(Arrays.asList("a2_done.txt", "a_done", "d_done", "x.txt"), names(out));
		assertTrue(new File(root(), "a2_done.txt").exists());
		assertEquals("file://" + root() + "/d_done/x.txt", ((Properties) out.elementAt(1)).getProperty("url"));
	}

	@Test
	public void zipInternalAndExternal() throws Exception {
		Vector in = items(file("a.txt", "a"), file("b.txt", "b"), file("c.log", "c"));
		Vector out = run(new Properties(), in, task("type", "Zip", "sourceFilter", "*.txt", "filePath", root() + "/one.zip", "internal_zip", "true"));
		assertEquals(Arrays.asList("a.txt", "b.txt", "c.log"), names(out));
		run(new Properties(), in, task("type", "Zip", "sourceFilter", "*.txt", "filePath", root() + "/two.zip", "internal_zip", "false", "external_zip", "true"));
		for (String zip : new String[] { "one.zip", "two.zip" }) {
			try (ZipFile z = new ZipFile(new File(root(), zip))) {
				assertEquals(2, z.size());
			}
		}
		Properties tracker = new Properties();
		run(tracker, in, task("type", "Zip", "filePath", root() + "/none/three.zip", "internal_zip", "false", "external_zip", "true"));
		assertTrue(tracker.getProperty("error", "").contains("zip failed"));
	}

	@Test
	public void unzipInternalAndExternal() throws Exception {
		File zip = new File(root(), "arc.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			z.putNextEntry(new ZipEntry("d/x.txt"));
			z.write("x".getBytes());
		}
		file("arc/d/x.txt", "an older, longer x");
		Vector out = run(new Properties(), items(zip, file("note.txt", "n")), task("type", "Unzip", "internal_zip", "true", "unzip_in_folder", "true"));
		assertEquals("x", Files.readString(new File(root(), "arc/d/x.txt").toPath()));
		assertEquals(Arrays.asList("arc.zip", "note.txt", "x.txt"), names(out));
		// the same archive with its entry marked LZMA, which unzip fails on without a word on stderr
		byte[] b = Files.readAllBytes(zip.toPath());
		b[ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt(b.length - 6) + 10] = 14;
		File lzma = new File(root(), "lzma.zip");
		Files.write(lzma.toPath(), b);
		run(new Properties(), items(zip, lzma), task("type", "Unzip", "internal_zip", "false", "external_zip", "true", "delete_zip", "true"));
		assertEquals("x", Files.readString(new File(root(), "d/x.txt").toPath()));
		assertFalse(zip.exists());
		assertTrue(lzma.exists());
	}

	@Test
	public void httpPostsFilledTemplateWithBasicAuth() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		Properties got = new Properties();
		server.createContext("/", ex -> {
			got.put("uri", ex.getRequestURI().toString());
			got.put("body", new String(ex.getRequestBody().readAllBytes()));
			got.put("auth", ex.getRequestHeaders().getFirst("Authorization"));
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		server.start();
		try {
			File a = file("a.txt", "a");
			run(new Properties(), items(a), task("type", "Http", "destUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/hook?file={name}",
					"post", "path={path}", "httpMethod", "post", "retries", "0", "maxFiles", "100", "delay", "0", "username", "u", "password", "p"));
		} finally {
			server.stop(0);
		}
		assertEquals("/hook?file=a.txt", got.get("uri"));
		assertEquals("path=" + root() + "/", got.get("body"));
		assertEquals("Basic " + Base64.getEncoder().encodeToString("u:p".getBytes()), got.get("auth"));
	}

	@Test
	public void writeFileCreatesThenInsertsLines() throws Exception {
		Properties write = task("type", "WriteFile", "filePath", root() + "/feed.xml", "fileContents", "<list>\n</list>", "findBefore", "</list>",
				"beforeContent", "<LINE><i>{name}</i>{n}</LINE>", "afterContent", "<!-- {name} -->");
		run(new Properties(), items(file("a.txt", "a"), file("b.txt", "b")), write);
		assertEquals("<list>\n<i>a.txt</i>\n<i>b.txt</i>\n</list><!-- a.txt -->", Files.readString(new File(root(), "feed.xml").toPath()));
		run(new Properties(), items(file("c.txt", "c")), write);
		assertTrue(Files.readString(new File(root(), "feed.xml").toPath()).startsWith("<list>\n<i>a.txt</i>\n<i>b.txt</i>\n<i>c.txt</i>\n</list>"));
		write.put("sourceFilter", "*.txt");
		assertEquals(Arrays.asList("d.log", "e.txt"), names(run(new Properties(), items(file("d.log", "d"), file("e.txt", "e")), write)));
	}

	@Test
	public void jumpToThisJobAndAnotherIgnoringConditionWithoutLicence() throws Exception {
		File a = file("a.txt", "a");
		Properties jump = task("type", "Jump", "jump_task", "mark", "jump_job", "", "variable1", "x", "variable2", "y", "continueJump", "true");
		run(new Properties(), items(a), jump, task("type", "MakeDirectory", "name", "next", "destPath", "{path}next"),
				task("type", "MakeDirectory", "name", "mark", "destPath", "{path}jumped"));
		assertTrue(new File(root(), "jumped").isDirectory());
		assertTrue(new File(root(), "next").isDirectory());

		Properties other = task("scheduleName", "Other");
		other.put("tasks", new Vector(Arrays.asList(task("type", "MakeDirectory", "name", "mk", "destPath", "{path}other"))));
		((Vector) ServerStatus.server_settings.get("schedules")).addElement(other);
		jump.put("jump_job", "other");
		jump.put("jump_task", "MK");
		run(new Properties(), items(a), jump);
		assertTrue(new File(root(), "other").isDirectory());
	}

	@Test
	public void popImapStopsAtLicenceAndExtractsFilteredParts() throws Exception {
		Properties tracker = new Properties();
		run(tracker, new Vector(), task("type", "PopImap"));
		assertTrue(tracker.getProperty("error").contains("Enterprise"));

		MimeMultipart mp = new MimeMultipart();
		MimeBodyPart body = new MimeBodyPart();
		body.setText("hello");
		mp.addBodyPart(body);
		for (String name : new String[] { "data.csv", "skip.bin" }) {
			MimeBodyPart att = new MimeBodyPart();
			att.attachFile(file(name, "content of " + name));
			mp.addBodyPart(att);
		}
		MimeMessage m = new MimeMessage((javax.mail.Session) null);
		m.setContent(mp);
		m.saveChanges();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		m.writeTo(bytes);
		Object content = new MimeMessage(null, new ByteArrayInputStream(bytes.toByteArray())).getContent();

		PopImapTask pop = new PopImapTask(task("mail_path", root() + "/mail/", "mail_name", "{mail_index}_{mail_type}", "mail_body", "true",
				"mail_attachments", "true", "mail_file_filter", "*.csv", "mail_size", "0"), new Vector(), new Properties(), new Vector());
		pop.extractContent(content, 3, "subject", "from@example.com");
		assertEquals(Arrays.asList("3_body.txt", "3_data.csv"), names(pop.newItems));
		assertEquals("hello", Files.readString(new File(root(), "mail/3_body.txt").toPath()));
		assertEquals("content of data.csv", Files.readString(new File(root(), "mail/3_data.csv").toPath()));
		// the body is kept as text, whatever the size limit for attachments
		pop.prefs.put("mail_size", "100");
		pop.newItems.clear();
		pop.extractContent(content, 4, "subject", "from@example.com");
		assertEquals(Arrays.asList("4_body.txt"), names(pop.newItems));
		assertEquals("hello", ((Properties) pop.newItems.elementAt(0)).getProperty("body"));
	}

	@Test
	public void runnerStopsOnCancelFailureAndContinueJumpFalse() throws Exception {
		Properties mkdir = task("type", "MakeDirectory", "name", "mk", "destPath", root() + "/made");
		Properties cancelled = task("status", "cancelled");
		try {
			run(cancelled, new Vector(), mkdir);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("cancelled"));
		}
		assertFalse(new File(root(), "made").exists());

		Properties tracker = new Properties();
		run(tracker, new Vector(), task("type", "Find", "findUrl", root() + "/none/", "changing", "false", "fail_no_files", "true"), mkdir);
		assertTrue(tracker.getProperty("error").contains("No items were found"));
		assertFalse(new File(root(), "made").exists());

		File a = file("a.txt", "a");
		Properties jump = task("type", "Jump", "jump_task", "none", "variable1", "", "variable2", "", "continueJump", "false");
		run(new Properties(), items(a), jump, mkdir);
		assertFalse(new File(root(), "made").exists());
		jump.put("continueJump", "true");
		run(new Properties(), items(a), jump, mkdir);
		assertTrue(new File(root(), "made").exists());
	}
}
