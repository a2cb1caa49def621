/*
 * Stand-in for the Windows JDK's sun.awt.windows.WEmbeddedFrame, which the Linux JDK lacks.
 * It is the Linux JDK's XEmbeddedFrame, so the bean embeds in the X window whose id the host
 * hands in.
 */
package sun.awt.windows;

import sun.awt.X11.XEmbeddedFrame;

public class WEmbeddedFrame extends XEmbeddedFrame
{
	public WEmbeddedFrame(long handle)
	{
		super(handle);
	}
}
