// Stand-in for the Gprinter Bluetooth print service: takes the ESC/POS bytes and writes the
// receipt's text (see stubs.devices.PrintOutput) instead of sending them to a printer.
package com.gprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import stubs.devices.PrintOutput;

public class GpPrintService extends Service {

	/** Printer status: normal. */
	private static final int STATUS_NORMAL = 0;
	/** Connection state: connected. */
	private static final int STATE_CONNECTED = 3;

	private final GpService.Stub mBinder = new GpService.Stub() {
		@Override
		public int queryPrinterStatus(int printerId, int timeout) {
			return STATUS_NORMAL;
		}

		@Override
		public int getPrinterConnectStatus(int printerId) {
			return STATE_CONNECTED;
		}

		@Override
		public int sendEscCommand(int printerId, String b64) {
			String text = toText(Base64.decode(b64, Base64.DEFAULT));
			if (!PrintOutput.write("--- GpPrintService receipt ---", text)) {
				return GpCom.ERROR_CODE.FAILED.ordinal();
			}
			return GpCom.ERROR_CODE.SUCCESS.ordinal();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * The GBK text of the ESC/POS bytes EscCommand builds: command sequences are dropped, line
	 * feeds kept, ESC d n becomes n line feeds.
	 */
	static String toText(byte[] data) {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		int i = 0;
		while (i < data.length) {
			byte b = data[i];
			if (b == 0x1B) {
				// ESC a n, ESC ! n, ESC d n
				if (i + 2 < data.length && data[i + 1] == 'd') {
					for (int k = 0; k < (data[i + 2] & 0xFF); k++) {
						text.write('\n');
					}
				}
				i += 3;
			} else if (b == 0x1D) {
				if (i + 3 < data.length && data[i + 1] == 'k') {
					// GS k m n d1..dn
					i += 4 + (data[i + 3] & 0xFF);
				} else {
					// GS H n, GS h n, GS w n
					i += 3;
				}
			} else {
				text.write(b);
				i++;
			}
		}
		try {
			return new String(text.toByteArray(), "GBK");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
