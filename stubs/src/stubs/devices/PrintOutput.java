// Stand-in helper shared by the printer stand-ins (Bluetooth GpPrintService and the Landi Printer):
// writes a printed receipt's text where a run can read it.
package stubs.devices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public final class PrintOutput {

	/** System property naming the output file. */
	public static final String PROPERTY = "pospal.printer.out";

	private PrintOutput() {
	}

	/**
	 * Prints the header line and the text to System.out and appends both to the file named by
	 * pospal.printer.out (default: java.io.tmpdir/pospal-printer.txt), UTF-8. Returns false when
	 * the file could not be written.
	 */
	public static synchronized boolean write(String header, String text) {
		String block = header + "\n" + text + (text.endsWith("\n") ? "" : "\n");
		System.out.print(block);
		System.out.flush();
		File file = new File(System.getProperty(PROPERTY,
				new File(System.getProperty("java.io.tmpdir"), "pospal-printer.txt").getPath()));
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
			w.write(block);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
