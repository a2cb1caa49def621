/*
 * Makes the class loader that all beans share, kept in the static ourLoader. JarLoader.loadJar
 * adds each jar's URL to it before it looks classes up. Resources registered by name through
 * setLocalResourceSource win over the jars. A class that is in neither the parent nor the jars is
 * read from a .class file under OMNISjavaBeans.mOmnisPath.
 */
package RalnoRo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Hashtable;

/**
 * The one loader that holds the jars loaded so far and finds the event listener
 * classes compiled under OMNISjavaBeans.mOmnisPath. Its parent is the loader of
 * the RalnoRo classes.
 */
public class SimpleClassLoader extends URLClassLoader
{
	public static SimpleClassLoader ourLoader = new SimpleClassLoader();

	private Hashtable mLocalResources = new Hashtable();

	private SimpleClassLoader()
	{
		// Starts with no URLs; jars arrive one at a time through addJar.
		super(new URL[0], SimpleClassLoader.class.getClassLoader());
	}

	/**
	 * Package-private so that only code in RalnoRo, such as JarLoader.loadJar, can widen the
	 * search path.
	 */
	void addJar(URL jar)
	{
		addURL(jar);
	}

	public void setLocalResourceSource(String name, InputStreamProducer producer)
	{
		mLocalResources.put(name, producer);
	}

	public InputStream getResourceAsStream(String name)
	{
		// A registered producer shadows any jar entry of the same name, and each call asks it for
		// a new stream.
		InputStreamProducer producer = (InputStreamProducer) mLocalResources.get(name);
		if (producer != null)
			return producer.getInputStream();
		return super.getResourceAsStream(name);
	}

	protected Class findClass(String name) throws ClassNotFoundException
	{
		try
		{
			return super.findClass(name);
		}
		catch (ClassNotFoundException e)
		{
			// With no folder set there is nowhere else to look, so the parent's and the jars'
			// failure is passed on unchanged.
			if (OMNISjavaBeans.mOmnisPath == null)
				throw e;
			// The class name becomes a path under the folder: "a.b.C" is read from
			// mOmnisPath/a/b/C.class.
			File classFile = new File(OMNISjavaBeans.mOmnisPath, name.replace('.', File.separatorChar) + ".class");
			try
			{
				byte[] code = Files.readAllBytes(classFile.toPath());
				return defineClass(name, code, 0, code.length);
			}
			catch (IOException e1)
			{
				// A missing or unreadable file rethrows the first ClassNotFoundException, so
				// callers see the name lookup fail, not an I/O error.
				throw e;
			}
		}
	}
}
