/*
 * Checks how OMNISjavaBeans describes a bean to the host and how it converts property values and
 * method calls between host field values and Java. Each test makes beans through
 * HostTestCase.addBean, which hands out a new handle and builds the info lists. It then drains the
 * host record with recorded() before acting, so the following recorded() holds only the calls that
 * the action made. Property, event and method ids are found by name with HostTestCase's helpers,
 * not hard-coded. Error cases are checked both by their named codes and by the messages written
 * into the result value.
 */
package RalnoRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyDescriptor;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.JButton;

import org.junit.Test;

import omnis.Host;
import sunw.demo.OMNISimageURL.OMNISimageURL;

public class BeanInfoTest extends HostTestCase
{
	@Test
	public void describingABeanTellsTheHostItsPropertiesEventsAndMethods() throws Exception
	{
		OMNISjavaBeans bean = addBean(BEAN_JAR, IMAGE_BEAN);
		recorded();
		bean.enumBeanInfo();
		String record = recorded();
		// Every recorded host call ends with the bean's handle. addBean just raised the static
		// handle, so it is this bean's.
		String h = ", " + handle + ")\n";
		// The property group, number 0, must come first, with its row count equal to the bean's
		// property list length.
		assertTrue(record, record.startsWith("setElementCount(0, " + bean.mProperties.length + h));
		assertTrue(record, record.contains("addProperty(imageURL, imageURL, java.lang.String, 21, 3" + h));
		assertTrue(record, record.contains("addProperty(backColor, backColor, java.awt.Color, 20, 134217731" + h));
		assertTrue(record, record.contains("setElementCount(1, " + bean.mEvents.length + h));
		int mouse = 0;
		// Event ids follow the order of mEvents, so the test looks up where "mouse" landed instead
		// of assuming a position.
		while (!bean.mEvents[mouse].getName().equals("mouse"))
			mouse++;
		PropertyDescriptor[] mouseEvent = new OMNISEventIntrospector(java.awt.event.MouseEvent.class).getEventPropertyDescriptors();
		int x = 0;
		while (!mouseEvent[x].getName().equals("x"))
			x++;
		// Event rows number their event from one, index plus one: a "mouse" at index 2 is event 3.
		String event = "(" + (mouse + 1) + ", ";
		// The parameter count is one more than the event's properties because parameter 1 is
		// always eventDesc (next line).
		assertTrue(record, record.contains("addMethodEvent" + event + "mouse, mouse, unknown, -2147483648, " + (mouseEvent.length + 1) + h));
		assertTrue(record, record.contains("addMethodEventParam" + event + "1, eventDesc, , unknown, -2147483648" + h));
		// Event property x is parameter x + 2, one for counting from one and one for eventDesc: a
		// property at index 3 is parameter 5.
		assertTrue(record, record.contains("addMethodEventParam" + event + (x + 2) + ", x, , unknown, " + (26 | 0x80000000) + h));
		int contains = method(bean, "contains", int.class, int.class);
		assertTrue(record, record.contains("setElementCount(2, " + bean.mMethods.length + h));
		// Method rows carry the method's index in mMethods as it is, unlike event rows, which add
		// one.
		assertTrue(record, record.contains("addMethodEvent(" + contains + ", contains, contains, java.awt.Component, 22, 2" + h));
		assertTrue(record, record.contains("addMethodEventParam(" + contains + ", 2, int, , java.awt.Component, 26" + h));
		// A property's setter is not offered again as a method row.
		assertFalse(record, record.contains(", setImageURL, "));

		bean.dumpBeanInfo();
		record = recorded();
		assertTrue(record, record.contains("outputString(Properties:, 1" + h));
		String t = "outputString(%s, 1" + h;
		// The dump writes one property as seven trace lines of type 1: name, a space, the class, a
		// space, the getter, a slash, the setter.
		String trace = String.format(t + t + t + t + t + t + t, "imageURL", " ", "class java.lang.String", " ", "getImageURL", "/", "setImageURL");
		assertTrue(record, record.contains(trace));

		OMNISjavaBeans applet = addBean(null, "javax.swing.JApplet");
		recorded();
		applet.enumBeanInfo();
		record = recorded();
		// Adding the applet raised the handle, so the suffix must be rebuilt for the applet's
		// calls.
		h = ", " + handle + ")\n";
		assertTrue(record, record.contains("addProperty(component, component, java.awt.Component, 20, 0" + h));
		// The record starts with setElementCount, so splitting on a newline followed by
		// "addProperty(" gives one piece more than there are rows; for example, two rows give
		// three pieces.
		assertEquals(applet.mProperties.length, record.split("\naddProperty\\(").length - 1);
		assertTrue(record, record.contains("setElementCount(2, " + applet.mMethods.length + h));
		assertTrue(record, record.contains("addMethodEvent(" + method(applet, "init") + ", init, init, java.applet.Applet, 0, 0" + h));
		applet.dumpBeanInfo();
		// The applet has at least one indexed property, such as component, and the dump flags it
		// with an extra "  (indexed)" line.
		assertTrue(recorded().contains("outputString(  (indexed), 1" + h));
	}

