/*
 * Checks Ed25519 signatures over strings against a public key embedded in the code.
 * verifySignature parses the built-in key pair string with KeyPair.parse and hands its public key
 * to verifyWithKey, which strips the signature prefix, base64url-decodes the rest and verifies it
 * over the UTF-8 bytes of the data. Failures, including a bad format, are logged and reported as
 * false rather than thrown.
 */
package eu.ixmero.security;

import eu.ixmero.util.AppLog;
import eu.ixmero.util.Base64;

import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import net.i2p.crypto.eddsa.EdDSAPublicKey;

import org.apache.commons.io.Charsets;

public final class SignatureVerifier {
	
	public static boolean verifySignature(String encodedData, String signature) {
		try {
			// IHKP;<public key>[;<private key>], both base64url encoded
			return verifyWithKey(encodedData, signature, KeyPair.parse(
				"IHKP;MCowBQYDK2VwAyEANnF68HzAoZ2kChab5RYq0KS1ZjU4Hi_L7PNzfb8SqU4-"
			).publicKey);
		}
		catch(Exception e) {
			// parse returns null instead of throwing, so reading publicKey then throws a
			// NullPointerException, which ends up here.
			AppLog.error("Could not verify signature", e);
			return false;
		}
	}
	
	private static boolean verifyWithKey(String encodedData, String signature, EdDSAPublicKey publicKey) {
		try {
			final long start = System.currentTimeMillis();
			
			// A missing or unprefixed signature throws into the catch below, which logs it and
			// returns false.
			if(signature == null || !signature.startsWith("IHS;")) {
				throw new Exception("Invalid signature format");
			}
			
			final byte[] data = encodedData.getBytes(Charsets.UTF_8);
			final byte[] signatureBytes = Base64.decodeUrlSafe(signature.replace("IHS;", ""));
			
			// The digest is taken from the Ed25519 curve spec, which names SHA-512, so the engine
			// hashes as that scheme requires.
			final net.i2p.crypto.eddsa.spec.EdDSANamedCurveSpec algorithmIdentifier = net.i2p.crypto.eddsa.spec.EdDSANamedCurveTable.getByName("Ed25519");
			final MessageDigest messageDigest = MessageDigest.getInstance(algorithmIdentifier.getHashAlgorithm());
			final net.i2p.crypto.eddsa.EdDSAEngine sig = new net.i2p.crypto.eddsa.EdDSAEngine(messageDigest);
			
			sig.initVerify(publicKey);
			sig.update(data);
			final boolean verified = sig.verify(signatureBytes);
			AppLog.info("Signature "+(verified ? "successfully " : "NOT ")+"verified in "+(System.currentTimeMillis() - start)+" ms");
			return verified;
		}
		catch(Exception e) {
			AppLog.error("Could not verify signature", e);
			return false;
		}
	}
	
	public static final class KeyPair {
		final EdDSAPublicKey publicKey;
		private final net.i2p.crypto.eddsa.EdDSAPrivateKey privateKey;
		private KeyPair(
			final EdDSAPublicKey publicKey,
			final net.i2p.crypto.eddsa.EdDSAPrivateKey privateKey
		) {
			this.publicKey = publicKey;
			this.privateKey = privateKey;
		}
		public static KeyPair parse(final String encodedPair)  {
			try {
				if(!encodedPair.startsWith("IHKP;")) {
					throw new Exception("Unknown key format");
				}
				// Example: "IHKP;A;B" splits into three parts and gives both keys; "IHKP;A" gives
				// two, so privateKey is null. An empty part gives null for that key.
				final String[] components = encodedPair.split(";");
				final EdDSAPublicKey publicKey = components[1].isEmpty() ? null : new EdDSAPublicKey(new X509EncodedKeySpec(Base64.decodeUrlSafe(components[1])));
				final net.i2p.crypto.eddsa.EdDSAPrivateKey privateKey = components.length != 3 || components[2].isEmpty() ? null : new net.i2p.crypto.eddsa.EdDSAPrivateKey(new PKCS8EncodedKeySpec(Base64.decodeUrlSafe(components[2])));
				return new KeyPair(publicKey, privateKey);
			}
			catch(Exception e) {
				AppLog.warn("Could not deserialize key pair", e);
				return null;
			}
		}
	}
}
