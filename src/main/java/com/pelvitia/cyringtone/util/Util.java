/*
 * Undoes GBK text that was decoded one char per byte, and returns anything else as it came.
 */
package com.pelvitia.cyringtone.util;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

public class Util {

    /**
     * Tags written in GBK are often read as ISO-8859-1, one char per byte. Such text comes back
     * as the Chinese text it is; any other text (ASCII, text already decoded, bytes that are not
     * valid GBK) comes back unchanged.
     */
    public static String convertGBK(String text) {
	if (text == null) {
	    return null;
	}
	boolean high = false;
	for (int i = 0; i < text.length(); i++) {
	    char c = text.charAt(i);
	    // A char above 0xff cannot come from one-byte decoding.
	    if (c > 0xff) {
		return text;
	    }
	    high |= c >= 0x80;
	}
	// Pure ASCII needs no change.
	if (!high) {
	    return text;
	}
	try {
	    // ISO-8859-1 gives each char back as its byte; REPORT makes invalid GBK throw rather than
	    // be replaced.
	    return Charset.forName("GBK").newDecoder()
		    .onMalformedInput(CodingErrorAction.REPORT)
		    .onUnmappableCharacter(CodingErrorAction.REPORT)
		    .decode(ByteBuffer.wrap(text.getBytes(StandardCharsets.ISO_8859_1))).toString();
	} catch (CharacterCodingException e) {
	    return text;
	}
    }
}
