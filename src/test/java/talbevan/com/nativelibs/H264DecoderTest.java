package talbevan.com.nativelibs;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import talbevan.com.ipcam.HostRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import stubs.devices.StandInDvr;
import talbevan.com.ipcam.DVRMobilePort.OwspPackage;
import talbevan.com.ipcam.DVRMobilePort.SocketException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static stubs.devices.StandInDvr.*;

// The DVR's H.264 frames decoded as the DVR view does (a start code before each TLV's data)
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H264DecoderTest {

	/**
	 * Puts a 4-byte start code before the NAL unit, as the DVR view does for each TLV's data. One
	 * unit must complete a frame. The bitmap then takes the decoder's own size.
	 */
	private static Bitmap decode(H264Decoder d, byte[] nal) throws SocketException {
		ByteBuffer in = ByteBuffer.allocateDirect(nal.length + 4);
		in.put(new byte[] { 0, 0, 0, 1 }).put(nal);
		d._consumeNalUnitsFromDirectBuffer(in, nal.length + 4, 0);
		assertTrue(d.isFrameReady());
		ByteBuffer out = ByteBuffer.allocateDirect(d.getOutputByteSize());
		d._decodeFrameToDirectBuffer(out);
		Bitmap bm = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
		bm.copyPixelsFromBuffer(out);
		return bm;
	}

	/**
	 * Checks only the low three bytes (blue, green, red), allowing 16 each for lossy H.264. Alpha
	 * is not checked.
	 */
	private static void assertColor(int rgb, int pixel) {
		for (int shift = 0; shift < 24; shift += 8)
			assertEquals(Integer.toHexString(pixel), (rgb >> shift) & 0xff, (pixel >> shift) & 0xff, 16);
	}

	@Test
	public void framesComeOutAsDrawnAcrossIAndPFrames() throws Throwable {
		StandInDvr dvr = new StandInDvr(0, "admin", "1234").start();
		Socket s = new Socket("127.0.0.1", dvr.port());
		s.getOutputStream().write(new OwspPackage().composeLoginPackage("admin", "1234", (byte) 3, "123456", "Android"));
		InputStream in = s.getInputStream();
		H264Decoder d = new H264Decoder(H264Decoder.COLOR_FORMAT_ARGB_8888);
		int n = 0, i_frames = 0, p_frames = 0;
		while (i_frames + p_frames < KEY_INTERVAL + 2) {
			for (OwspPackage.TLV t : new OwspPackage().parseOwspPackage(in)) {
				// The frame number sits at byte 8, after channel and time. It comes before the
				// video TLV, so n matches the frame decoded.
				if (t.header.tlv_type == TLV_FRAME_INFO)
					n = ByteBuffer.wrap(t.value).order(ByteOrder.LITTLE_ENDIAN).getInt(8);
				if (t.header.tlv_type != TLV_IFRAME && t.header.tlv_type != TLV_PFRAME)
					continue;
				if (t.header.tlv_type == TLV_IFRAME)
					i_frames++;
				else
					p_frames++;
				Bitmap bm = decode(d, t.value);
				assertEquals(WIDTH, bm.getWidth());
				assertEquals(HEIGHT, bm.getHeight());
				// For example, frame 45 gives 45 * 8 % 320 = 40.
				int bar = n * BAR_STEP % WIDTH;
				assertColor(color(3), bm.getPixel(WIDTH * 3 / 4, HEIGHT / 4));
				assertColor(0xffffff, bm.getPixel(bar + BAR_WIDTH / 2, HEIGHT * 3 / 4));
				// Half the width from the bar, the bottom half keeps the channel colour.
				assertColor(color(3), bm.getPixel((bar + WIDTH / 2) % WIDTH, HEIGHT * 3 / 4));
			}
		}
		s.close();
		dvr.close();
		assertEquals(2, i_frames);
	}

	@Test
	public void dataItCannotDecodeRaisesSocketException() {
		H264Decoder d = new H264Decoder(H264Decoder.COLOR_FORMAT_ARGB_8888);
		// the forbidden bit set
		assertThrows(SocketException.class, () -> decode(d, new byte[] { (byte) 0xe5, 1, 2, 3 }));
		// a P slice with no SPS before it
		assertThrows(SocketException.class, () -> decode(d, new byte[] { 0x41, (byte) 0x9a, 0, 0 }));
	}
}
