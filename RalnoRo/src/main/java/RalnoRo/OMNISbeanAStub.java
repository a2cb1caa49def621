/*
 * Answers the AppletStub calls of an applet bean from values fixed at construction, plus an
 * activity flag that the owner sets directly. The applet gets no parameters and can't resize
 * itself.
 */
package RalnoRo;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

/**
 * The AppletStub that an applet bean gets.
 */
public class OMNISbeanAStub implements AppletStub
{
	public OMNISjavaBeans mInterface;
	/**
	 * Public and false until the owner sets it; isActive reports it as it stands.
	 */
	public boolean active;
	private AppletContext mContext;
	private URL mCodeBase;
	private URL mDocBase;

	public OMNISbeanAStub(Applet applet, AppletContext context, URL codeBase, URL docBase)
	{
		mContext = context;
		mCodeBase = codeBase;
		mDocBase = docBase;
	}

	public boolean isActive()
	{
		return active;
	}

	public URL getDocumentBase()
	{
		return mDocBase;
	}

	public URL getCodeBase()
	{
		return mCodeBase;
	}

	/**
	 * No parameters are ever supplied, so every lookup gives null.
	 */
	public String getParameter(String name)
	{
		return null;
	}

	public AppletContext getAppletContext()
	{
		return mContext;
	}

	public void appletResize(int width, int height)
	{
		// the host sizes the bean window
	}
}
