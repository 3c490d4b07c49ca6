package com.cyvatec.sync;

import static tasks.JobsTest.run;
import static tasks.JobsTest.task;

import static org.junit.Assert.*;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.Vector;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs that read from and write to an SFTP server started on 127.0.0.1: one user, with a password
 * ("p@ss", url-encoded in the urls) or the key pair made here.
 */
public class SftpJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	SshServer sshd;
	File server;
	File local;
	String keyFile;

	@Before
	public void startServer() throws Exception {
		server = tmp.newFolder("server");
		local = tmp.newFolder("local");
		KeyPair key = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
		keyFile = new File(tmp.getRoot(), "id_rsa").getPath();
		key.writePrivateKey(keyFile);
		String publicKey = Base64.getEncoder().encodeToString(key.getPublicKeyBlob());
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(tmp.getRoot(), "host.ser").toPath()));
		sshd.setSubsystemFactories(Arrays.asList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(server.toPath()));
		sshd.setPasswordAuthenticator((user, pass, session) -> user.equals("user") && pass.equals("p@ss"));
		sshd.setPublickeyAuthenticator((user, k, session) -> user.equals("user") && PublicKeyEntry.toString(k).endsWith(publicKey));
		sshd.start();
	}

	@After
	public void stopServer() throws Exception {
		sshd.stop();
	}

	String serverUrl(String userInfo, String path) {
		return "sftp://" + userInfo + "@127.0.0.1:" + sshd.getPort() + path;
	}

	static String read(File dir, String name) throws Exception {
		return Files.readString(new File(dir, name).toPath());
	}

	@Test
	public void findOnServerAndCopyHere() throws Exception {
		new File(server, "in").mkdirs();
		Files.writeString(new File(server, "in/a.txt").toPath(), "alpha");
		Files.writeString(new File(server, "in/b.txt").toPath(), "beta");
		Files.writeString(new File(server, "in/c.log").toPath(), "skipped");
		Properties find = task("type", "Find", "findUrl", serverUrl("user:p%40ss", "/in/"), "findFilter", "*.txt", "depth", "1", "changing", "false");
		Properties copy = task("type", "Copy", "destPath", local.getPath() + "/out/{name}", "preserveModifiedDate", "false");
		Properties tracker = new Properties();
		assertEquals(2, run(tracker, new Vector(), find, copy).size());
		assertNull(tracker.get("error"));
		assertEquals("alpha", read(local, "out/a.txt"));
		assertEquals("beta", read(local, "out/b.txt"));
		assertFalse(new File(local, "out/c.log").exists());

		// a wrong password stops the job at the Find, with the error in the tracker
		find.put("findUrl", serverUrl("user:wrong", "/in/"));
		run(tracker, new Vector(), find, copy);
		assertTrue(tracker.getProperty("error").contains("Auth fail"));
	}

	@Test
	public void copyHereToServerWithKey() throws Exception {
		Vector items = new Vector();
		for (String name : Arrays.asList("a.txt", "b.txt")) {
			File f = new File(local, name);
			Files.writeString(f.toPath(), "text of " + name);
			items.addElement(task("url", "file://" + f.getPath()));
		}
		// no password in the url: only the key lets the user in
		Properties copy = task("type", "Copy", "destPath", serverUrl("user", "/up/{name}"), "preserveModifiedDate", "false", "ssh_private_key", keyFile, "ssh_private_key_pass", "", "ssh_two_factor", "false");
		Properties tracker = new Properties();
		run(tracker, items, copy);
		assertNull(tracker.get("error"));
		assertEquals(2, new File(server, "up").list().length);
		assertEquals("text of a.txt", read(server, "up/a.txt"));
		assertEquals("text of b.txt", read(server, "up/b.txt"));
	}
}