	@Test
	public void anEventWhoseValuesCantBeReadIsListedWithItsNameOnly() throws Exception
	{
		// ReadyBean is loaded by name with no jar, so it comes from the test's own class path.
		OMNISjavaBeans bean = addBean(null, ReadyBean.class.getName());
		recorded();
		bean.enumBeanEvents();
		String h = ", " + handle + ")\n";
		// The whole record is matched exactly: one event whose only parameter is eventDesc,
		// because ReadyEvent offers no property values to pass on.
		assertEquals("setElementCount(1, 1" + h + "addMethodEvent(1, ready, ready, unknown, -2147483648, 1" + h
				+ "addMethodEventParam(1, 1, eventDesc, , unknown, -2147483648" + h, recorded());
	}

	/** A bean of the test's own whose event has a getter that is no property: get(). */
	public static class ReadyBean
	{
		/**
		 * The add and remove pair taking a ReadyListener is what makes the Introspector report an
		 * event set named "ready".
		 */
		public void addReadyListener(ReadyListener listener)
		{
		}

		public void removeReadyListener(ReadyListener listener)
		{
		}
	}

	/**
	 * Its one method names the event row's method, "ready".
	 */
	public interface ReadyListener extends EventListener
	{
		void ready(ReadyEvent event);
	}

	public static class ReadyEvent extends EventObject
	{
		public ReadyEvent(Object source)
		{
			super(source);
		}

		public Object get()
		{
			return source;
		}
	}

	@Test
	public void editorTagsBecomeListRows() throws Exception
	{
		// Tag rows come back numbered from one in the order of the property editor's tags, and the
		// list is filled through its host pointer.
		OMNISjavaBeans bean = addBean(null, TagBean.class.getName());
		recorded();
		bean.enumBeanProperty();
		assertTrue(recorded().contains("addProperty(mode, mode, int, 26, 259, " + handle + ")"));
		EXTqlist list = new EXTqlist(EXTqlist.QLIST_VLEN);
		assertTrue(bean.getEnumsList(property(bean, "mode"), list.mOmnisPtr));
		int l = list.mOmnisPtr;
		assertEquals("row(" + l + ", 1, Left)\nrow(" + l + ", 2, Centre)\nrow(" + l + ", 3, Right)\n", recorded());
	}

