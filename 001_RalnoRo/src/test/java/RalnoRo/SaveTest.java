package RalnoRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;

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
		value.setLong(0x0000FF);
		bean.setBeanProperty(property(bean, "backColor"), value.mOmnisPtr);
		value.setLong(0);
		bean.setBeanProperty(property(bean, "centerX"), value.mOmnisPtr);
		EXTfldVal state = new EXTfldVal();
		assertTrue(bean.saveBeanInfo(state.mOmnisPtr));
		assertEquals(EXTfldVal.FFT_BINARY, state.getType());

		OMNISjavaBeans copy = (OMNISjavaBeans) OMNISjavaBeans.loadBean(BEAN_JAR, IMAGE_BEAN, state.mOmnisPtr, ++handle);
		OMNISimageURL restored = (OMNISimageURL) copy.mBean;
		assertEquals("no url", restored.getImageURL());
		assertEquals(Color.RED, restored.getBackColor());
		assertFalse(restored.isCenterX());

		OMNISjavaBeans shown = addBean(BEAN_JAR, IMAGE_BEAN);
		Frame window = show(shown);
		Frame beanWindow = shown.mBeanWindow;
		assertTrue(shown.loadBeanInfo(state.mOmnisPtr));
		assertSame(beanWindow, shown.mBeanWindow);
		assertEquals(Color.RED, pixel(shown.getBeanUI(), 100, 100, Color.RED));
		window.dispose();
	}

	@Test
	public void aBinaryThatIsNoBeanIsRefused() throws Exception
	{
		EXTfldVal junk = new EXTfldVal();
		junk.setBinary(EXTfldVal.FFT_BINARY, "no bean".getBytes(), 7);
		assertNull(OMNISjavaBeans.loadBean(BEAN_JAR, IMAGE_BEAN, junk.mOmnisPtr, 1));
		assertFalse(addBean(BEAN_JAR, IMAGE_BEAN).loadBeanInfo(junk.mOmnisPtr));
	}
}
