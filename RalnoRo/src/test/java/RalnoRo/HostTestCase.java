package RalnoRo;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.util.Arrays;

import omnis.Host;

/**
 * What the tests share: the environment started as the host starts it, and the host's part.
 */
abstract class HostTestCase
{
	static final String IMAGE_BEAN = "sunw.demo.OMNISimageURL.OMNISimageURL";
	/**
	 * Null when the beans.jar property is not set.
	 */
	static final String BEAN_JAR = System.getProperty("beans.jar");
	/**
	 * Each bean takes ++handle, so handles start at 101 and never repeat within a run.
	 */
	static int handle = 100;

	static
	{
		// Set up once when the class loads, as the host does, with xcomp\java under the working
		// folder as the host path.
		OMNISjavaBeans.initEnvironment(System.getProperty("java.home") + "\\bin\\jvm.dll",
				System.getProperty("user.dir") + "\\xcomp\\java\\", false);
	}

	/** What the host was told since the last call, a line each. */
	static String recorded()
	{
		// The trailing newline lets tests compare with lines that all end in "\n".
		return String.join("\n", Host.record()) + "\n";
	}

	static OMNISjavaBeans addBean(String jar, String beanClass) throws Exception
	{
		OMNISjavaBeans bean = (OMNISjavaBeans) OMNISjavaBeans.addBean(jar, beanClass, ++handle);
		// Without the list, property and method indexes can't be looked up.
		bean.initBeanInfoList();
		return bean;
	}

	static int property(OMNISjavaBeans bean, String name)
	{
		for (int i = 0; i < bean.mProperties.length; i++)
			if (bean.mProperties[i].getName().equals(name))
				return i;
		throw new AssertionError("no property " + name);
	}

	/**
	 * Overloads are told apart by their exact parameter types.
	 */
	static int method(OMNISjavaBeans bean, String name, Class... params)
	{
		for (int i = 0; i < bean.mMethods.length; i++)
			if (bean.mMethods[i].getName().equals(name) && Arrays.equals(bean.mMethods[i].getMethod().getParameterTypes(), params))
				return i;
		throw new AssertionError("no method " + name);
	}

	/** Opens a host window and shows the bean in it, as the host does. */
	static Frame show(OMNISjavaBeans bean) throws Exception
	{
		Frame window = new Frame();
		window.setBounds(0, 0, 300, 300);
		window.setVisible(true);
		bean.constructBeanWindow(Host.hwnd(window));
		bean.setSize(200, 200);
		bean.setVisible(true);
		settle();
		return window;
	}

	/** Lets the window system answer what was asked of it. */
	static void settle() throws Exception
	{
		Toolkit.getDefaultToolkit().sync();
		Thread.sleep(500);
		// Waits until every event queued so far has been handled.
		EventQueue.invokeAndWait(() -> { });
	}

	/** The colour on screen at a point of the component, once it is the expected one or after 5 s. */
	static Color pixel(Component c, int x, int y, Color expected) throws Exception
	{
		Robot robot = new Robot();
		Color seen = null;
		// 50 tries of 100 ms give the 5 s; on timeout the last colour seen is returned, so the
		// assert shows it.
		for (int i = 0; i < 50 && !expected.equals(seen); i++)
		{
			EventQueue.invokeAndWait(() -> { });
			Thread.sleep(100);
			Point p = c.getLocationOnScreen();
			seen = robot.getPixelColor(p.x + x, p.y + y);
		}
		return seen;
	}
}
