package RalnoRo;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Opens a jar, makes its classes loadable through the shared SimpleClassLoader
 * and finds its beans: the class entries that the manifest marks "Java-Bean: True".
 */
public class JarLoader
{
	private URL mJarUrl;
	private Manifest mManifest;

	/**
	 * Throws when the file is no jar.
	 */
	public JarLoader(String jarFile) throws IOException
	{
		// The URL is built before the jar is opened, so a missing path fails in JarFile with an
		// IOException.
		mJarUrl = new File(jarFile).toURI().toURL();
		JarFile jar = new JarFile(jarFile);
		mManifest = jar.getManifest();
		// The jar is closed once the manifest is read; classes are later loaded through the URL
		// given to SimpleClassLoader.
		jar.close();
	}

	public JarInfo loadJar()
	{
		Vector names = new Vector();
		Vector beanInfos = new Vector();
		// The jar is added to the shared loader even when it has no manifest or no beans.
		SimpleClassLoader.ourLoader.addJar(mJarUrl);
		if (mManifest != null)
		{
			Iterator entries = mManifest.getEntries().entrySet().iterator();
			while (entries.hasNext())
			{
				Map.Entry entry = (Map.Entry) entries.next();
				String name = (String) entry.getKey();
				String isBean = ((Attributes) entry.getValue()).getValue("Java-Bean");
				// getEntries holds only per-entry sections, not the main attributes, and "True"
				// matches in any case.
				if (name.endsWith(".class") && "True".equalsIgnoreCase(isBean))
				{
					// Drops the six characters of ".class"; for example, "a/b/Foo.class" becomes
					// "a.b.Foo".
					String className = name.substring(0, name.length() - 6).replace('/', '.');
					try
					{
						// Passing false loads the class without running its static initialisers.
						Class beanClass = Class.forName(className, false, SimpleClassLoader.ourLoader);
						// Bean info is added before the name, so a failure in getBeanInfo adds
						// neither and the two lists stay aligned.
						beanInfos.addElement(Introspector.getBeanInfo(beanClass));
						names.addElement(className);
					}
					catch (Throwable e)
					{
						// a bean that can't be loaded gives no row
					}
				}
			}
		}
		String[] nameArray = new String[names.size()];
		BeanInfo[] beanInfoArray = new BeanInfo[beanInfos.size()];
		names.copyInto(nameArray);
		beanInfos.copyInto(beanInfoArray);
		return new JarInfo(nameArray, beanInfoArray);
	}

	public ClassLoader getLoader()
	{
		return SimpleClassLoader.ourLoader;
	}
}
