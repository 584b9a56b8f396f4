// Stand-in for the Gprinter Bluetooth printer SDK: result codes of the print service.
package com.gprinter.command;

public class GpCom {

	/** The service returns the ordinal, so SUCCESS must stay first. */
	public enum ERROR_CODE {
		SUCCESS, FAILED
	}

	public static String getErrorText(ERROR_CODE code) {
		switch (code) {
		case SUCCESS:
			return "成功";
		default:
			return "打印失败";
		}
	}
}
