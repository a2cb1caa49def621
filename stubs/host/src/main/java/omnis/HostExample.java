/*
 * The host's part, as a short example: it starts the environment, lists the beans of a folder of
 * jars, and creates, describes and shows each bean in a host window with its events hooked. What
 * the host is told is printed by the javabean.dll stand-in as it comes.
 * Arguments: the folder of jars, and the seconds the windows stay open.
 */
package omnis;

import java.awt.Frame;
import java.lang.reflect.Method;

import RalnoRo.OMNISjavaBeans;

public class HostExample
{
	public static void main(String[] args) throws Exception
	{
		String folder = System.getProperty("user.dir");
		OMNISjavaBeans.initEnvironment(System.getProperty("java.home") + "\\bin\\jvm.dll", folder + "\\xcomp\\java\\", false);
		Method enumBeans = Class.forName("RalnoRo.OMNISjarFile").getMethod("enumBeanComponents", String.class, int.class);
		enumBeans.setAccessible(true);
		enumBeans.invoke(null, args[0], 1);
		int handle = 1;
		for (String line : Host.record())
		{
			if (!line.startsWith("addBeanComponent("))
				continue;
			String[] row = line.substring(17, line.length() - 1).split(", ");
			OMNISjavaBeans bean = (OMNISjavaBeans) OMNISjavaBeans.addBean(row[0], row[1], ++handle);
			bean.initBeanInfoList();
			bean.enumBeanInfo();
			Frame window = new Frame(row[2]);
			window.setBounds(40 * handle, 30 * handle, 320, 240);
			window.setVisible(true);
			bean.constructBeanWindow(Host.hwnd(window));
			bean.setSize(200, 150);
			bean.setVisible(true);
			bean.eventListener(true);
		}
		Thread.sleep(Integer.parseInt(args[1]) * 1000L);
		System.exit(0);
	}
}
