// Stand-in for the Gprinter Bluetooth printer SDK: builds ESC/POS command bytes.
package com.gprinter.command;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class EscCommand {

	private static final byte ESC = 0x1B;
	private static final byte GS = 0x1D;

	public enum JUSTIFICATION {
		LEFT(0);
		private final byte value;

		JUSTIFICATION(int value) {
			this.value = (byte) value;
		}
	}

	public enum FONT {
		FONTA(0);
		private final byte value;

		FONT(int value) {
			this.value = (byte) value;
		}
	}

	public enum ENABLE {
		OFF, ON
	}

	public enum HRI_POSITION {
		BELOW(2);
		private final byte value;

		HRI_POSITION(int value) {
			this.value = (byte) value;
		}
	}

	private final Vector<Byte> command = new Vector<Byte>();

	public Vector<Byte> getCommand() {
		return command;
	}

	private void add(byte... bytes) {
		for (byte b : bytes) {
			command.add(b);
		}
	}

	/** Text in GBK, as the printer's Chinese character set reads it. */
	public void addText(String text) {
		try {
			add(text.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** ESC a n */
	public void addSelectJustification(JUSTIFICATION just) {
		add(ESC, (byte) 'a', just.value);
	}

	/** ESC ! n: font B bit 0, emphasized bit 3, double height bit 4, double width bit 5, underline bit 7. */
	public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleheight, ENABLE doublewidth,
			ENABLE underline) {
		int n = font.value;
		if (emphasized == ENABLE.ON) {
			n |= 0x08;
		}
		if (doubleheight == ENABLE.ON) {
			n |= 0x10;
		}
		if (doublewidth == ENABLE.ON) {
			n |= 0x20;
		}
		if (underline == ENABLE.ON) {
			n |= 0x80;
		}
		add(ESC, (byte) '!', (byte) n);
	}

	/** GS H n */
	public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
		add(GS, (byte) 'H', position.value);
	}

	/** GS h n, in dots */
	public void addSetBarcodeHeight(byte height) {
		add(GS, (byte) 'h', height);
	}

	/** GS w n */
	public void addSetBarcodeWidth(byte width) {
		add(GS, (byte) 'w', width);
	}

	/** GS k 73 n d1..dn; content as made by genCodeC. */
	public void addCODE128(String content) {
		add(GS, (byte) 'k', (byte) 73, (byte) content.length());
		for (int i = 0; i < content.length(); i++) {
			add((byte) content.charAt(i));
		}
	}

	/**
	 * Code128 data for a digit string: "{C" and one character per two digits; an odd last digit
	 * goes in code set B.
	 */
	public String genCodeC(String content) {
		StringBuilder sb = new StringBuilder("{C");
		int i = 0;
		for (; i + 1 < content.length(); i += 2) {
			sb.append((char) Integer.parseInt(content.substring(i, i + 2)));
		}
		if (i < content.length()) {
			sb.append("{B").append(content.charAt(i));
		}
		return sb.toString();
	}

	/** ESC d n: prints the buffer and feeds n lines. */
	public void addPrintAndFeedLines(byte n) {
		add(ESC, (byte) 'd', n);
	}
}
