package RalnoRo;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Sends what Java code prints to System.out and System.err to the host's
 * debug output, a line at a time.
 */
public class Console extends OutputStream
{
	private ByteArrayOutputStream mLine = new ByteArrayOutputStream();

	public Console()
	{
		// With autoflush, println pushes each line to write at once.
		PrintStream out = new PrintStream(this, true);
		System.setOut(out);
		System.setErr(out);
	}

	public synchronized void write(int b)
	{
		// A line reaches the host only at '\n'. '\r' is dropped, so CRLF gives one line, and text
		// with no final newline stays buffered.
		if (b == '\n')
		{
			OMNISjarFile.outputDebugString(mLine.toString());
			mLine.reset();
		}
		else if (b != '\r')
			mLine.write(b);
	}
}
