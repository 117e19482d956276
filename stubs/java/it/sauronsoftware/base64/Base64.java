// Stand-in for the outside Base64 library (it.sauronsoftware.base64), which no registry serves:
// only the member the app calls, handing on to java.util.Base64.
package it.sauronsoftware.base64;

public class Base64 {

	/** Decodes Base64 bytes (line breaks allowed, as the library does). */
	public static byte[] decode(byte[] bytes) {
		return java.util.Base64.getMimeDecoder().decode(bytes);
	}
}
