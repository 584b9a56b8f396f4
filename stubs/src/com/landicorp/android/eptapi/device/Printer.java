// Stand-in for the Landi terminal SDK's built-in printer: runs a job's steps and writes the
// printed text (see stubs.devices.PrintOutput) instead of printing it.
package com.landicorp.android.eptapi.device;

import android.os.Handler;
import android.os.Looper;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.exception.RequestException;

import java.util.ArrayList;
import java.util.List;

import stubs.devices.PrintOutput;

public class Printer {

	public static final int ERROR_NONE = 0;
	/** Hardware fault; reported when the output could not be written. */
	public static final int ERROR_HARDERR = 242;

	/** One step of a print job. */
	public interface Step {
		void doPrint(Printer printer) throws Exception;
	}

	/**
	 * A print job: its own doPrint, then the added steps in order. start runs them on the caller's
	 * thread and writes the text; onFinish or onCrash arrives later on the main thread.
	 */
	public static abstract class Progress {
		private final List<Step> steps = new ArrayList<Step>();

		public abstract void doPrint(Printer printer) throws Exception;

		public abstract void onFinish(int error);

		public abstract void onCrash();

		public void addStep(Step step) {
			steps.add(step);
		}

		/** Throws RequestException when no DeviceService session is open. */
		public void start() throws RequestException {
			if (!DeviceService.isLoggedIn()) {
				throw new RequestException("device service not logged in");
			}
			Printer printer = new Printer();
			Runnable result;
			try {
				doPrint(printer);
				for (Step step : steps) {
					step.doPrint(printer);
				}
				final int error = PrintOutput.write("--- Landi printer slip ---", printer.text.toString())
						? ERROR_NONE : ERROR_HARDERR;
				result = new Runnable() {
					public void run() {
						onFinish(error);
					}
				};
			} catch (Exception e) {
				// A failing step stops the job; nothing is printed.
				e.printStackTrace();
				result = new Runnable() {
					public void run() {
						onCrash();
					}
				};
			}
			new Handler(Looper.getMainLooper()).post(result);
		}
	}

	/** Chinese character size and scale. */
	public static class Format {
		public static final int HZ_DOT24x24 = 1;
		public static final int HZ_SC1x1 = 0;
		public static final int HZ_SC1x2 = 1;

		private int hzSize = HZ_DOT24x24;
		private int hzScale = HZ_SC1x1;

		public void setHzSize(int hzSize) {
			this.hzSize = hzSize;
		}

		public void setHzScale(int hzScale) {
			this.hzScale = hzScale;
		}
	}

	private final StringBuilder text = new StringBuilder();

	Printer() {
	}

	/** Sizes do not show in the text output. */
	public void setFormat(Format format) {
	}

	/** Automatic paper cut at the end of the job; no effect on the text. */
	public void setAutoTrunc(boolean autoTrunc) {
	}

	public void setMode(int mode) {
	}

	public void printText(String s) {
		text.append(s);
	}

	public void println(String s) {
		text.append(s).append('\n');
	}

	/** The barcode takes its own lines; only an unfinished text line before it shows. */
	public void printBarCode(String code) {
		if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
			text.append('\n');
		}
	}

	public void feedLine(int lines) {
		for (int i = 0; i < lines; i++) {
			text.append('\n');
		}
	}
}
