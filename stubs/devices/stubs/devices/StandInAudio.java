// Stands in for the audio of a network (IP) camera: adds to a StandInCamera the three audio paths
// of the model database (tbl_audio), each an endless stream of a 440 Hz tone sent in real time:
// G.726 32 kbit/s in parts of a multipart/x-mixed-replace body (row 1), G.726 16 kbit/s as a plain
// stream (row 2) and an ASF stream carrying IMA ADPCM (row 3). The tone is one second of samples in
// stubs/devices/audio/, made once with ffmpeg (g726le, adpcm_ima_wav), looped.
package stubs.devices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class StandInAudio {
	public static final String BOUNDARY = "myboundary";

	public static void addTo(StandInCamera camera) throws IOException {
		byte[] g726_32 = sample("tone_g726_32k.g726"), g726_16 = sample("tone_g726_16k.g726"), asf = sample("tone_ima_adpcm.asf");
		ByteArrayOutputStream parts = new ByteArrayOutputStream();
		for (int i = 0; i < g726_32.length; i += 400) { // a part each 100 ms
			parts.writeBytes(("--" + BOUNDARY + "\r\nContent-Type: audio/G726-32\r\nContent-Length: 400\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			parts.write(g726_32, i, 400);
			parts.writeBytes("\r\n".getBytes(StandardCharsets.US_ASCII));
		}
		byte[] body = parts.toByteArray();
		camera.addStream("cgi-bin/audio.cgi?msubmenu=g726&bitrate=32", "multipart/x-mixed-replace; boundary=" + BOUNDARY, () -> new Looped(new byte[0], body));
		camera.addStream("cgi-bin/audio.cgi?msubmenu=g726&bitrate=16", "audio/G726-16", () -> new Looped(new byte[0], g726_16));
		// as a live stream: the header object and a data object of no size (0) once, then its packets again and again
		int data = (int) (le32(asf, 16) | (long) le32(asf, 20) << 32);
		byte[] head = Arrays.copyOf(asf, data + 50);
		Arrays.fill(head, data + 16, data + 24, (byte) 0);
		byte[] packets = Arrays.copyOfRange(asf, data + 50, asf.length);
		camera.addStream("videostream.asf?user={username}&pwd={password}", "video/x-ms-asf", () -> new Looped(head, packets));
	}

	private static byte[] sample(String name) throws IOException {
		return Files.readAllBytes(Path.of("stubs", "devices", "audio", name));
	}

	private static int le32(byte[] b, int i) {
		return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
	}

	// head once, then loop without end, a tenth of loop each 100 ms: a second of sound a second
	static class Looped extends InputStream {
		private final byte[] head, loop;
		private final long start = System.nanoTime();
		private long sent;

		Looped(byte[] head, byte[] loop) {
			this.head = head;
			this.loop = loop;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (sent < head.length) {
				int n = Math.min(len, head.length - (int) sent);
				System.arraycopy(head, (int) sent, b, off, n);
				sent += n;
				return n;
			}
			long at = sent - head.length, wait = (start + at * 1_000_000_000L / loop.length - System.nanoTime()) / 1_000_000;
			try {
				if (wait > 0) Thread.sleep(wait);
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
			int i = (int) (at % loop.length), n = Math.min(len, Math.min(loop.length / 10, loop.length - i));
			System.arraycopy(loop, i, b, off, n);
			sent += n;
			return n;
		}

		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			read(one, 0, 1);
			return one[0] & 0xff;
		}
	}
}
