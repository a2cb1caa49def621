package RalnoRo;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Keeps the file names that end in the given text, case as given.
 */
public class OMNISfileFilter implements FilenameFilter
{
	private String mEnding;

	public OMNISfileFilter(String ending)
	{
		mEnding = ending;
	}

	public boolean accept(File dir, String name)
	{
		// The match is case-sensitive and ignores dir, so ".jar" does not accept "A.JAR".
		return name.endsWith(mEnding);
	}
}