	@Test
	public void propertiesAreConvertedBothWays() throws Exception
	{
		OMNISjavaBeans bean = addBean(BEAN_JAR, IMAGE_BEAN);
		OMNISimageURL imageBean = (OMNISimageURL) bean.mBean;
		EXTfldVal value = new EXTfldVal();
		EXTfldVal read = new EXTfldVal();
		value.setChar("no url");
		// A character value passes through unchanged and is read back still typed as character.
		assertEquals(0, bean.setBeanProperty(property(bean, "imageURL"), value.mOmnisPtr));
		assertEquals(0, bean.getBeanProperty(property(bean, "imageURL"), read.mOmnisPtr));
		assertEquals("no url", read.getChar());
		assertEquals(EXTfldVal.FFT_CHARACTER, read.getType());

		value.setLong(0x00FF8000);
		assertEquals(0, bean.setBeanProperty(property(bean, "backColor"), value.mOmnisPtr));
		// The host colour puts red in the low byte, so 0x00FF8000 reads as red 0x00, green 0x80
		// and blue 0xFF, and it comes back as the same integer.
		assertEquals(new Color(0x00, 0x80, 0xFF), imageBean.getBackColor());
		assertEquals(0, bean.getBeanProperty(property(bean, "backColor"), read.mOmnisPtr));
		assertEquals(0x00FF8000, read.getLong());

		value.setLong(0);
		// A boolean property takes integer 0 or 1 and is read back as integer 1 when true.
		assertEquals(0, bean.setBeanProperty(property(bean, "centerX"), value.mOmnisPtr));
		assertFalse(imageBean.isCenterX());
		value.setLong(1);
		assertEquals(0, bean.setBeanProperty(property(bean, "centerX"), value.mOmnisPtr));
		assertTrue(imageBean.isCenterX());
		assertEquals(0, bean.getBeanProperty(property(bean, "centerX"), read.mOmnisPtr));
		assertEquals(1, read.getLong());

		OMNISjavaBeans tagBean = addBean(null, TagBean.class.getName());
		// A font value carries its name, style and size and needs the handle, as its getters do
		// when reading back.
		value.setFont("Serif", Font.BOLD, 14, handle);
		assertEquals(0, tagBean.setBeanProperty(property(tagBean, "font"), value.mOmnisPtr));
		assertEquals(new Font("Serif", Font.BOLD, 14), ((TagBean) tagBean.mBean).getFont());
		assertEquals(0, tagBean.getBeanProperty(property(tagBean, "font"), read.mOmnisPtr));
		// The three parts are joined into one string: "Serif" + 1 + 14 gives "Serif114", since
		// Font.BOLD is 1.
		assertEquals("Serif" + Font.BOLD + 14, read.getFontName(handle) + read.getFontStyle(handle) + read.getFontSize(handle));
		((TagBean) tagBean.mBean).setTotal(1234);
		assertEquals(0, tagBean.getBeanProperty(property(tagBean, "total"), read.mOmnisPtr));
		assertEquals(EXTfldVal.FFT_INTEGER, read.getType());
		assertEquals(1234, read.getLong());
		value.setLong(77);
		assertEquals(0, tagBean.setBeanProperty(property(tagBean, "total"), value.mOmnisPtr));
		assertEquals(77, ((TagBean) tagBean.mBean).getTotal());

		OMNISjavaBeans button = addBean(null, "javax.swing.JButton");
		value.setNum(0.25);
		// A host number fills a float property; 0.25 is exact in float, so the check allows no
		// difference.
		assertEquals(0, button.setBeanProperty(property(button, "alignmentX"), value.mOmnisPtr));
		assertEquals(0.25f, ((JButton) button.mBean).getAlignmentX(), 0);
		assertEquals(0, button.getBeanProperty(property(button, "alignmentX"), read.mOmnisPtr));
		assertEquals(EXTfldVal.FFT_NUMBER, read.getType());
		assertEquals(0.25, read.getNum(), 0);
	}

