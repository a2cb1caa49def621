/*
 * Puts beans into real AWT windows and checks what appears, the way the host shows them.
 * HostTestCase.show opens a 300 by 300 frame and attaches the bean window through the frame's
 * native handle. It then sizes the bean to 200 by 200 and waits for the window system to settle.
 * Drawing is checked with Robot screen reads that retry until the colour is as expected. Each test
 * disposes of the frames it opened.
 */
package RalnoRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;

import org.junit.Test;

import omnis.Host;
import sun.awt.windows.WEmbeddedFrame;

public class BeanWindowTest extends HostTestCase
{
	@Test
	public void imageBeanFromItsJarShowsTheImageCentredOnItsBackColour() throws Exception
	{
		File picture = File.createTempFile("picture", ".png");
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 40, 40);
		// The picture is a 40 by 40 solid red square, written as PNG to a temporary file.
		ImageIO.write(image, "png", picture);

		OMNISjavaBeans bean = addBean(BEAN_JAR, IMAGE_BEAN);
		assertEquals(IMAGE_BEAN, bean.mBean.getClass().getName());
		EXTfldVal value = new EXTfldVal();
		// Host colour 0xFF0000 has its high byte in blue, so the background becomes blue.
		value.setLong(0xFF0000);
		assertEquals(0, bean.setBeanProperty(property(bean, "backColor"), value.mOmnisPtr));
		value.setChar(picture.toURI().toString());
		assertEquals(0, bean.setBeanProperty(property(bean, "imageURL"), value.mOmnisPtr));
		Frame window = show(bean);
		Component ui = bean.getBeanUI();
		// show makes the bean 200 by 200, so a centred 40-pixel image spans 80 to 119: (100, 100)
		// is red, and x = 75 lies just left of it on blue.
		assertEquals(Color.RED, pixel(ui, 100, 100, Color.RED));
		assertEquals(Color.BLUE, pixel(ui, 75, 100, Color.BLUE));
		assertEquals(Color.BLUE, pixel(ui, 10, 10, Color.BLUE));

		value.setChar("no url");
		assertEquals(0, bean.setBeanProperty(property(bean, "imageURL"), value.mOmnisPtr));
		ui.repaint();
		assertEquals(Color.BLUE, pixel(ui, 100, 100, Color.BLUE));
		// A URL to a text file is no image, yet setting it still gives code 0.
		value.setChar(File.createTempFile("text", ".txt").toURI().toString());
		assertEquals(0, bean.setBeanProperty(property(bean, "imageURL"), value.mOmnisPtr));
		window.dispose();
	}

	@Test
	public void beanWindowIsSizedShownHiddenEnabledAndReleased() throws Exception
	{
		OMNISjavaBeans bean = addBean(BEAN_JAR, IMAGE_BEAN);
		Frame window = show(bean);
		bean.setSize(120, 80);
		settle();
		// The bean window and the bean's component both take the size, placed at the window's
		// origin.
		assertEquals(new Rectangle(0, 0, 120, 80), bean.getBounds());
		assertEquals(new Rectangle(0, 0, 120, 80), bean.getBeanUI().getBounds());
		assertTrue(bean.mBeanWindow.isShowing());
		bean.paint();
		bean.setBeanEnabled(false);
		assertFalse(bean.getBeanUI().isEnabled());
		bean.setVisible(false);
		assertFalse(bean.mBeanWindow.isShowing());
		bean.setVisible(true);
		assertTrue(bean.getBeanUI().isShowing());
		// Kept before release, because release clears the bean's fields, and the window is
		// disposed of afterwards.
		Frame beanWindow = bean.mBeanWindow;
		bean.release();
		assertFalse(beanWindow.isShowing());
		assertNull(bean.mBean);
		beanWindow.dispose();
		window.dispose();
	}

	@Test
	public void aBeanWithoutUIGetsAnEmptyWindow() throws Exception
	{
		OMNISjavaBeans bean = addBean(null, TagBean.class.getName());
		Frame window = show(bean);
		// A bean loaded from a class that isn't shown as a component still gets a window that
		// paints and shows.
		bean.paint();
		assertTrue(bean.mBeanWindow.isShowing());
		window.dispose();
	}

	@Test
	public void componentBeanByClassNameFillsTheFrameItIsPutIn() throws Exception
	{
		OMNISjavaBeans bean = addBean(null, "javax.swing.JButton");
		// Preferred sizes are available before any window exists.
		assertTrue(bean.getPreferredWidth() > 0 && bean.getPreferredHeight() > 0);
		Frame window = new Frame();
		window.setBounds(0, 0, 300, 300);
		window.setVisible(true);
		// Attaches through a Windows embedded frame made from the host frame's handle, instead of
		// constructBeanWindow, which show uses.
		bean.createBeanWindow(new WEmbeddedFrame(Host.hwnd(window)));
		bean.setSize(150, 40);
		bean.setVisible(true);
		settle();
		// A component bean sits in the OMNISframe panel, whose BorderLayout makes the button fill
		// the 150 by 40 window.
		assertSame(bean.mBeanWindow, bean.mOmnisFrame.getParent());
		assertEquals(new Rectangle(0, 0, 150, 40), ((JButton) bean.mBean).getBounds());
		assertTrue(((JButton) bean.mBean).isShowing());
		window.dispose();
	}

	@Test
	public void appletBeanGetsItsStubAndContext() throws Exception
	{
		OMNISjavaBeans bean = addBean(null, "javax.swing.JApplet");
		Applet applet = (Applet) bean.mBean;
		assertTrue(applet.isActive());
		// JApplet comes from the runtime image, so its code base uses the jrt scheme.
		assertTrue(applet.getCodeBase().toString().startsWith("jrt:"));
		assertSame(applet, applet.getAppletContext().getApplet("any"));
		recorded();
		// showStatus goes through the context to a trace message, type 1, under this bean's
		// handle.
		applet.showStatus("loaded");
		assertEquals("outputString(loaded, 1, " + handle + ")\n", recorded());
		Frame window = show(bean);
		assertTrue(applet.isShowing());
		window.dispose();
	}

	@Test
	public void unknownClassGivesNoBean() throws Exception
	{
		// Each miss gives null: an unknown class with no jar, an unknown class in a real jar, and
		// a known class in a jar that doesn't exist.
		assertNull(OMNISjavaBeans.addBean(null, "no.such.Bean", 1));
		assertNull(OMNISjavaBeans.addBean(BEAN_JAR, "no.such.Bean", 1));
		assertNull(OMNISjavaBeans.addBean("no such.jar", IMAGE_BEAN, 1));
	}

	@Test
	public void beanIconReachesTheHost() throws Exception
	{
		OMNISjavaBeans bean = addBean(BEAN_JAR, IMAGE_BEAN);
		recorded();
		assertTrue(bean.getBeanIcon());
		// A 16 by 16 icon is sent as 256 pixels; Canvas has none, so it reports false.
		assertEquals("setBeanIcon(256 pixels, 16, 16, " + handle + ")\n", recorded());
		assertFalse(addBean(null, Canvas.class.getName()).getBeanIcon());
	}
}
