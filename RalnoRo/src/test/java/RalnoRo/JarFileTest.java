/*
 * Checks how OMNISjarFile.enumBeanComponents reports the beans it finds. Given a folder, it should
 * add a row for each jar that holds a bean and a debug line for each file it cannot load. Given a
 * plain file, it should give a debug line and no row.
 */
package RalnoRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;

public class JarFileTest extends HostTestCase
{
	@Test
	public void listsTheBeansOfTheJarsInAFolder() throws Exception
	{
		Path folder = Files.createTempDirectory("beans");
		Files.copy(Paths.get(BEAN_JAR), folder.resolve("OMNISimageURL.jar"));
		Files.copy(Paths.get(BEAN_JAR), folder.resolve("UPPER.JAR"));
		Files.copy(Paths.get(BEAN_JAR), folder.resolve("Mixed.Jar"));
		new JarOutputStream(new FileOutputStream(folder.resolve("nobeans.jar").toFile()), new Manifest()).close();
		Files.write(folder.resolve(".jar"), "no jar".getBytes());
		// The result is dropped so that the next recorded() holds only the lines of this call.
		recorded();
		assertTrue(OMNISjarFile.enumBeanComponents(folder.toString(), 5));
		String record = recorded();
		String row = ", sunw.demo.OMNISimageURL.OMNISimageURL, OMNISimageURL, 5)\n";
		assertTrue(record, record.contains("addBeanComponent(" + folder.resolve("OMNISimageURL.jar") + row));
		assertTrue(record, record.contains("addBeanComponent(" + folder.resolve("UPPER.JAR") + row));
		// Counts the rows. Two rows split the record into three pieces, so Mixed.Jar and the empty
		// nobeans.jar must add none.
		assertEquals(record, 2, record.split("addBeanComponent").length - 1);
		assertTrue(record, record.contains("outputDebugString(caught an exception while trying to load " + folder.resolve(".jar")));
	}

	@Test
	public void aPathThatIsNoFolderGivesNoRow() throws Exception
	{
		recorded();
		// A jar file that is not a folder still makes the call return true, and it reports Found
		// 0.
		assertTrue(OMNISjarFile.enumBeanComponents(BEAN_JAR, 5));
		assertEquals("outputDebugString(enumBeanComponents:Searching " + BEAN_JAR + ")\noutputDebugString(" + BEAN_JAR
				+ " is not a directory!!)\noutputDebugString(enumBeanComponents:Found 0)\n", recorded());
	}
}
