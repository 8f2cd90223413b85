// Stands in for a DVR that streams its channels over OWSP (the TCP protocol that DVR mobile
// viewers speak), for the app's DVR cameras (model_type 10: CameraImageViewDVR, EditCamera's
// Test connection). It reads the login packet (a 4-byte big-endian length, then a little-endian
// packet: a 4-byte transaction id and TLVs, the login in TLV 41: user 32 bytes, password 16, device
// id 4, flag 1, channel 1, reserve 2), answers it in TLV 42 (result 1: logged in, 2: wrong user or
// password; a refused connection is closed after it), then sends for the channel taken a frame
// every FRAME_MS as TLV 99 (channel, time, frame number) and the frame's H.264 NAL units encoded
// with JCodec, without their first start code (the client puts one before each TLV's data):
// TLV 100 for an I frame (SPS, PPS, IDR slice), TLV 102 for a P frame. A frame is drawn: the
// channel's colour, its frame number and the channel number in black at the top left, a white bar
// moving along the bottom half; the top right quarter keeps the channel's colour.
package stubs.devices;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

public class StandInDvr {
	public static final int WIDTH = 320, HEIGHT = 240;
	public static final int FRAME_MS = 100, KEY_INTERVAL = 10;
	public static final int TLV_LOGIN_REQUEST = 41, TLV_LOGIN_ANSWER = 42, TLV_FRAME_INFO = 99,
			TLV_IFRAME = 100, TLV_PFRAME = 102;
	public static final int LOGIN_OK = 1, LOGIN_USER_PWD_ERROR = 2;
	// the largest TLV data of one packet that the client takes (OwspPackage.parseOwspPackage)
	public static final int MAX_PACKET_DATA = 32767;
	// the bar's width and its step a frame, in pixels
	public static final int BAR_WIDTH = 16, BAR_STEP = 8;
	// a colour (RGB) a channel: channel % 8
	private static final int[] COLORS = { 0xC81E3C, 0x1EA03C, 0x2846C8, 0xE68C14, 0x8C28AA, 0x149696, 0x967850, 0x5A5A5A };
	// digits 0-9, 3 x 5 dots, row by row
	private static final String[] FONT = { "111101101101111", "010110010010111", "111001111100111", "111001111001111",
			"101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111",
			"111101111001111" };
	private static final int DOT = 6;

	// the first frame sent: a later one starts the stream on P frames, as on joining between key frames
	public volatile int first_frame = 0;
	private final int port_wanted;
	private final String user, password;
	private ServerSocket server;
	private final List<Socket> clients = new ArrayList<>();

	public StandInDvr(int port, String user, String password) {
		this.port_wanted = port;
		this.user = user;
		this.password = password;
	}

	public static int color(int channel) {
		return COLORS[(channel & 0xff) % COLORS.length];
	}

