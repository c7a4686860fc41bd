/*
 * Checks DeviceInfo.buildPacket by parsing its bytes with entries into a map from one-byte tag to
 * text value, then asserting which tags are present. Tags 7, 16 and 17 are left out when tag,
 * extra1 and extra2 are unset, and they carry those values verbatim, trailing spaces included,
 * when set.
 */
package com.xiaomi.wv.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The packet the stand-in reads: byte 17, 2-byte body length, then tag, 2-byte length, value. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoPacketTest {

    /** The entries by tag; fails unless the header length and the entries fill the packet exactly. */
    private static Map<Integer, String> entries(byte[] p) {
        assertEquals(17, p[0]);
        // ByteBuffer reads big-endian, and the short must equal the packet size minus the 3-byte
        // header.
        assertEquals(p.length - 3, ByteBuffer.wrap(p, 1, 2).getShort());
        Map<Integer, String> map = new HashMap<>();
        int i = 3;
        while (i < p.length) {
            // An entry starting at i = 3 whose value is 5 bytes long moves i to 3 + 3 + 5 = 11.
            int len = ByteBuffer.wrap(p, i + 1, 2).getShort();
            // ISO_8859_1 maps each byte to one char, so binary values such as tag 10 can be
            // compared as strings.
            map.put((int) p[i], new String(p, i + 3, len, StandardCharsets.ISO_8859_1));
            i += 3 + len;
        }
        assertEquals(p.length, i);
        return map;
    }

    @Test
    public void optionalTagsAbsentWhenEmpty() {
        DeviceInfo info = new DeviceInfo(RuntimeEnvironment.getApplication());
        // mode 4 shows up under tag 10 as the four big-endian bytes 0, 0, 0, 4.
        info.mode = 4;
        Map<Integer, String> map = entries(info.buildPacket());
        assertFalse(map.containsKey(7) || map.containsKey(16) || map.containsKey(17));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), map.get(3));
        assertEquals("1.1.8", map.get(6));
        assertEquals("\0\0\0\4", map.get(10));
    }

    /** Values as callers give them: a report tag ending in a channel name with a space, a list. */
    @Test
    public void optionalTagsPresentWhenSetAndCounted() {
        DeviceInfo info = new DeviceInfo(RuntimeEnvironment.getApplication());
        info.tag = "2001,4|ch ,4,ch ";
        info.extra1 = "7";
        info.extra2 = "1001 ";
        Map<Integer, String> map = entries(info.buildPacket());
        assertEquals("2001,4|ch ,4,ch ", map.get(7));
        assertEquals("7", map.get(16));
        assertEquals("1001 ", map.get(17));
    }
}
