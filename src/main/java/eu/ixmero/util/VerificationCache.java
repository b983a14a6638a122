/*
 * Memoises signature checks in a static map so each distinct signature is verified at most once;
 * the synchronized method makes lookup, verification and insert one step across threads.
 */
package eu.ixmero.util;

import java.util.HashMap;
import java.util.Map;

import eu.ixmero.security.SignatureVerifier;

/**
 * Cache of verification results, keyed by signature.
 */
public final class VerificationCache {
    private static Map<String, VerificationResult> resultCache = new HashMap<>();

    /**
     * Verifies data against signature once and returns the cached result afterwards.
     */
    public synchronized static boolean verify(String data, String signature) {
        // The key is the signature alone, so later calls with that signature get the stored result
        // whatever data they pass.
        VerificationResult cached = resultCache.get(signature);
        if(cached == null)  {
            boolean verified = SignatureVerifier.verifySignature(data, signature);
            if(verified) {
                cached = VerificationResult.TRUE;
            }
            else {
                cached = VerificationResult.FALSE;
            }
            resultCache.put(signature, cached);
            AppLog.info("Verification finished: " + verified);
        }
        return cached == VerificationResult.TRUE;
    }

    static enum VerificationResult {
        TRUE, FALSE, ONGOING
    }
}
