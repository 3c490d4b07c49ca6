package com.cyvatec.sync;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SyncCopierTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static void write(File f, String text, long modified) throws Exception {
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
		f.setLastModified(modified);
	}

	static String read(File f) throws Exception {
		return Files.readString(f.toPath());
	}

	static Properties last() {
		return (Properties) SyncCopier.statusList.lastElement();
	}

	@Test
	public void copiesBothWaysThenNothing() throws Exception {
		File local = tmp.newFolder("l");
		File server = tmp.newFolder("s");
		write(new File(local, "a.txt"), "aa", 1500000000000L);
		write(new File(local, "sub/b.txt"), "b", 1500000001000L);
		write(new File(server, "a.txt"), "old", 1400000000000L);
		write(new File(server, "c.txt"), "ccc", 1500000002000L);
		Properties sync = new Properties();
		sync.put("id", "c1");
		sync.put("localPath", local.toString());
		sync.put("serverPath", "file://" + server);
		assertEquals("", SyncCopier.runSync(sync, true, true, false));
		// a file that differs is uploaded, so the local copy wins
		assertEquals(new HashSet(Arrays.asList("Uploaded: a.txt", "Uploaded: sub/b.txt", "Downloaded: c.txt")), new HashSet(Arrays.asList(last().getProperty("status_detailLog").split("\r\n"))));
		assertEquals("aa", read(new File(server, "a.txt")));
		assertEquals("b", read(new File(server, "sub/b.txt")));
		assertEquals("ccc", read(new File(local, "c.txt")));
		assertEquals(1500000002000L, new File(local, "c.txt").lastModified());
		// the second run finds nothing, and its record replaces the first
		int records = SyncCopier.statusList.size();
		assertEquals("", SyncCopier.runSync(sync, true, true, false));
		assertEquals("", last().getProperty("status_detailLog"));
		assertEquals(records, SyncCopier.statusList.size());
		// simulate lists what it would copy, once, and copies nothing
		write(new File(local, "a.txt"), "new", 1600000000000L);
		assertEquals("", SyncCopier.runSync(sync, true, true, true));
		assertEquals("Would upload: a.txt", last().getProperty("status_detailLog"));
		assertEquals("aa", read(new File(server, "a.txt")));
	}

	@Test
	public void runningSyncSkippedAndErrorReported() throws Exception {
		Properties sync = new Properties();
		sync.put("id", "c2");
		sync.put("localPath", tmp.getRoot().toString());
		sync.put("serverPath", "sftp://u:p@127.0.0.1:1/x");
		int records = SyncCopier.statusList.size();
		Sync.runningSyncs.put("c2", new Date());
		try {
			assertTrue(SyncCopier.runSync(sync, true, true, false).contains("skipped"));
		} finally {
			Sync.runningSyncs.remove("c2");
		}
		assertEquals(records, SyncCopier.statusList.size());
		// nothing listens on port 1
		String error = SyncCopier.runSync(sync, false, true, false);
		assertNotEquals("", error);
		assertEquals(error, last().getProperty("status_error"));
		assertFalse(Sync.runningSyncs.containsKey("c2"));
	}
}
