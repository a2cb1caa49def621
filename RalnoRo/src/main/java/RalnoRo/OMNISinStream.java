package RalnoRo;

import java.io.InputStream;

// a helper class for providing a InputStream that can only be grabbed once
class OMNISinStream implements InputStreamProducer {

	private InputStream is = null;

	public OMNISinStream (InputStream is) {
		this.is = is;
	}

	/**
	 * Only the first call returns the stream. Every later call returns null, and the lock stops
	 * two threads from both getting it.
	 */
	public synchronized InputStream getInputStream() {
		InputStream back = is;
		is = null; // null out the input stream so it can't be grabbed again.
		return back;
	}
}
