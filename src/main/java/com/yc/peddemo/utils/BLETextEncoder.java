package com.yc.peddemo.utils;

import java.nio.charset.StandardCharsets;

/**
 * Builds the text frames that show a caller's name or number on the band: a head byte, the
 * language flag and the text, cut so that the whole frame fits one 20-byte BLE write.
 */
public class BLETextEncoder {
	private static final byte TEXT_HEAD = (byte) 0xC5;
	private static final int MAX_WRITE = 20;
	private static BLETextEncoder instance;

	public static synchronized BLETextEncoder getInstance() {
		if (instance == null) {
			instance = new BLETextEncoder();
		}
		return instance;
	}

	/**
	 * Gives the head byte followed by the text, leaving one byte of the write for the language
	 * flag; null for null.
	 */
	public byte[] copyToCommand(byte[] text) {
		if (text == null) {
			return null;
		}
		// Caps the text at 18 bytes: head 1 + text 18 + flag 1 = 20. A 25-byte name gives a
		// 19-byte frame here.
		int length = Math.min(text.length, MAX_WRITE - 2);
		byte[] frame = new byte[length + 1];
		frame[0] = TEXT_HEAD;
		System.arraycopy(text, 0, frame, 1, length);
		return frame;
	}

	public byte[] numberToCommand(String number) {
		// US_ASCII turns each non-ASCII character into '?'. A null number throws.
		return copyToCommand(number.getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * Puts the language flag right after the head byte; null for null.
	 */
	public byte[] addLangFlag(byte[] frame, int lang) {
		if (frame == null) {
			return null;
		}
		// The result is one byte longer, so a full 19-byte frame becomes 20. The frame must hold
		// at least the head byte.
		byte[] flagged = new byte[frame.length + 1];
		flagged[0] = frame[0];
		flagged[1] = (byte) lang;
		System.arraycopy(frame, 1, flagged, 2, frame.length - 1);
		return flagged;
	}
}
