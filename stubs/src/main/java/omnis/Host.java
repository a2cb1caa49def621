/*
 * Stand-in for the host program's own part of javabean.dll: what the host does that Java can't
 * reach through the RalnoRo classes. It loads the same library, as they do.
 */
package omnis;

import java.awt.Frame;

import sun.awt.AWTAccessor;
import sun.awt.X11.XBaseWindow;

public class Host
{
	static
	{
		System.load(System.getProperty("user.dir") + "\\javabean.dll");
	}

	/**
	 * Opens a parameter block holding the given values, as the host passes it to methodCall.
	 */
	public static native int params(int[] values);

	/**
	 * Hands back the lines recorded for what the host was told since the last call.
	 */
	public static native String[] record();

	/**
	 * The X window id of a host window, the handle that constructBeanWindow takes.
	 */
	public static int hwnd(Frame window)
	{
		XBaseWindow peer = AWTAccessor.getComponentAccessor().getPeer(window);
		return (int) peer.getContentWindow();
	}
}
