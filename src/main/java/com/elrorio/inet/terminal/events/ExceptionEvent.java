/*
 * An event that wraps an exception and delivers itself through accept to the listener's
 * onExceptionEvent.
 */
package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;

public class ExceptionEvent implements TerminalEvent {

	private Exception exception;

	/**
	 * A shared public switch that CommandEvent also reads. At the default 0, the constructor
	 * validates and stores its argument.
	 */
	public static int mode = 0;

	private static final String nullMessage;

	static {
		// unmask the XOR-encoded literal
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 81;
				break;
			case 1:
				key = 78;
				break;
			case 2:
				key = 19;
				break;
			case 3:
				key = 27;
				break;
			default:
				key = 88;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		nullMessage = new String(chars).intern();
	}

	public ExceptionEvent(Exception exception) {

		// For any nonzero mode the argument is neither checked nor stored, so getException returns
		// null.
		if (0 == mode) {
			if (null == exception)
				throw new NullPointerException(nullMessage);
			else
				this.exception = exception;
		}
	}

	public Exception getException() {
		return exception;
	}

	public void accept(TerminalListener listener) {
		listener.onExceptionEvent(this);
	}

}
