package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyEncryptorBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PgpTaskTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static Properties pgp(String method, File key) {
		return JobsTest.task("type", "Pgp", "encryption_method", method, "key_path", key.getPath(), "key_password", "secret", "ascii_armor", "true");
	}

	@Test
	public void encryptsWithPublicKeyAndDecryptsWithSecretKey() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		PGPDigestCalculator sha1 = new JcaPGPDigestCalculatorProviderBuilder().build().get(HashAlgorithmTags.SHA1);
		PGPSecretKey key = new PGPSecretKey(PGPSignature.DEFAULT_CERTIFICATION, new JcaPGPKeyPair(PGPPublicKey.RSA_GENERAL, g.generateKeyPair(), new Date()), "test", sha1, null, null, new JcaPGPContentSignerBuilder(PGPPublicKey.RSA_GENERAL, HashAlgorithmTags.SHA256), new JcePBESecretKeyEncryptorBuilder(PGPEncryptedData.AES_256, sha1).build("secret".toCharArray()));
		File pub = tmp.newFile("key.pub"), sec = tmp.newFile("key.sec");
		try (FileOutputStream out = new FileOutputStream(pub)) {
			key.getPublicKey().encode(out);
		}
		try (FileOutputStream out = new FileOutputStream(sec)) {
			key.encode(out);
		}
		File f = tmp.newFile("report.txt");
		Files.writeString(f.toPath(), "quarterly numbers");
		Vector items = new Vector();
		items.addElement(JobsTest.task("url", f.toURI().toString()));

		items = JobsTest.run(new Properties(), items, pgp("encrypt", pub));
		File enc = new File(f.getPath() + ".pgp");
		assertFalse(f.exists());
		assertTrue(Files.readString(enc.toPath()).startsWith("-----BEGIN PGP MESSAGE-----"));
		assertEquals("report.txt.pgp", ((Properties) items.elementAt(0)).getProperty("name"));

		items = JobsTest.run(new Properties(), items, pgp("decrypt", sec));
		assertFalse(enc.exists());
		assertEquals("quarterly numbers", Files.readString(f.toPath()));
		assertEquals(f.toURI().toURL().toExternalForm(), ((Properties) items.elementAt(0)).getProperty("url"));
	}
}
