/*
 * Checks the TripleDES string round trip, and the extraction of XML from a signed CMS envelope
 * given either as DER bytes or as Base64 text. The sign helper builds a fresh RSA key, a
 * self-signed certificate valid for one day and a signature that embeds the content, so the test
 * needs no key files.
 */
package it.smi.palmax.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import it.smi.palmax.crypt.symmetric.TripleDES;
import it.smi.palmax.crypt.utility.Utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.Test;

public class CryptTest {

	@Test
	public void tripleDesRoundTrip() throws Exception {
		String enc = TripleDES.getEncryptAsString("Segreta-123 è");
		// Two encryptions of the same text differ, since each one uses a fresh random key.
		assertNotEquals(enc, TripleDES.getEncryptAsString("Segreta-123 è"));
		// random 24-byte key in front of the cipher text
		assertEquals(24 + 16, Utils.fromBase64(enc.getBytes()).length);
		assertEquals("Segreta-123 è", TripleDES.getDecryptAsString(enc));
	}

	@Test
	public void xmlFromDerAndBase64P7m() throws Exception {
		byte[] xml = "<fattura><numero>1</numero></fattura>".getBytes(StandardCharsets.UTF_8);
		// generate is called with encapsulate set to true, so der is the whole signed-data
		// structure with the XML inside it.
		byte[] der = sign(xml);
		assertArrayEquals(xml, Utils.getXmlFromP7m(der));
		// The same bytes in Base64 must give the same XML, so getXmlFromP7m accepts both forms.
		assertArrayEquals(xml, Utils.getXmlFromP7m(Utils.toBase64(der)));
	}

	private static byte[] sign(byte[] content) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		X500Name name = new X500Name("CN=test");
		Date now = new Date();
		X509v3CertificateBuilder cb = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, now,
				new Date(now.getTime() + 86400000L), name, kp.getPublic());
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate());
		X509CertificateHolder cert = cb.build(signer);
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(signer, cert));
		// true keeps the content inside the signature, which getXmlFromP7m needs in order to
		// return it.
		return gen.generate(new CMSProcessableByteArray(content), true).getEncoded();
	}
}
