package it.smi.palmax.crypt.utility;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class RandomSaltGenerator {
    public static final String DEFAULT_SECURE_RANDOM_ALGORITHM = "SHA1PRNG";
    private final SecureRandom random;

    public RandomSaltGenerator() throws NoSuchAlgorithmException {
	this(DEFAULT_SECURE_RANDOM_ALGORITHM);
    }

    /**
     * Overrides the default {@link SecureRandom} algorithm.
     *
     * @param secureRandomAlgorithm the SecureRandom algorithm to use. For a
     * list of valid values, see the <a href=
     * "http://docs.oracle.com/javase/1.5.0/docs/guide/security/CryptoSpec.html#AppA"
     * >Java Cryptography Architecture API Specification & Reference.</a>
     *
     * @throws NoSuchAlgorithmException if the specified algorithm for the
     * SecureRandom is not correct.
     */
    public RandomSaltGenerator(String secureRandomAlgorithm)
	    throws NoSuchAlgorithmException {
	super();
	// left to seed itself; a time-based seed would make the output predictable
	this.random = SecureRandom.getInstance(secureRandomAlgorithm);
    }

    public byte[] generateSalt(int lengthBytes) {
	byte[] salt = new byte[lengthBytes];
	synchronized (this.random) {
	    this.random.nextBytes(salt);
	}
	return salt;
    }

    public boolean includePlainSaltInEncryptionResults() {
	return true;
    }

}
