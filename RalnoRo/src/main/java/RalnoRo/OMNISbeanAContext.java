/*
 * Gives an applet bean the AppletContext calls it may make, backed by fields set from outside. The
 * owning OMNISjavaBeans must be stored in mInterface before any status or document call, because
 * those calls only turn into trace messages through it. Images and audio clips come straight from
 * the AWT toolkit and Applet, and streams are kept in a table by key.
 */
package RalnoRo;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The AppletContext that an applet bean gets: it holds the one applet, and
 * shows status and documents through the host's output.
 */
public class OMNISbeanAContext implements AppletContext
{
	/**
	 * Left null by the constructor; showDocument and showStatus dereference it, so it must be
	 * assigned before the applet calls them.
	 */
	public OMNISjavaBeans mInterface;
	private Applet mApplet;
	private Hashtable mStreams = new Hashtable();

	public OMNISbeanAContext(Applet applet)
	{
		mApplet = applet;
	}

	public AudioClip getAudioClip(URL url)
	{
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url)
	{
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	/**
	 * The name is ignored: whatever is asked for, the one applet comes back.
	 */
	public Applet getApplet(String name)
	{
		return mApplet;
	}

	public Enumeration getApplets()
	{
		// A fresh one-element Vector each call, so the enumeration holds only the applet given to
		// the constructor.
		Vector applets = new Vector();
		applets.addElement(mApplet);
		return applets.elements();
	}

	public void showDocument(URL url)
	{
		mInterface.traceLogMsg("showDocument: " + url);
	}

	public void showDocument(URL url, String target)
	{
		mInterface.traceLogMsg("showDocument: " + url + " in " + target);
	}

	public void showStatus(String status)
	{
		mInterface.traceLogMsg(status);
	}

	public void setStream(String key, InputStream stream)
	{
		// Hashtable refuses null values, so a null stream is taken to mean "forget this key" and
		// removes any entry instead.
		if (stream == null)
			mStreams.remove(key);
		else
			mStreams.put(key, stream);
	}

	public InputStream getStream(String key)
	{
		return (InputStream) mStreams.get(key);
	}

	public Iterator getStreamKeys()
	{
		// The iterator runs over the table's live key set, so it sees later puts and removes made
		// through setStream.
		return mStreams.keySet().iterator();
	}
}
