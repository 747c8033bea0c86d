/*
 * Provides Base64 helpers, byte array concatenation and extraction of the signed payload from CMS
 * signed data. getXmlFromP7m accepts raw binary or Base64 text, trying the binary parse first.
 */
package it.smi.palmax.crypt.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.util.encoders.Base64;

public class Utils {
    public static byte[] toBase64(byte[] message) {
	return Base64.encode(message);
    }

    public static byte[] fromBase64(byte[] message) {
	return Base64.decode(message);
    }

    /**
     * Returns null instead of throwing when either array is null; otherwise the result holds
     * firstArray followed by secondArray.
     */
    public static byte[] appendArrays(byte[] firstArray, byte[] secondArray) {
	if (firstArray != null && secondArray != null) {
	    byte[] result = new byte[firstArray.length + secondArray.length];
	    System.arraycopy(firstArray, 0, result, 0, firstArray.length);
	    System.arraycopy(secondArray, 0, result, firstArray.length,
		    secondArray.length);
	    return result;
	}
	return null;
    }

    public static byte[] getXmlFromP7m(byte[] p7m) {
	CMSSignedData cmsSignedData = null;
	try {
	    cmsSignedData = new CMSSignedData(p7m);
	} catch (CMSException e) {
	    // The binary parse failed, so the same bytes are retried as Base64 text.
	    try {
		cmsSignedData = new CMSSignedData(Base64.decode(p7m));
	    } catch (CMSException e1) {
		e1.printStackTrace();
	    }
	}
	// neither DER nor Base64 CMS signed data: there is no content to extract
	if (cmsSignedData == null)
	    return null;
	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	try {
	    cmsSignedData.getSignedContent().write(outputStream);
	} catch (IOException e) {
	    // Copy errors are only printed, and the bytes written so far are still returned.
	    e.printStackTrace();
	} catch (CMSException e) {
	    e.printStackTrace();
	}
	return outputStream.toByteArray();
    }
}
