/*
 * Checks that a bean's events reach the host once a listener has been generated for them.
 * eventListener writes listener source under mOmnisPath's cache folder, compiles it, and loads the
 * result through SimpleClassLoader's folder fallback. With debug on the sources stay; with it off
 * they are deleted and only the class is kept. Fired events show up as "event(id, handle, method,
 * values…)" lines, which fired() maps to the event's property names.
 */
package RalnoRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.beans.EventSetDescriptor;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class EventTest extends HostTestCase
{
	@Test
	public void beanEventsReachTheHostWithTheirValues() throws Exception
	{
		// The cache path is the bean's package and class, then the listener's package, with an
		// _OEL_ prefix on the listener name.
		File source = new File(OMNISjavaBeans.mOmnisPath + "\\cache\\sunw\\demo\\OMNISimageURL\\OMNISimageURLjava\\awt\\event\\_OEL_MouseListener.java");
		File compiled = new File(OMNISjavaBeans.mOmnisPath, "cache/sunw/demo/OMNISimageURL/OMNISimageURLjava/awt/event/_OEL_MouseListener.class");
		// Both files are removed first, so their existence afterwards shows they were made by this
		// call.
		source.delete();
		compiled.delete();
		OMNISjavaBeans bean = addBean(BEAN_JAR, IMAGE_BEAN);
		Frame window = show(bean);
		bean.setDebug(true);
		try
		{
			// Debug is reset in finally, because mDebug is static and would leak into other tests.
			assertTrue(bean.eventListener(true));
		}
		finally
		{
			bean.setDebug(false);
		}
		assertTrue(source.exists());
		assertTrue(compiled.exists());

		// the background it would inherit is a SystemColor, which the host can't set
		Component ui = bean.getBeanUI();
		ui.setBackground(Color.WHITE);
		EXTfldVal colour = new EXTfldVal();
		colour.setLong(0x0000FF);
		recorded();
		// Host colour 0x0000FF fires propertyChange, and the values are reported in host form: the
		// new value is 255, and the white old value is 0xFFFFFF.
		assertEquals(0, bean.setBeanProperty(property(bean, "background"), colour.mOmnisPtr));
		// A synthetic click at (10, 20) with a click count of 1, dispatched straight to the
		// component.
		ui.dispatchEvent(new MouseEvent(ui, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 20, 1, false, MouseEvent.BUTTON1));
		String record = recorded();
		Map<String, String> change = fired(record, bean, "propertyChange", "propertyChange", PropertyChangeEvent.class);
		assertEquals("background", change.get("propertyName"));
		assertEquals("255", change.get("newValue"));
		assertEquals("" + 0xFFFFFF, change.get("oldValue"));
		Map<String, String> click = fired(record, bean, "mouse", "mouseClicked", MouseEvent.class);
		assertEquals("10", click.get("x"));
		assertEquals("20", click.get("y"));
		assertEquals("1", click.get("clickCount"));
		window.dispose();
	}

	@Test
	public void withDebugOffTheListenerSourcesAreDeleted() throws Exception
	{
		File source = new File(OMNISjavaBeans.mOmnisPath + "\\cache\\RalnoRo\\TagBeanjava\\beans\\_OEL_PropertyChangeListener.java");
		File compiled = new File(OMNISjavaBeans.mOmnisPath, "cache/RalnoRo/TagBeanjava/beans/_OEL_PropertyChangeListener.class");
		// Only the class is deleted first; the assert that follows shows the source is gone after
		// generation with debug off.
		compiled.delete();
		OMNISjavaBeans bean = addBean(null, TagBean.class.getName());
		assertTrue(bean.eventListener(true));
		assertFalse(source.exists());
		assertTrue(compiled.exists());
		EXTfldVal mode = new EXTfldVal();
		mode.setLong(2);
		recorded();
		assertEquals(0, bean.setBeanProperty(property(bean, "mode"), mode.mOmnisPtr));
		Map<String, String> change = fired(recorded(), bean, "propertyChange", "propertyChange", PropertyChangeEvent.class);
		assertEquals("mode", change.get("propertyName"));
		assertEquals("0", change.get("oldValue"));
		assertEquals("2", change.get("newValue"));
		// A descriptor taken from Canvas, not from the bean's own class, is refused by
		// eventHookup.
		for (EventSetDescriptor event : Introspector.getBeanInfo(Canvas.class).getEventSetDescriptors())
			if (event.getName().equals("propertyChange"))
				assertFalse(bean.eventHookup(event));
	}

	/** The values the host received with an event, by the event's property names. */
	private static Map<String, String> fired(String record, OMNISjavaBeans bean, String eventSet, String method, Class eventClass)
			throws Exception
	{
		// Event ids count from one, so id - 1 indexes mEvents.
		int id = 1;
		while (!bean.mEvents[id - 1].getName().equals(eventSet))
			id++;
		String start = "event(" + id + ", " + bean.mHandle + ", " + method + ", ";
		int at = record.indexOf(start);
		assertTrue(record, at >= 0);
		// The values lie between the prefix and the end of that line; the split limit of -1 keeps
		// empty trailing values, so positions stay aligned.
		String[] values = record.substring(at + start.length(), record.indexOf(")\n", at)).split(", ", -1);
		PropertyDescriptor[] properties = new OMNISEventIntrospector(eventClass).getEventPropertyDescriptors();
		Map<String, String> byName = new HashMap<String, String>();
		// Values are assumed to come in the order of the introspector's event properties, so the
		// i-th value goes to the i-th name.
		for (int i = 0; i < properties.length; i++)
			byName.put(properties[i].getName(), values[i]);
		return byName;
	}
}
