package com.didisoft.pgp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;
import org.bouncycastle.util.io.Streams;

/**
 * Stand-in for the commercial PGP library's class of this name, written from this project's
 * callers (tasks.PgpTask): file encryption and decryption, handed on to BouncyCastle.
 */
public class PGPLib {

	public PGPLib() {
	}

	/**
	 * Encrypts inFile with AES-256 for the first encryption key in publicKeyFile (a ring's
	 * encryption subkey before its master key), storing the input file's name in the message.
	 */
	public void encryptFile(String inFile, String publicKeyFile, String outFile, boolean asciiArmor, boolean withIntegrityCheck) throws Exception {
		PGPPublicKey key = readPublicKey(publicKeyFile);
		PGPEncryptedDataGenerator gen = new PGPEncryptedDataGenerator(new BcPGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256).setWithIntegrityPacket(withIntegrityCheck).setSecureRandom(new SecureRandom()));
		gen.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(key));
		OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile));
		try {
			if (asciiArmor) {
				out = new ArmoredOutputStream(out);
			}
			OutputStream encOut = gen.open(out, new byte[1 << 16]);
			PGPUtil.writeFileToLiteralData(encOut, PGPLiteralData.BINARY, new File(inFile), new byte[1 << 16]);
			encOut.close();
		} finally {
			out.close();
		}
	}

	/**
	 * Decrypts inFile with the matching secret key of secretKeyFile, writes the plain data to
	 * outFile and returns the file name stored in the message.
	 */
	public String decryptFile(String inFile, String secretKeyFile, String password, String outFile) throws Exception {
		PGPSecretKeyRingCollection secretKeys;
		InputStream keyIn = PGPUtil.getDecoderStream(new BufferedInputStream(new FileInputStream(secretKeyFile)));
		try {
			secretKeys = new PGPSecretKeyRingCollection(keyIn, new BcKeyFingerprintCalculator());
		} finally {
			keyIn.close();
		}
		InputStream in = PGPUtil.getDecoderStream(new BufferedInputStream(new FileInputStream(inFile)));
		try {
			BcPGPObjectFactory factory = new BcPGPObjectFactory(in);
			Object o = factory.nextObject();
			if (!(o instanceof PGPEncryptedDataList)) {
				o = factory.nextObject();
			}
			if (!(o instanceof PGPEncryptedDataList)) {
				throw new PGPException("No encrypted data found in " + inFile);
			}
			PGPPublicKeyEncryptedData data = null;
			PGPSecretKey secretKey = null;
			for (Iterator it = ((PGPEncryptedDataList) o).getEncryptedDataObjects(); secretKey == null && it.hasNext();) {
				Object ed = it.next();
				if (ed instanceof PGPPublicKeyEncryptedData) {
					data = (PGPPublicKeyEncryptedData) ed;
					secretKey = secretKeys.getSecretKey(data.getKeyID());
				}
			}
			if (secretKey == null) {
				throw new PGPException("No secret key in " + secretKeyFile + " for the data of " + inFile);
			}
			InputStream clear = data.getDataStream(new BcPublicKeyDataDecryptorFactory(secretKey.extractPrivateKey(new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider()).build(password.toCharArray()))));
			factory = new BcPGPObjectFactory(clear);
			o = factory.nextObject();
			while (o != null && !(o instanceof PGPLiteralData)) {
				if (o instanceof PGPCompressedData) {
					factory = new BcPGPObjectFactory(((PGPCompressedData) o).getDataStream());
				}
				o = factory.nextObject();
			}
			if (o == null) {
				throw new PGPException("No literal data found in " + inFile);
			}
			PGPLiteralData literal = (PGPLiteralData) o;
			OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile));
			try {
				Streams.pipeAll(literal.getInputStream(), out);
			} finally {
				out.close();
			}
			if (data.isIntegrityProtected() && !data.verify()) {
				throw new PGPException("Integrity check failed for " + inFile);
			}
			return literal.getFileName();
		} finally {
			in.close();
		}
	}

	private static PGPPublicKey readPublicKey(String publicKeyFile) throws Exception {
		InputStream in = PGPUtil.getDecoderStream(new BufferedInputStream(new FileInputStream(publicKeyFile)));
		try {
			Iterator rings = new PGPPublicKeyRingCollection(in, new BcKeyFingerprintCalculator()).getKeyRings();
			while (rings.hasNext()) {
				PGPPublicKey found = null;
				for (Iterator keys = ((PGPPublicKeyRing) rings.next()).getPublicKeys(); keys.hasNext();) {
					PGPPublicKey key = (PGPPublicKey) keys.next();
					if (key.isEncryptionKey() && (found == null || found.isMasterKey())) {
						found = key;
					}
				}
				if (found != null) {
					return found;
				}
			}
		} finally {
			in.close();
		}
		throw new PGPException("No encryption key found in " + publicKeyFile);
	}
}
