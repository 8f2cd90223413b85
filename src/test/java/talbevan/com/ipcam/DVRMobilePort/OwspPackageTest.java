package talbevan.com.ipcam.DVRMobilePort;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

// How the DVR views and Test connection read OWSP packets off the socket
public class OwspPackageTest {

	// a packet as a DVR sends it: length (big-endian, counting what follows), transaction id, TLV bytes
	private static byte[] packet(int... tlvs) {
		// The header is 8 bytes. Only the low length byte is set, so a packet holds at most 251
		// TLV bytes; for example, 10 TLV bytes give b[3] = 14.
		byte[] b = new byte[8 + tlvs.length];
		b[3] = (byte) (4 + tlvs.length);
		b[4] = 1;
		for (int i = 0; i < tlvs.length; i++)
			b[8 + i] = (byte) tlvs[i];
		return b;
	}

	private static List<OwspPackage.TLV> parse(byte[] b) throws Throwable {
		return new OwspPackage().parseOwspPackage(new ByteArrayInputStream(b));
	}

	@Test
	public void packetSplitAcrossReads() throws Throwable {
		// a slow network: one byte a read
		InputStream in = new ByteArrayInputStream(packet(100, 0, 2, 0, 7, 8, 99, 0, 0, 0)) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		List<OwspPackage.TLV> tlvs = new OwspPackage().parseOwspPackage(in);
		assertEquals(2, tlvs.size());
		assertEquals(100, tlvs.get(0).header.tlv_type);
		assertArrayEquals(new byte[] { 7, 8 }, tlvs.get(0).value);
		assertEquals(99, tlvs.get(1).header.tlv_type);
		assertEquals(0, tlvs.get(1).header.tlv_len);
	}

	// a TLV longer than its data ends the packet (null: the view reconnects)
	@Test
	public void tlvLongerThanItsData() throws Throwable {
		// Length bytes 0x00,0x70 read 0x7000 = 28672, far past the 2 bytes that follow.
		assertNull(parse(packet(100, 0, 0x00, 0x70, 7, 8)));
	}

	// a password longer than its 16-byte field: the login carries its first 16 bytes
	@Test
	public void loginWithALongPassword() throws Throwable {
		byte[] login = new OwspPackage().composeLoginPackage("admin", "0123456789abcdefXYZ", (byte) 0, "123456", "Android");
		// The password field is 16 bytes at offset 92.
		assertEquals("0123456789abcdef", new String(login, 92, 16));
	}
}
