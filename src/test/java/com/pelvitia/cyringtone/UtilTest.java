/*
 * Checks that convertGBK repairs GBK text misread as Latin-1, keeps other text and passes null
 * through.
 */
package com.pelvitia.cyringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelvitia.cyringtone.util.Util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class UtilTest {

    @Test
    public void convertGBKDecodesOnlyGbkReadAsLatin1() {
	// Each GBK byte becomes one Latin-1 character, giving the garbled form convertGBK must
	// reverse.
	String misread = new String("周杰伦 - 晴天".getBytes(Charset.forName("GBK")), StandardCharsets.ISO_8859_1);
	assertEquals("周杰伦 - 晴天", Util.convertGBK(misread));
	assertEquals("Plain ASCII 123", Util.convertGBK("Plain ASCII 123"));
	assertEquals("晴天", Util.convertGBK("晴天"));
	assertEquals("Beyoncé", Util.convertGBK("Beyoncé"));
	assertNull(Util.convertGBK(null));
    }
}
