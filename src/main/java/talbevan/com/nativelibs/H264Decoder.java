package talbevan.com.nativelibs;

import java.nio.ByteBuffer;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import talbevan.com.ipcam.DVRMobilePort.SocketException;

// H.264 decoding for the DVR views: Annex B NAL units in, 32-bit pixels out; hands on to JCodec
public class H264Decoder {
	// the output pixel format the views ask for: 4 bytes a pixel, as an ARGB_8888 bitmap holds them
	public static final int COLOR_FORMAT_ARGB_8888 = 2;
	// the most macroblocks a frame has at level 5.1 (4096 x 2304)
	private static final int MAX_FRAME_MBS = 36864;

	private org.jcodec.codecs.h264.H264Decoder decoder = new org.jcodec.codecs.h264.H264Decoder();
	private byte[][] buffer;
	private Picture frame;
	private int width, height;
	// where A, R, G, B lie in a pixel of an ARGB_8888 bitmap's memory, which copyPixelsFromBuffer
	// copies as it is: R, G, B, A on a phone; a host may keep another order
	private static int[] pixel_order;

	public H264Decoder(int color_format) {
		if (color_format != COLOR_FORMAT_ARGB_8888)
			throw new IllegalArgumentException("color format " + color_format);
	}

	// nal_units holds, from its start, length bytes of NAL units each after a start code; pts: the packet's time (unused)
	public void _consumeNalUnitsFromDirectBuffer(ByteBuffer nal_units, int length, long pts) throws SocketException {
		frame = null;
		byte[] bytes = new byte[length];
		ByteBuffer in = nal_units.duplicate();
		in.clear();
		in.get(bytes);
		boolean slice = false;
		try {
			List<ByteBuffer> nals = H264Utils.splitFrame(ByteBuffer.wrap(bytes));
			for (ByteBuffer nal : nals) {
				if (!nal.hasRemaining())
					continue;
				int header = nal.get(nal.position());
				int type = header & 0x1f;
				// forbidden bit, unspecified types, and the partitioned slices JCodec does not decode
				if ((header & 0x80) != 0 || type == 0 || (type >= 2 && type <= 4) || type >= 24)
					throw new SocketException("bad NAL unit type " + type);
				if (type == 7) {
					byte[] sps_bytes = new byte[nal.remaining()];
					nal.duplicate().get(sps_bytes);
					SeqParameterSet sps = H264Utils.readSPS(ByteBuffer.wrap(sps_bytes, 1, sps_bytes.length - 1));
					int mbs = (sps.picWidthInMbsMinus1 + 1) * SeqParameterSet.getPicHeightInMbs(sps);
					if (mbs <= 0 || mbs > MAX_FRAME_MBS)
						throw new SocketException("bad frame size in SPS");
					// what JCodec decodes: Baseline, Main or High, 8 bits, 4:2:0
					if ((sps.profileIdc != 66 && sps.profileIdc != 77 && sps.profileIdc != 100) || sps.bitDepthLumaMinus8 != 0
							|| sps.bitDepthChromaMinus8 != 0 || sps.chromaFormatIdc != ColorSpace.YUV420J)
						throw new SocketException("SPS of a stream JCodec does not decode");
					if (buffer == null || buffer[0].length != mbs * 256)
						buffer = new byte[3][mbs * 256];
				} else if (type == 1 || type == 5) {
					slice = true;
				}
			}
			if (slice && buffer == null)
				throw new SocketException("slice before any SPS");
			// JCodec keeps the parameter sets; it gives a frame when there is a slice
			frame = decoder.decodeFrameFromNals(nals, buffer);
		} catch (RuntimeException e) {
			throw new SocketException("H.264 decoding failed: " + e);
		}
		if (slice && frame == null)
			throw new SocketException("H.264 decoding gave no frame");
		if (frame == null)
			return;
		width = frame.getCroppedWidth();
		height = frame.getCroppedHeight();
	}

	public boolean isFrameReady() {
		return frame != null;
	}

	public int getOutputByteSize() {
		return width * height * 4;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	// writes the frame from the start of out, leaving its position as it is
	public void _decodeFrameToDirectBuffer(ByteBuffer out) throws SocketException {
		if (frame == null)
			throw new SocketException("no frame ready");
		Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
		try {
			ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
		} catch (RuntimeException e) {
			throw new SocketException("colour conversion failed: " + e);
		}
		byte[] src = rgb.getPlaneData(0);
		byte[] pixels = new byte[width * height * 4];
		int[] order = pixel_order();
		for (int y = 0, k = 0; y < height; y++) {
			int i = ((y + frame.getStartY()) * frame.getWidth() + frame.getStartX()) * 3;
			for (int x = 0; x < width; x++, i += 3, k += 4) {
				// JCodec keeps samples less 128
				pixels[k + order[0]] = (byte) 255;
				pixels[k + order[1]] = (byte) (src[i] + 128);
				pixels[k + order[2]] = (byte) (src[i + 1] + 128);
				pixels[k + order[3]] = (byte) (src[i + 2] + 128);
			}
		}
		ByteBuffer dst = out.duplicate();
		dst.clear();
		dst.put(pixels);
	}

	private static synchronized int[] pixel_order() {
		if (pixel_order == null) {
			Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			probe.setPixel(0, 0, Color.argb(255, 1, 2, 3));
			ByteBuffer bytes = ByteBuffer.allocate(4);
			probe.copyPixelsToBuffer(bytes);
			int[] order = new int[4];
			for (int i = 0; i < 4; i++) {
				int v = bytes.get(i) & 0xff;
				order[v == 255 ? 0 : v] = i;
			}
			pixel_order = order;
		}
		return pixel_order;
	}
}
