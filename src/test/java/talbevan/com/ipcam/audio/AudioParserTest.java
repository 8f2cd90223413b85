package talbevan.com.ipcam.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import talbevan.com.ipcam.HostRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static talbevan.com.ipcam.Host.waitFor;

// The native parsers (libmultipart, libiASF) through the clients that feed them from their streams
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as every test that loads the native libraries: one sandbox may load them
public class AudioParserTest {
	static {
		// Loads the native libraries once for this class.
		new ClassLoadLibrary();
	}

	// gives at most piece bytes a read; done once the end is read
	static class Pieces extends ByteArrayInputStream {
		/**
		 * Largest count one read returns. With 1, the parser gets a byte at a time.
		 */
		final int piece;
		volatile boolean done;

		Pieces(byte[] b, int piece) {
			super(b);
			this.piece = piece;
		}

		@Override
		public synchronized int read(byte[] b, int off, int len) {
			int n = super.read(b, off, Math.min(len, piece));
			// Set once read() returns -1. It is volatile because the waiting test thread polls it.
			done = n < 0;
			return n;
		}
	}

	static class Parts extends MultiPartClient {
		final List<String> headers = new ArrayList<>();
		final List<byte[]> parts = new ArrayList<>();
		final ByteArrayOutputStream part = new ByteArrayOutputStream();
		Pieces in;

		@Override
		public InputStream get_inputstream(String url, String user, String password, int port) {
			// Set by hand, since no HTTP response gives the boundary. It is written as it appears
			// in the body, with its leading dashes.
			myboundary = "--myboundary";
			return instream = in;
		}

		@Override
		public void didReceiveHeaderString(byte[] key, int key_length, byte[] value, int value_length) {
			headers.add(new String(key, 0, key_length) + "=" + new String(value, 0, value_length));
		}

		@Override
		public void receivedData(byte[] data, int length) {
			part.write(data, 0, length);
		}

		@Override
		public void receivedResponse() {
			// One response ends a part: the data gathered so far becomes one entry.
			parts.add(part.toByteArray());
			part.reset();
		}
	}

