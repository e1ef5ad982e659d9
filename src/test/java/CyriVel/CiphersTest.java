/*
 * Tests the GCM engine against the JDK's AES/GCM cipher and a published vector, and checks the
 * order in which the engine accepts calls. Also checks the envelope cipher's round trip, and the
 * PPMd decoder on a stream that p7zip wrote, fed whole, in parts and after a restart.
 */
package CyriVel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class CiphersTest
{
	private static final HexFormat HEX = HexFormat.of();

	/** Runs GcmEngine's whole sequence on a new context; gives the output text followed by the tag. */
	private static byte[] gcm(byte[] key, byte[] iv, byte[] aad, byte[] text, boolean encipher) throws Exception
	{
		// The calls follow the order the engine enforces: the IV into updateAad, the additional
		// data into updateCipher, the text blocks, then the tag.
		GcmContext c = new GcmContext(key);
		GcmEngine.updateAad(c, iv);
		GcmEngine.updateCipher(c, aad);
		byte[] out = new byte[text.length];
		// In both directions the first buffer is the plain side and the second the ciphered side,
		// so deciphering passes out first to receive the text.
		GcmEngine.processCipherBlocks(c, encipher ? text : out, encipher ? out : text, encipher);
		byte[] result = Arrays.copyOf(out, text.length + 16);
		byte[] tag = new byte[16];
		GcmEngine.finishTag(c, tag);
		System.arraycopy(tag, 0, result, text.length, 16);
		return result;
	}

	@Test
	void gcmMatchesTheJdkAndDeciphersBack() throws Exception
	{
		// Test case 4 of the GCM specification (McGrew and Viega): AES-128, 12-byte IV, additional data
		byte[] key = HEX.parseHex("feffe9928665731c6d6a8f9467308308");
		// The text is 60 bytes, three whole blocks and 12 more, so the last block is partial.
		byte[] text = HEX.parseHex("d9313225f88406e5a55909c5aff5269a86a7a9531534f7da2e4c303d8a318a72"
			+ "1c3c0c95956809532fcf0e2449a6b525b16aedf5aa0de657ba637b39");
		byte[] aad = HEX.parseHex("feedfacedeadbeeffeedfacedeadbeefabaddad2");
		byte[] sealed = gcm(key, HEX.parseHex("cafebabefacedbaddecaf888"), aad, text, true);
		// Only the 16 tag bytes after the cipher text are compared with the vector.
		assertEquals("5bc94fbc3221a5db94fae95ae7121a47", HEX.formatHex(sealed, text.length, sealed.length));

		// A 12-byte IV and a 16-byte IV, each with no additional data and with some, give four
		// cases. The JDK's doFinal returns the cipher text followed by a 128-bit tag, the same
		// layout gcm returns.
		for (byte[] iv : new byte[][] {HEX.parseHex("cafebabefacedbaddecaf888"), HEX.parseHex("000102030405060708090a0b0c0d0e0f")})
		{
			for (byte[] data : new byte[][] {new byte[0], aad})
			{
				Cipher jdk = Cipher.getInstance("AES/GCM/NoPadding");
				jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
				jdk.updateAAD(data);
				byte[] expected = jdk.doFinal(text);
				sealed = gcm(key, iv, data, text, true);
				assertArrayEquals(expected, sealed, "IV of " + iv.length + " bytes, " + data.length + " bytes of additional data");
				byte[] opened = gcm(key, iv, data, Arrays.copyOf(sealed, text.length), false);
				assertArrayEquals(text, Arrays.copyOf(opened, text.length));
				// Deciphering computes the tag over the same cipher text, so it must equal the tag
				// made when enciphering.
				assertArrayEquals(Arrays.copyOfRange(sealed, text.length, sealed.length), Arrays.copyOfRange(opened, text.length, opened.length));
			}
		}
	}

	@Test
	void gcmRefusesCallsOutOfOrder() throws Exception
	{
		GcmContext c = new GcmContext(new byte[16]);
		// A new context refuses finishTag. It then accepts updateCipher with null, after which
		// updateAad is refused as a call out of order.
		assertEquals("Invalid arguments.", assertThrows(CryptoException.class, () -> GcmEngine.finishTag(c, new byte[16])).getMessage());
		GcmEngine.updateCipher(c, null);
		assertEquals("Invalid call.", assertThrows(CryptoException.class, () -> GcmEngine.updateAad(c, new byte[12])).getMessage());
		GcmEngine.processCipherBlocks(c, new byte[5], new byte[5], true);
		assertEquals("Invalid arguments.", assertThrows(CryptoException.class, () -> GcmEngine.updateCipher(c, new byte[1])).getMessage());
		GcmEngine.finishTag(c, new byte[16]);
		// After finishTag the context takes no more blocks.
		assertThrows(CryptoException.class, () -> GcmEngine.processCipherBlocks(c, new byte[1], new byte[1], true));
	}

	@Test
	void envelopeEncryptsAndDecryptsWithItsKey() throws Exception
	{
		byte[] key = HEX.parseHex("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f");
		byte[] data = "An envelope holds a session key and the data it encrypts.".getBytes("UTF-8");
		byte[] sealed = new EnvelopeCipher().encrypt(key, data);
		// The sealed output is the data plus 16 + 32 bytes.
		assertEquals(16 + 32 + data.length, sealed.length);
		assertFalse(Arrays.equals(sealed, new EnvelopeCipher().encrypt(key, data)), "a new salt and session key each time");
		assertArrayEquals(data, new EnvelopeCipher().decrypt(key, sealed));
		byte[] wrongKey = key.clone();
		wrongKey[0] ^= 1;
		// With one key bit flipped, decrypt still returns, but not the original data.
		assertFalse(Arrays.equals(data, new EnvelopeCipher().decrypt(wrongKey, sealed)));
	}

	private static byte[] resource(String name) throws Exception
	{
		try (InputStream in = CiphersTest.class.getResourceAsStream("/" + name))
		{
			return in.readAllBytes();
		}
	}

	// ppmd-sample.ppmd is the compressed data of ppmd-sample.txt's entry in the zip that
	// "7z a -tzip -mm=PPMd -mo=3" (p7zip) wrote: the raw method-98 stream, header included.
	@Test
	void ppmdDecodesWhatSevenZipWrote() throws Exception
	{
		byte[] raw = resource("ppmd-sample.ppmd");
		PpmdDecoder decoder = new PpmdDecoder(raw.length);
		assertTrue(decoder.decode(raw, 0, raw.length));
		assertArrayEquals(resource("ppmd-sample.txt"), decoder.getOutput());
		assertFalse(decoder.decode(new byte[0], 0, 0), "the stream has ended");
		// restarted on the same model, the coded bytes of a second stream come in two parts
		decoder.restart();
		// After restart the two header bytes are skipped: coded bytes 2 to 101 return false, and
		// the rest finishes the same text.
		assertFalse(decoder.decode(raw, 2, 100));
		assertTrue(decoder.decode(raw, 102, raw.length - 102));
		assertArrayEquals(resource("ppmd-sample.txt"), decoder.getOutput());
	}

	@Test
	void ppmdWaitsForInputAndRefusesABadOrder() throws Exception
	{
		byte[] raw = resource("ppmd-sample.ppmd");
		PpmdDecoder decoder = new PpmdDecoder(raw.length);
		assertFalse(decoder.decode(raw, 0, 1), "half a header");
		assertFalse(decoder.decode(raw, 1, 100), "part of the stream");
		// Two partial calls leave the output empty, and the last call returns true with the whole
		// text.
		assertEquals(0, decoder.getOutput().length);
		assertTrue(decoder.decode(raw, 101, raw.length - 101));
		assertArrayEquals(resource("ppmd-sample.txt"), decoder.getOutput());

		// order 1: the low 4 bits of the header are 0
		byte[] bad = {(byte) 0x70, 0x00, 0x01, 0x02, 0x03, 0x04};
		// A bad header throws DecodeException with code 101 instead of returning false.
		DecodeException e = assertThrows(DecodeException.class, () -> new PpmdDecoder(bad.length).decode(bad, 0, bad.length));
		assertEquals(101, e.getCode());
	}
}