	public StandInDvr start() throws IOException {
		server = new ServerSocket(port_wanted, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					synchronized (clients) {
						clients.add(s);
					}
					Thread c = new Thread(() -> serve(s), "StandInDvr client");
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "StandInDvr");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public int port() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
		synchronized (clients) {
			for (Socket s : clients)
				s.close();
			clients.clear();
		}
	}

	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			int length = in.readInt();
			if (length < 4 || length > 4 + MAX_PACKET_DATA)
				return;
			byte[] packet = new byte[length];
			in.readFully(packet);
			ByteBuffer p = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
			int transaction = p.getInt();
			byte[] login = null;
			while (p.remaining() >= 4) {
				int type = p.getShort() & 0xffff, len = p.getShort() & 0xffff;
				if (len > p.remaining())
					return;
				byte[] value = new byte[len];
				p.get(value);
				if (type == TLV_LOGIN_REQUEST)
					login = value;
			}
			if (login == null || login.length < 56)
				return;
			boolean ok = text(login, 0, 32).equals(user) && text(login, 32, 16).equals(password);
			int channel = login[53] & 0xff;
			ByteBuffer answer = tlv(TLV_LOGIN_ANSWER, 4);
			answer.putShort((short) (ok ? LOGIN_OK : LOGIN_USER_PWD_ERROR)).putShort((short) 0);
			send(out, transaction, answer);
			if (ok)
				stream(out, channel);
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
			synchronized (clients) {
				clients.remove(s);
			}
		}
	}

	private void stream(DataOutputStream out, int channel) throws IOException {
		H264Encoder encoder = H264Encoder.createH264Encoder();
		encoder.setKeyInterval(KEY_INTERVAL);
		Picture rgb = Picture.create(WIDTH, HEIGHT, ColorSpace.RGB);
		Picture yuv = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420);
		// video range YUV, as a DVR sends and the decoder reads; JCodec's encoder takes it as it is
		Picture to_encode = Picture.createPicture(WIDTH, HEIGHT, yuv.getData(), ColorSpace.YUV420J);
		Transform to_yuv = ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420);
		ByteBuffer buf = ByteBuffer.allocate(encoder.estimateBufferSize(to_encode));
		long start = System.currentTimeMillis();
		for (int n = 0; !server.isClosed(); n++) {
			draw(rgb.getPlaneData(0), channel, n);
			to_yuv.transform(rgb, yuv);
			buf.clear();
			VideoEncoder.EncodedFrame frame = encoder.encodeFrame(to_encode, buf);
			ByteBuffer data = frame.getData();
			while (data.get() == 0)
				; // the first start code: zeros, then 1
			ByteBuffer info = tlv(TLV_FRAME_INFO, 12);
			info.putInt(channel).putInt((int) (System.currentTimeMillis() - start)).putInt(n);
			ByteBuffer video = tlv(frame.isKeyFrame() ? TLV_IFRAME : TLV_PFRAME, data.remaining());
			video.put(data);
			if (n >= first_frame)
				send(out, n, info, video);
			long wait = start + (n + 1L) * FRAME_MS - System.currentTimeMillis();
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	// the frame as RGB bytes less 128, JCodec's way
	private static void draw(byte[] rgb, int channel, int n) {
		int color = color(channel);
		int bar = (n * BAR_STEP) % WIDTH;
		for (int y = 0, i = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++, i += 3) {
				boolean white = y >= HEIGHT / 2 && x >= bar && x < bar + BAR_WIDTH;
				int c = white ? 0xffffff : color;
				rgb[i] = (byte) ((c >> 16) - 128);
				rgb[i + 1] = (byte) (((c >> 8) & 0xff) - 128);
				rgb[i + 2] = (byte) ((c & 0xff) - 128);
			}
		}
		draw_number(rgb, String.valueOf(n), 8, 8);
		draw_number(rgb, String.valueOf(channel), 8, 8 + 6 * DOT + 8);
	}

	private static void draw_number(byte[] rgb, String digits, int left, int top) {
		for (int d = 0; d < digits.length(); d++) {
			String glyph = FONT[digits.charAt(d) - '0'];
			for (int dot = 0; dot < 15; dot++) {
				if (glyph.charAt(dot) != '1')
					continue;
				int x0 = left + d * 4 * DOT + (dot % 3) * DOT, y0 = top + (dot / 3) * DOT;
				for (int y = y0; y < y0 + DOT; y++)
					for (int x = x0; x < x0 + DOT && x < WIDTH / 2; x++) {
						int i = (y * WIDTH + x) * 3;
						rgb[i] = rgb[i + 1] = rgb[i + 2] = -128;
					}
			}
		}
	}

	// a TLV (little-endian type and length) ready for its value
	private static ByteBuffer tlv(int type, int length) {
		ByteBuffer b = ByteBuffer.allocate(4 + length).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) type).putShort((short) length);
		return b;
	}

	// a packet: its length (big-endian), a 4-byte little-endian number, the TLVs
	private static void send(DataOutputStream out, int number, ByteBuffer... tlvs) throws IOException {
		int size = 0;
		for (ByteBuffer t : tlvs)
			size += t.capacity();
		if (size > MAX_PACKET_DATA)
			throw new IOException("frame too large for an OWSP packet: " + size);
		out.writeInt(4 + size);
		out.writeInt(Integer.reverseBytes(number));
		for (ByteBuffer t : tlvs)
			out.write(t.array());
		out.flush();
	}

	// a NUL-padded string field
	private static String text(byte[] b, int offset, int length) {
		int end = offset;
		while (end < offset + length && b[end] != 0)
			end++;
		return new String(b, offset, end - offset, StandardCharsets.UTF_8);
	}

	// args: [port [user [password]]]; port 0 or none: any free port
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		String user = args.length > 1 ? args[1] : "admin";
		String password = args.length > 2 ? args[2] : "admin";
		StandInDvr dvr = new StandInDvr(port, user, password).start();
		System.out.println("StandInDvr (OWSP DVR) on 127.0.0.1:" + dvr.port() + " user " + user);
		Thread.currentThread().join();
	}
}