	@Test
	public void propertyErrorsComeBackAsCodes() throws Exception
	{
		EXTfldVal value = new EXTfldVal();
		value.setLong(5);
		// Built with the constructor, not addBean, so no info lists exist yet and index 0 can't be
		// looked up.
		OMNISjavaBeans tagBean = new OMNISjavaBeans(null, TagBean.class.getName(), 1);
		assertEquals(OMNISjavaBeans.ERROR_NO_PROPLIST, tagBean.getBeanProperty(0, value.mOmnisPtr));
		assertEquals(OMNISjavaBeans.ERROR_NO_PROPLIST, tagBean.setBeanProperty(0, value.mOmnisPtr));
		tagBean.initBeanInfoList();
		assertEquals(OMNISjavaBeans.ERROR_PROP_GETTER, tagBean.getBeanProperty(property(tagBean, "secret"), value.mOmnisPtr));
		assertEquals(OMNISjavaBeans.ERROR_PROP_GETTER, tagBean.setBeanProperty(property(tagBean, "secret"), value.mOmnisPtr));
		OMNISjavaBeans bean = addBean(BEAN_JAR, IMAGE_BEAN);
		// accessibleContext has a type the conversion doesn't handle, so both directions report an
		// unknown data type.
		assertEquals(OMNISjavaBeans.ERROR_UNKNOWN_DATATYPE, bean.getBeanProperty(property(bean, "accessibleContext"), value.mOmnisPtr));
		assertEquals(OMNISjavaBeans.ERROR_UNKNOWN_DATATYPE, bean.setBeanProperty(property(bean, "accessibleContext"), value.mOmnisPtr));
		OMNISjavaBeans button = addBean(null, "javax.swing.JButton");
		// JButton's width can be read but has no setter, so only setting it fails.
		assertEquals(OMNISjavaBeans.ERROR_PROP_SETTER, button.setBeanProperty(property(button, "width"), value.mOmnisPtr));
	}

	@Test
	public void methodsAreCalledWithConvertedParameters() throws Exception
	{
		OMNISjavaBeans tagBean = addBean(null, TagBean.class.getName());
		EXTfldVal c = new EXTfldVal();
		EXTfldVal l = new EXTfldVal();
		EXTfldVal f = new EXTfldVal();
		EXTfldVal result = new EXTfldVal();
		c.setChar("x");
		l.setLong(1234567);
		f.setNum(2.5);
		// Host.params builds one parameter block from the field values' pointers, in call order.
		int params = Host.params(new int[] { c.mOmnisPtr, l.mOmnisPtr, f.mOmnisPtr });
		int mix = method(tagBean, "mix", char.class, long.class, float.class);
		// A return code of 1 means a result value was written, here the three converted arguments
		// joined into text.
		assertEquals(1, tagBean.methodCall(params, result.mOmnisPtr, mix, 3));
		assertEquals("x 1234567 2.5", result.getChar());

		OMNISjavaBeans bean = addBean(BEAN_JAR, IMAGE_BEAN);
		l.setLong(20);
		f.setLong(30);
		params = Host.params(new int[] { l.mOmnisPtr, f.mOmnisPtr });
		assertEquals(1, bean.methodCall(params, result.mOmnisPtr, method(bean, "contains", int.class, int.class), 2));
		assertEquals(1, result.getLong());
		// The void repaint() gives 0, and the count of 0 means the leftover parameter block is not
		// used.
		assertEquals(0, bean.methodCall(params, result.mOmnisPtr, method(bean, "repaint"), 0));
	}

	@Test
	public void methodCallErrorsComeBackWithAMessage() throws Exception
	{
		OMNISjavaBeans tagBean = addBean(null, TagBean.class.getName());
		EXTfldVal result = new EXTfldVal();
		int params = Host.params(new int[] { new EXTfldVal().mOmnisPtr });
		// An id outside the method list gives code 100 and a message naming the id.
		assertEquals(100, tagBean.methodCall(params, result.mOmnisPtr, 9999, 1));
		assertEquals("Java methodCall:Method Id 9999 is invalid.", result.getChar());
		// A count that doesn't match the method's parameters gives 501 before any call is made.
		assertEquals(501, tagBean.methodCall(params, result.mOmnisPtr, method(tagBean, "mix", char.class, long.class, float.class), 1));
		assertEquals("Java methodCall:mix:Received 1 parameters, expected 3", result.getChar());
		// Calling wait without holding the bean's monitor throws inside the method, and reflection
		// wraps that throw, so the call reports 500.
		assertEquals(500, tagBean.methodCall(params, result.mOmnisPtr, method(tagBean, "wait", long.class), 1));
		assertTrue(result.getChar().startsWith("Java methodCall:wait:Exception java.lang.reflect.InvocationTargetException"));
	}
}