	@Test
	public void multipartPartsCutAcrossReadsComeWholeWithTheirHeaders() throws Exception {
		byte[] binary = new byte[700];
		// i*7 wraps modulo 256. Since 7 is odd, every byte value occurs, including CR, LF and '-'.
		for (int i = 0; i < binary.length; i++)
			binary[i] = (byte) (i * 7);
		// Every body holds bytes that look like line ends or boundaries, so each must come back
		// exactly as sent.
		byte[][] bodies = {"one\r\ntwo\r\n--myboundar".getBytes(StandardCharsets.US_ASCII), binary, {'-', '-', '\r', '\n'}};
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		List<String> headers = new ArrayList<>();
		// A preamble before the first boundary must yield nothing.
		body.writeBytes("preamble\r\n".getBytes(StandardCharsets.US_ASCII));
		for (byte[] b : bodies) {
			body.writeBytes(("--myboundary\r\nContent-Type: audio/G726-32\r\nContent-Length: " + b.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			body.writeBytes(b);
			body.writeBytes("\r\n".getBytes(StandardCharsets.US_ASCII));
			headers.add("Content-Type=audio/G726-32");
			headers.add("Content-Length=" + b.length);
		}
		body.writeBytes("--myboundary--\r\n".getBytes(StandardCharsets.US_ASCII));
		// Each piece size cuts headers, boundaries and bodies at different places. 512 cuts them
		// the least.
		for (int piece : new int[] {1, 5, 13, 512}) {
			Parts client = new Parts();
			client.in = new Pieces(body.toByteArray(), piece);
			client.start = true;
			client.playing();
			// Waits until the whole stream has been read.
			waitFor(50, () -> client.in.done);
			assertEquals(headers, client.headers);
			assertEquals(bodies.length, client.parts.size());
			for (int i = 0; i < bodies.length; i++)
				assertArrayEquals("piece " + piece + ", part " + i, bodies[i], client.parts.get(i));
			client.release();
		}
	}

	static class Asf extends ASFClient {
		final List<String> errors = new ArrayList<>();
		int audio_bytes;
		Pieces in;

		@Override
		public InputStream get_inputstream(String url, String user, String password, int port) {
			return instream_asf = in;
		}

		@Override
		public void didErrorWithDescription(byte[] description, int length, int code) {
			errors.add(code + " " + new String(description, 0, length));
		}

		@Override
		public void didReceiveObjectBytes(byte[] data, int length, int stream_type) {
			// Only stream type 0 counts as audio.
			if (stream_type == 0)
				audio_bytes += length;
		}
	}

	private static Asf asf(byte[] stream) throws Exception {
		Asf client = new Asf();
		client.audioClient = new AudioClient();
		// The url, user, password and port are unused, since get_inputstream ignores them.
		client.init_Variables("", "", "", 0);
		client.in = new Pieces(stream, 7);
		client.start = true;
		// Reading runs until the stream ends. release() only follows after that.
		client.getdata();
		waitFor(50, () -> client.in.done);
		client.release();
		return client;
	}

	@Test
	public void asfInPiecesGivesItsAudioAndMalformedAsfAnError() throws Exception {
		byte[] sample = Files.readAllBytes(Path.of("stubs/devices/audio/tone_ima_adpcm.asf"));
		Asf good = asf(sample);
		assertEquals(List.of(), good.errors);
		// 0x11 is the IMA ADPCM format tag, as the sample's name says.
		assertEquals(0x11, good.audioFormat.codecID);
		assertEquals(1, good.audioFormat.numberOfChannels);
		assertEquals(8000, good.audioFormat.samplePerSecond, 0);
		assertEquals(256, good.audioFormat.blockAlignment);
		// 16 × 256 = 4096 bytes.
		assertEquals(16 * 256, good.audio_bytes); // the blocks of one second, without the packets' padding

		// a page where the stream should be, the sample after it is ignored
		byte[] page = "<html><body>401 Unauthorized</body></html>\r\n".getBytes(StandardCharsets.US_ASCII);
		// The page comes first and the whole sample after it, so the error must come from the
		// stream's start.
		byte[] stream = Arrays.copyOf(page, page.length + sample.length);
		System.arraycopy(sample, 0, stream, page.length, sample.length);
		Asf client = asf(stream);
		assertEquals(List.of("1 Not an ASF stream: no header object"), client.errors);
		assertNull(client.audioFormat);
		assertEquals(0, client.audio_bytes);

		// a header whose first object runs past its end
		stream = sample.clone();
		// Each case edits a clone, so the sample stays intact for the next one.
		stream[30 + 17] = 0x7f;
		client = asf(stream);
		assertEquals(List.of("2 Malformed ASF header object"), client.errors);
		assertNull(client.audioFormat);
		assertEquals(0, client.audio_bytes);

		// a data packet claiming more payloads than it holds: its three payloads come, the packets after it not
		stream = sample.clone();
		// The OR keeps the byte's other bits.
		stream[368 + 50 + 12] |= 0x3f;
		client = asf(stream);
		assertEquals(List.of("3 Malformed ASF data packet"), client.errors);
		// 3 × 256 = 768 bytes: the three payloads read before the error.
		assertEquals(3 * 256, client.audio_bytes);
	}

	// stopping ASF audio releases the ASF parser's context
	@Test
	public void stoppingAsfAudioReleasesItsParser() {
		boolean[] released = {false};
		AudioClient audio = new AudioClient();
		// With the ASF codec, stop() is expected to release the ASF client.
		audio.audioCodec = AudioClient.AudioCodecASF;
		audio.asfClient = new ASFClient() {
			@Override
			public synchronized void release() {
				released[0] = true;
			}
		};
		// track is static, so this one is shared by every AudioClient in the JVM.
		AudioClient.track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 16000, AudioTrack.MODE_STREAM);
		audio.stop();
		assertTrue(released[0]);
	}
}
