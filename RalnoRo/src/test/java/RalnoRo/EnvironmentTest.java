/*
 * Checks how OMNISjavaBeans sets up its environment: the main entry run in its own JVM, what
 * initEnvironment keeps, and how printed and debug text reach the host with a type code.
 */
package RalnoRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class EnvironmentTest extends HostTestCase
{
	@Test
	public void testLoadPrintsHelloWorld() throws Exception
	{
		// The child JVM reuses this class path; the --add-exports options open the sun.awt
		// packages of java.desktop to class-path code.
		Process java = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"--add-exports", "java.desktop/sun.awt=ALL-UNNAMED", "--add-exports", "java.desktop/sun.awt.X11=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path"), "RalnoRo.OMNISjavaBeans").redirectErrorStream(true).start();
		// Standard error is merged into standard output, so the exact text also proves nothing
		// else was printed.
		assertEquals("Hello World 2\n", new String(java.getInputStream().readAllBytes()));
		assertEquals(0, java.waitFor());
	}

	@Test
	public void initEnvironmentKeepsHomeDebugAndFolderAndSendsPrintedLinesToTheHost()
	{
		String home = System.getProperty("java.home");
		try
		{
			OMNISjavaBeans.initEnvironment("C:\\Program Files\\jdk\\bin\\jvm.dll", "C:\\host\\xcomp\\java\\", true);
			// The java.home value is taken from the jvm.dll path by dropping "\bin\jvm.dll":
			// "C:\Program Files\jdk\bin\jvm.dll" gives "C:\Program Files\jdk".
			assertEquals("C:\\Program Files\\jdk", System.getProperty("java.home"));
			assertTrue(OMNISjavaBeans.mDebug);
			assertEquals("C:\\host\\xcomp\\java\\", OMNISjavaBeans.mOmnisPath);
			recorded();
			System.out.println("to the host");
			// Console drops '\r' and sends a line at each '\n', so this becomes two lines, "first"
			// and "second".
			System.err.print("first\r\nsecond\n");
			assertEquals("outputDebugString(to the host)\noutputDebugString(first)\noutputDebugString(second)\n", recorded());
		}
		finally
		{
			System.setProperty("java.home", home);
			// Restores the settings that HostTestCase's static block made, so later tests see the
			// usual folder with debug off.
			OMNISjavaBeans.initEnvironment(home + "\\bin\\jvm.dll", System.getProperty("user.dir") + "\\xcomp\\java\\", false);
		}
	}

	@Test
	public void debugOutputGoesOutWithItsType()
	{
		OMNISjavaBeans bean = new OMNISjavaBeans(null, "java.awt.Canvas", 7);
		recorded();
		bean.debugError("failed");
		bean.traceLogMsg("trace");
		bean.okMessage("Title", "done");
		// Error, trace and OK messages go out as types 0, 1 and 2; the OK title and text are
		// joined with "~".
		assertEquals("outputString(failed, 0, 7)\noutputString(trace, 1, 7)\noutputString(Title~done, 2, 7)\n", recorded());
		bean.setDebug(true);
		assertTrue(OMNISjavaBeans.mDebug);
		bean.setDebug(false);
	}
}
