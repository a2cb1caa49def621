/*
 * Saves a bean's state into a binary host value with saveBeanInfo, then rebuilds it in two ways.
 * loadBean creates a new bean from the state, and loadBeanInfo pours the state into a bean that
 * already has a window. The tests cover a plain bean, an Externalizable bean, and bytes that hold
 * no bean.
 */
package RalnoRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.junit.Test;

import sunw.demo.OMNISimageURL.OMNISimageURL;

public class SaveTest extends HostTestCase
{
	@Test
	public void savedStateRebuildsTheBeanAndShowsInItsWindow() throws Exception
	{
		OMNISjavaBeans bean = addBean(BEAN_JAR, IMAGE_BEAN);
		EXTfldVal value = new EXTfldVal();
		value.setChar("no url");
		bean.setBeanProperty(property(bean, "imageURL"), value.mOmnisPtr);
		// The test expects this long to come back from getBackColor as Color.RED.
		value.setLong(0x0000FF);
		bean.setBeanProperty(property(bean, "backColor"), value.mOmnisPtr);
		value.setLong(0);
		bean.setBeanProperty(property(bean, "centerX"), value.mOmnisPtr);
		EXTfldVal state = new EXTfldVal();
		assertTrue(bean.saveBeanInfo(state.mOmnisPtr));
		assertEquals(EXTfldVal.FFT_BINARY, state.getType());

		// Each bean made here takes the next handle.
		OMNISjavaBeans copy = (OMNISjavaBeans) OMNISjavaBeans.loadBean(BEAN_JAR, IMAGE_BEAN, state.mOmnisPtr, ++handle);
		OMNISimageURL restored = (OMNISimageURL) copy.mBean;
		assertEquals("no url", restored.getImageURL());
		assertEquals(Color.RED, restored.getBackColor());
		assertFalse(restored.isCenterX());

		OMNISjavaBeans shown = addBean(BEAN_JAR, IMAGE_BEAN);
		Frame window = show(shown);
		Frame beanWindow = shown.mBeanWindow;
		assertTrue(shown.loadBeanInfo(state.mOmnisPtr));
		// Loading state into a shown bean must keep its window rather than build a new one.
		assertSame(beanWindow, shown.mBeanWindow);
		// Checks that the loaded backColor reaches the screen by sampling the bean's UI at (100,
		// 100).
		assertEquals(Color.RED, pixel(shown.getBeanUI(), 100, 100, Color.RED));
		window.dispose();
	}

	@Test
	public void anExternalizableBeanWritesAndReadsItsOwnState() throws Exception
	{
		OMNISjavaBeans bean = addBean(BEAN_JAR, CountBean.class.getName());
		((CountBean) bean.mBean).count = 5;
		((CountBean) bean.mBean).name = "five";
		EXTfldVal state = new EXTfldVal();
		assertTrue(bean.saveBeanInfo(state.mOmnisPtr));

		OMNISjavaBeans copy = (OMNISjavaBeans) OMNISjavaBeans.loadBean(BEAN_JAR, CountBean.class.getName(), state.mOmnisPtr, ++handle);
		assertEquals("5 five", copy.mBean.toString());

		OMNISjavaBeans shown = addBean(BEAN_JAR, CountBean.class.getName());
		Frame window = show(shown);
		assertTrue(shown.loadBeanInfo(state.mOmnisPtr));
		assertEquals("5 five", shown.mBean.toString());
		window.dispose();
	}

	/** A bean of the test's own that writes its state itself. */
	public static class CountBean extends Canvas implements Externalizable
	{
		int count;
		String name = "";

		/**
		 * readExternal must read the fields in this same order: the int first, then the UTF
		 * string.
		 */
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeInt(count);
			out.writeUTF(name);
		}

		public void readExternal(ObjectInput in) throws IOException
		{
			count = in.readInt();
			name = in.readUTF();
		}

		/**
		 * Gives "5 five" for count 5 and name "five", which is the text the tests compare.
		 */
		public String toString()
		{
			return count + " " + name;
		}
	}

	@Test
	public void aBinaryThatIsNoBeanIsRefused() throws Exception
	{
		EXTfldVal junk = new EXTfldVal();
		// These are the seven bytes of "no bean", marked binary but not a saved bean, so both ways
		// of loading must refuse them.
		junk.setBinary(EXTfldVal.FFT_BINARY, "no bean".getBytes(), 7);
		assertNull(OMNISjavaBeans.loadBean(BEAN_JAR, IMAGE_BEAN, junk.mOmnisPtr, 1));
		assertFalse(addBean(BEAN_JAR, IMAGE_BEAN).loadBeanInfo(junk.mOmnisPtr));
	}
}
