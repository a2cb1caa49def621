/*
 * Wraps one JavaBean instance for a native host: it creates the bean from a jar or a class name,
 * or restores it from serialized bytes, and exposes its properties, events and methods through
 * native callbacks keyed by mHandle. In the usual flow, addBean or loadBean builds the wrapper and
 * initBeanInfoList caches the introspection descriptors. enumBeanInfo then reports those
 * descriptors through setElementCount, addProperty, addMethodEvent and addMethodEventParam. After
 * that, getBeanProperty, setBeanProperty and methodCall address the same descriptors by array
 * index. Visible beans sit in an embedded AWT frame, event listeners are generated stub classes
 * loaded from a cache directory, and bean state round-trips as binary field values through
 * saveBeanInfo and loadBeanInfo.
 */
package RalnoRo;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.beans.BeanInfo;
import java.beans.Beans;
import java.beans.EventSetDescriptor;
import java.beans.FeatureDescriptor;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

import sun.awt.EmbeddedFrame;
import sun.awt.windows.WEmbeddedFrame;

public class OMNISjavaBeans
{

	/**
	 * Runs once, when the class is first initialized, and loads the native library from the
	 * current working directory; every native method below depends on it, and if the load fails
	 * the class cannot be initialized.
	 */
	static
	{
		String fname = System.getProperty("user.dir") + "\\javabean.dll";
		System.load(fname);
	}

	// Extended method data flags
	public final static int EXTD_FLAG_HIDDEN = 8192;
	/**
	 * Each flag is a single bit: 8192 is 1<<13, 134217728 is 1<<27, 1048576 is 1<<20, 256 is 1<<8
	 * and EXTD_METHOD_IS_EVENT is the sign bit 1<<31. Because of this, enumBeanProperty and
	 * enumBeanEvents can OR several of them into one int.
	 */
	public final static int EXTD_FLAG_PWINDCOL256 = 134217728;
	public final static int EXTD_FLAG_FONTPROP = 1048576;
	public final static int EXTD_FLAG_ENUM = 256;
	public final static int EXTD_METHOD_IS_EVENT = -2147483648;
	public final static int EXTD_BEAN_FLAG_EXPERT = 4;
	/**
	 * The GETMTD, SETMTD and EXPERT bits (1, 2, 4) are OR-ed by enumBeanProperty onto the data
	 * flags returned by EXTfldVal.getDataFlags.
	 */
	public final static int EXTD_BEAN_FLAG_GETMTD = 1;
	public final static int EXTD_BEAN_FLAG_SETMTD = 2;

	/**
	 * Element kinds passed as the first argument of setElementCount before each group of add
	 * callbacks.
	 */
	public final static int ELEMENTTYPE_PROPERTY = 0;
	public final static int ELEMENTTYPE_EVENT = 1;
	public final static int ELEMENTTYPE_METHOD = 2;

	/**
	 * Negative status codes from getBeanProperty and setBeanProperty; both return 0 on success.
	 */
	public final static int ERROR_NO_PROPLIST = -3;
	public final static int ERROR_PROP_GETTER = -1;
	public final static int ERROR_UNKNOWN_DATATYPE = -2;
	public final static int ERROR_PROP_SETTER = -4;

	// internal structure
	public PropertyDescriptor[] mProperties;
	/**
	 * initBeanInfoList fills these three descriptor arrays together from one BeanInfo. Their
	 * positions are the ids that getBeanProperty, setBeanProperty, methodCall and the enum methods
	 * use.
	 */
	public EventSetDescriptor[] mEvents;
	public MethodDescriptor[] mMethods;
	public Object mBean;
	/**
	 * Native handle passed to every native callback; release sets it to 0, and finalize calls
	 * nativeRelease only while it is nonzero.
	 */
	protected int mHandle;
	public String mBeanName;
	/**
	 * Becomes true only after introspection succeeds; property access and enumeration check it
	 * before touching the descriptor arrays.
	 */
	public boolean mInitElements;
	public EmbeddedFrame mBeanWindow;
	public Canvas mCanvas;
	public Panel mPanel;
	/**
	 * Non-null only when createBeanWindow wrapped a bean that is neither an Applet nor a Canvas;
	 * setSize resizes it together with the window.
	 */
	public OMNISframe mOmnisFrame;
	public String mJarFile;
	/**
	 * Static, so setDebug on any instance switches debug output for every wrapper.
	 */
	public static boolean mDebug = false;
	/**
	 * Static reference reassigned to the newest wrapper by both constructors and by
	 * eventListener2.
	 */
	public static OMNISjavaBeans mTempBeanPtr = null;
	public static String mOmnisPath;
	public OMNISEventListener mEventStub;
	/**
	 * Filled by calcPrefSize; 0 in a dimension means the bean gave no usable preferred size.
	 */
	public int mPrefWidth;
	public int mPrefHeight;
	public static Console mConsole;

	private transient Hashtable sources = new Hashtable();
	/**
	 * Test load
	 * @param args
	 */
	public static void main(String[] args)
	{
		String msg = "Hello World 2";
		System.out.println(msg);
		System.exit(0);

	}

	/**
	 * Sets java.home to the directory two levels above the module file: "A\\B\\C\\m.dll" gives
	 * completePath "A\\B\\C" and javaHome "A\\B". A name with fewer than two backslashes makes a
	 * lastIndexOf return -1, and substring then throws.
	 */
	public static void initEnvironment(String javaModuleFileName, String omnisPath, boolean pDebugOn)
	{
		mConsole = new Console();
		mDebug = pDebugOn;
		// Need to set java.home from the java module path.
		int pathSep = javaModuleFileName.lastIndexOf('\\');
		String completePath = javaModuleFileName.substring(0, pathSep);
		int homeSep = completePath.lastIndexOf('\\');
		String javaHome = completePath.substring(0, homeSep);
		Properties systemProps = System.getProperties();
		systemProps.put("java.home", javaHome);
		mOmnisPath = omnisPath;
	}

	/**
	 * Returns the wrapper only when a bean object was created and null otherwise, so callers test
	 * for null rather than catch a failure.
	 */
	public static Object addBean(String jarFileName, String beanName, int handle) throws Exception
	{
		OMNISjavaBeans newOB = new OMNISjavaBeans(jarFileName, beanName, handle);
		if (newOB.isValid())
			return newOB;
		else
			return null;
	}

	/**
	 * Same as addBean, except the bean is restored from the binary contents of the field value
	 * identified by fldval.
	 */
	public static Object loadBean(String jarFileName, String beanName, int fldval, int handle) throws Exception
	{
		//  Obtain field value from ECI variable
		EXTfldVal fval = new EXTfldVal(fldval);
		byte[] beanData = fval.getBinary();
		ByteArrayInputStream input = new ByteArrayInputStream(beanData);
		OMNISjavaBeans newOB = new OMNISjavaBeans(jarFileName, beanName, input, handle);
		if (newOB.isValid())
			return newOB;
		else
			return null;
	}

	/**
	 * Creates a new bean instance by class name.
	 * @param beanName
	 */
	public OMNISjavaBeans(String jarFileName, String beanName, int handle)
	{
		mBeanName = beanName;
		mHandle = handle;
		mBean = null;
		mInitElements = false;
		mJarFile = jarFileName;
		// The static pointer is set before any loading, so it refers to this wrapper even when
		// creation fails below.
		mTempBeanPtr = this;
		if (mDebug)
			debugError("Creating bean " + beanName + " without input stream!!");
		// With a jar, the jar's loader is activated and Beans.instantiate creates the bean through
		// this class's loader; without a jar, the class must already be reachable by
		// Class.forName.
		if (jarFileName != null)
		{
			JarLoader jl = loadJar(jarFileName);
			// A jar that fails to load returns before calcPrefSize and leaves mBean null, so
			// isValid reports false.
			if (jl == null)
				return;
			jl.loadJar();
			try
			{
				mBean = Beans.instantiate(this.getClass().getClassLoader(), beanName);
			}
			catch (IOException e1)
			{
				// These failures are reported even with debugging off and then fall through to
				// calcPrefSize; with mBean null, getBeanUI returns null and both preferred sizes
				// stay 0.
				debugError("IOException!!");
			}
			catch (ClassNotFoundException e2)
			{
				debugError("OMNISjavaBeans(String jarFileName, String beanName, int handle):ClassNotFoundException!!");
			}

		}
		else
		{
			Class beanClass;
			try
			{
				// Each of the three steps returns on any Throwable. A failure in the lookup or in
				// newInstance leaves mBean null, while a failure inside instantiate keeps the
				// created bean but skips calcPrefSize.
				beanClass = Class.forName(beanName);
			}
			catch (Throwable e)
			{
				if (mDebug)
					debugError("Bean Class " + beanName + " not found, run Setup again");
				return;
			}
			try
			{
				mBean = beanClass.newInstance();
			}
			catch (Throwable e)
			{
				if (mDebug)
					debugError("Bean Class " + beanName + " instanciation failed" + e);
				return;
			}
			try
			{
				// instantiate only attaches a stub and context to Applet beans; passing false
				// marks the bean as fresh, so an applet is also sized and initialized.
				instantiate(beanName, mBean, false);
			}
			catch (Throwable e)
			{
				if (mDebug)
					debugError("Bean Class " + beanName + " instantiation failed" + e);
				return;
			}
		}
		calcPrefSize();
	}

	/**
	 * Restores a bean from its serialized data.
	 * @param jarFileName
	 * @param beanName
	 * @param input
	 * @param handle
	 */
	public OMNISjavaBeans(String jarFileName, String beanName, InputStream input, int handle)
	{
		mBean = null;
		mTempBeanPtr = this;
		if (mDebug)
			debugError("Creating bean " + beanName + " with input stream!!");
		try
		{
			// Any Throwable returns with mBean null and the name, jar and handle fields unset.
			// This includes the exception from a null JarLoader when the jar name is null or fails
			// to load.
			JarLoader jl = loadJar(jarFileName);
			jl.loadJar();
			SimpleClassLoader scl = (SimpleClassLoader) jl.getLoader();
			// The same input stream is registered as the loader's "NULL.ser" resource and also
			// wrapped by the ObjectInputStream that loadBeanProperties reads.
			scl.setLocalResourceSource("NULL.ser", new OMNISinStream(input));
			ObjectInputStream lstream = new ObjectInputStream(input);
			mBean = loadBeanProperties(lstream, beanName);
		}
		catch (Throwable e)
		{
			return;
		}
		// These fields are assigned only after a successful restore.
		mJarFile = jarFileName;
		mBeanName = beanName;
		mHandle = handle;
		calcPrefSize();
	}

	/**
	 * Find the size of the bean as it would be if they were
	 * to use the 'setPreferredSize' method.
	 */
	public void calcPrefSize()
	{

		mPrefHeight = 0;
		mPrefWidth = 0;
		// Some components return a non zero preferred size,
		// even if the preferred size was set to zero!!
		Component beanUI = getBeanUI();
		// Non-component beans keep both preferred dimensions at 0.
		if (beanUI != null)
		{
			// Adjust the components dimensions.
			Dimension curDim = beanUI.getSize();
			// Growing the component by one pixel separates a preferred size that only echoes the
			// current size from a real one. For a 50x20 component resized to 51x21, a preferred
			// size of 51x21 becomes 0x0, while 80x25 is kept.
			beanUI.setSize(curDim.width + 1, curDim.height + 1);
			mPrefWidth = beanUI.getPreferredSize().width;
			mPrefHeight = beanUI.getPreferredSize().height;
			// Restores the original size so the probe leaves the component as it was.
			beanUI.setSize(curDim.width, curDim.height);
			if (mPrefWidth == curDim.width + 1)
				mPrefWidth = 0;
			// A dimension of exactly 1 is also treated as no preference.
			if (mPrefWidth == 1)
				mPrefWidth = 0;
			if (mPrefHeight == curDim.height + 1)
				mPrefHeight = 0;
			if (mPrefHeight == 1)
				mPrefHeight = 0;
			// A width under 15 clears both dimensions, so a preferred size of 12x40 becomes 0x0.
			if (mPrefWidth < 15)
			{
				mPrefWidth = 0;
				mPrefHeight = 0;
			}
		}
	}

	/**
	 * This code is a modification of the instantiate method of
	 * the Beans class
	 * 
	 * @param beanName
	 * @param result
	 * @param serialized
	 * @return
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public Object instantiate(String beanName, Object result, boolean serialized) throws IOException,
			ClassNotFoundException
	{
		// With cls left null, the class file is located through the system class loader.
		ClassLoader cls = null;
		if ((result != null) && (result instanceof Applet))
		{
			Applet applet = (Applet) result;

			// Figure our "codeBase", the location of the Applet's class file.
			String resourceName = beanName.replace('.', '/').concat(".class");
			URL objectUrl = null;
			URL codeBase = null;
			URL docBase = null;
			if (cls == null)
			{
				objectUrl = ClassLoader.getSystemResource(resourceName);
			}
			else
			{
				objectUrl = cls.getResource(resourceName);
			}
			if (objectUrl != null)
			{
				String s = objectUrl.toExternalForm();

				// codeBase and docBase are set only when the URL ends with the resource path;
				// otherwise both stay null in the stub.
				if (s.endsWith(resourceName))
				{
					int ix = s.length() - resourceName.length();
					codeBase = new URL(s.substring(0, ix));
					docBase = codeBase;

					ix = s.lastIndexOf('/');

					if (ix >= 0)
					{
						docBase = new URL(s.substring(0, ix + 1));
					}
				}
			}
			// Logged whether or not debugging is on.
			debugError("code base=" + codeBase + ", doc base=" + docBase + ", object url=" + objectUrl + "\n");

			OMNISbeanAContext context = new OMNISbeanAContext(applet);
			OMNISbeanAStub stub = new OMNISbeanAStub(applet, context, codeBase, docBase);
			applet.setStub(stub);
			// The stub and the context both receive this wrapper through their mInterface fields.
			stub.mInterface = this;
			context.mInterface = this;

			// A freshly created applet is initialized here.
			if (!serialized)
			{
				// Only a fresh applet gets a 100x100 shape and init; a restored one keeps its
				// deserialized state. In both cases the stub is then marked active.
				applet.reshape(0, 0, 100, 100);
				applet.init();
			}

			// Mark the stub active
			stub.active = true;
		}
		// A bean that is not an Applet comes back unchanged.
		return result;
	}

	/**
	 * Returns a new JarLoader, or null for a null name or when its constructor throws. The second
	 * constructor and loadBeanInfo call loadJar inside catch-all handlers, where a null result
	 * surfaces as an exception.
	 */
	JarLoader loadJar(String jarFileName)
	{
		if (jarFileName != null)
		{
			JarLoader jl = null;
			try
			{
				jl = new JarLoader(jarFileName);
				if (jl != null)
				{
					return jl;
				}
				else
				{
					if (mDebug)
						debugError("Jar file '" + jarFileName + "' failed to load");
					return null;
				}
			}
			catch (Exception ex)
			{
				if (mDebug)
					debugError("Jar file '" + jarFileName + "' failed to load");
				return null;
			}
		}
		else
			return null;
	}

	/**
	 * Disables the component, hides the window and drops both references. Setting mHandle to 0
	 * means a later finalize skips nativeRelease; mBeanWindow must already be set when this is
	 * called.
	 */
	public void release()
	{
		if (isVisibleBean())
		{
			getBeanUI().setEnabled(false);
		}
		mBeanWindow.hide();
		mBeanWindow = null;
		mBean = null;
		mHandle = 0;
	}

	/**
	 * Frees the native side only for wrappers that were never released, because release has
	 * already zeroed the handle.
	 */
	public void finalize() throws Throwable
	{
		//  release resources associated with native data structures
		if (mHandle != 0)
		{
			nativeRelease();
		}
	}

	protected native void nativeRelease();

	public int getFrameHWND(EmbeddedFrame pFrame)
	{
		int hwnd = 0;
		return hwnd;
	}

	/**
	 * Builds an embedded frame from a native window handle and puts a visible bean directly into
	 * it. It then starts an applet bean and enables the component and its input methods; failures
	 * in add or pack are only logged when debugging.
	 */
	public EmbeddedFrame constructBeanWindow(int pHwnd)
	{
		mBeanWindow = new WEmbeddedFrame(pHwnd);
		if (isVisibleBean())
		{
			try
			{
				mBeanWindow.add(getBeanUI());
				mBeanWindow.pack();
			}
			catch (java.lang.Exception e)
			{
				if (mDebug)
				{
					debugError("createBeanWindow: Exception " + e + "\n");
				}
			}
		}
		if (Beans.isInstanceOf(mBean, Applet.class))
		{
			Applet apl = (Applet) Beans.getInstanceOf(mBean, Applet.class);
			apl.start();
		}
		Component bcomp = getBeanUI();
		if (bcomp != null)
		{
			bcomp.setEnabled(true);
			bcomp.enableInputMethods(true);
		}
		return mBeanWindow;
	}

	/**
	 * Reuses an existing frame. Applets and Canvas beans are added directly, while any other
	 * component is placed inside a new OMNISframe that setSize also resizes. Unlike
	 * constructBeanWindow, this method does not enable the component.
	 */
	public void createBeanWindow(EmbeddedFrame frame)
	{
		mBeanWindow = frame;
		mOmnisFrame = null;
		if (isVisibleBean())
		{
			try
			{
				OMNISdebug dbg = new OMNISdebug();
				mBeanWindow.getBounds();
				mBeanWindow.getInsets();
				if (Beans.isInstanceOf(mBean, Applet.class))
				{
					dbg.debugMsg("J:\\javatest.log", "mBean is Instance of Applet");
					mBeanWindow.add(getBeanUI());
				}
				else if (Beans.isInstanceOf(mBean, Canvas.class))
				{
					dbg.debugMsg("J:\\javatest.log", "mBean is Instance of Canvas");
					mBeanWindow.add(getBeanUI());
				}
				else
				{
					dbg.debugMsg("J:\\javatest.log", "mBean is Instance of component");
					mOmnisFrame = new OMNISframe();
					mOmnisFrame.add(getBeanUI());
					mOmnisFrame.validate();
					mBeanWindow.add(mOmnisFrame);
				}
				mBeanWindow.pack();
			}
			catch (java.lang.Exception e)
			{
				if (mDebug)
				{
					debugError("createBeanWindow: Exception " + e + "\n");
				}
			}
		}
		// An applet is started even when adding it to the window failed.
		if (Beans.isInstanceOf(mBean, Applet.class))
		{
			Applet apl = (Applet) Beans.getInstanceOf(mBean, Applet.class);
			apl.start();
		}
	}

	public void initBeanInfoList()
	{
		try
		{
			Class beanClass = mBean.getClass();
			try
			{
				// One BeanInfo supplies all three arrays, and mInitElements turns true only when
				// this completes; every later index-based call depends on that flag.
				BeanInfo bi = Introspector.getBeanInfo(beanClass);
				mProperties = bi.getPropertyDescriptors();
				mEvents = bi.getEventSetDescriptors();
				mMethods = bi.getMethodDescriptors();
				mInitElements = true;
			}
			catch (IntrospectionException ex)
			{
				if (mDebug)
					debugError("E1002: initPropertyList: failed to get property descriptors\n");
			}
		}
		catch (java.lang.Throwable x)
		{
			if (mDebug)
				debugError("E1001: initPropertyList: failed to locate bean class '" + mBeanName + "'\n");
		}
	}

	/**
	 * Reads a property through its getter and writes the result into the field value fldval via
	 * convFrom. Returns ERROR_NO_PROPLIST before initBeanInfoList, ERROR_UNKNOWN_DATATYPE when
	 * conversion fails, and 0 on success.
	 */
	public synchronized int getBeanProperty(int propIndex, int fldval)
	{
		if (!mInitElements)
			return ERROR_NO_PROPLIST;
		//  Obtain field value from ECI variable
		EXTfldVal fval = new EXTfldVal(fldval);
		Object o;
		try
		{
			// An index out of range, a missing read method or a throwing getter is caught here.
			// Each of these, like a null value, ends as ERROR_PROP_GETTER.
			Method getter = mProperties[propIndex].getReadMethod();
			Object[] args = new Object[0];
			o = getter.invoke(mBean, args);
		}
		catch (Exception ex)
		{
			o = null;
		}
		if (o == null)
		{
			if (mDebug)
				debugError("getBeanProperty: No object returned from .invoke\n");
			return ERROR_PROP_GETTER;
		}
		int rtnval;
		if (fval.convFrom(o, mHandle))
			rtnval = 0;
		else
		{
			if (mDebug)
			{
				debugError("getBeanProperty: Class not recognized (" + o.getClass().getName() + ")\n");
			}
			rtnval = ERROR_UNKNOWN_DATATYPE;
		}
		return rtnval;
	}

	/**
	 * Converts the field value to the property's type and passes it to the setter. The return
	 * codes match getBeanProperty, plus ERROR_PROP_SETTER when the setter is missing or throws.
	 */
	public synchronized int setBeanProperty(int propIndex, int fldval)
	{
		if (!mInitElements)
			return ERROR_NO_PROPLIST;
		//  Obtain field value from ECI variable
		EXTfldVal fval = new EXTfldVal(fldval);
		//  Get current value to find expected type, or the property's type when it has none
		Object o;
		Class type = null;
		try
		{
			Method getter = mProperties[propIndex].getReadMethod();
			Object[] args = new Object[0];
			o = getter.invoke(mBean, args);
			// The target type is the runtime class of the current value, and the declared type
			// only when that value is null. For example, a property declared as Object that holds
			// an Integer receives an Integer.
			type = (o == null) ? mProperties[propIndex].getPropertyType() : o.getClass();
		}
		catch (Exception ex)
		{
			o = null;
		}
		// type stays null only when the getter lookup or call threw. A property without a read
		// method therefore returns ERROR_PROP_GETTER before its setter is tried.
		if (type == null)
		{
			return ERROR_PROP_GETTER;
		}
		int rtnval = 0;
		// A null conversion result is reported as ERROR_UNKNOWN_DATATYPE without calling the
		// setter.
		o = fval.convTo(type, mHandle);
		if (o != null)
		{
			try
			{
				Method setter = mProperties[propIndex].getWriteMethod();
				Object[] args = new Object[1];
				args[0] = o;
				setter.invoke(mBean, args);
			}
			catch (Exception ex)
			{
				rtnval = ERROR_PROP_SETTER;
			}
		}
		else
			rtnval = ERROR_UNKNOWN_DATATYPE;
		return rtnval;
	}

	/**
	 * msgType is 0 from debugError, 1 from traceLogMsg and 2 from okMessage.
	 */
	public native void outputString(String message, int msgType, int handle);

	/**
	 * Runs properties, events and methods in that order; each step sends nothing unless
	 * mInitElements is set.
	 */
	public void enumBeanInfo()
	{
		enumBeanProperty();
		enumBeanEvents();
		enumBeanMethods();
	}

	/**
	 * Inserts each tag of the property's editor into the list at row 0 and returns true.
	 */
	public boolean getEnumsList(int pPropIndex, int pListRef)
	{
		EXTqlist qlist = new EXTqlist(pListRef);
		String[] tags = getPropertyEnums(pPropIndex);
		for (int p = 0; p < tags.length; p++)
		{
			String curTag = tags[p];
			qlist.insertRow(0, curTag);
		}
		return true;
	}

	/**
	 * Builds the property's editor and returns its tags. It returns null when there is no editor
	 * class or instantiation fails, and passes on a null from getTags; enumBeanProperty sets
	 * EXTD_FLAG_ENUM only for a non-null result.
	 */
	public String[] getPropertyEnums(int propIndex)
	{
		PropertyEditor editor = null;
		Class pec = mProperties[propIndex].getPropertyEditorClass();
		if (pec != null)
		{
			try
			{
				editor = (PropertyEditor) pec.newInstance();
			}
			catch (Exception ex)
			{
			}
			if (editor != null)
				return editor.getTags();
		}
		return null;
	}

	public void enumBeanProperty()
	{
		if (mInitElements)
		{
			// The count goes out before the rows, and each addProperty call follows descriptor
			// order, so the i-th call describes mProperties[i], the index getBeanProperty and
			// setBeanProperty expect.
			setElementCount(ELEMENTTYPE_PROPERTY, mProperties.length, mHandle);
			for (int i = 0; i < mProperties.length; i++)
			{
				boolean isHidden = mProperties[i].isHidden();
				boolean isExpert = mProperties[i].isExpert();
				String name = mProperties[i].getDisplayName();
				Class propClass = mProperties[i].getPropertyType();
				// A property that is only indexed has no plain type, so the element type of the
				// indexed property is used.
				if (propClass == null)
					propClass = ((IndexedPropertyDescriptor) mProperties[i]).getIndexedPropertyType();
				String className = propClass.getName();
				// Starts from the data flags for the type; the hidden, expert, getter, setter and
				// enum bits are OR-ed on below.
				int flags = getPropertyFlags(name, className, propClass);
				if (isHidden)
					flags |= EXTD_FLAG_HIDDEN;
				if (isExpert)
					flags |= EXTD_BEAN_FLAG_EXPERT;
				int type = getDataType(name, className, propClass);
				String desc = mProperties[i].getShortDescription();
				Method getter = mProperties[i].getReadMethod();
				if (getter != null)
					flags |= EXTD_BEAN_FLAG_GETMTD;
				Method setter = mProperties[i].getWriteMethod();
				if (setter != null)
					flags |= EXTD_BEAN_FLAG_SETMTD;
				if (getPropertyEnums(i) != null)
					flags |= EXTD_FLAG_ENUM;
				addProperty(name, desc, className, type, flags, mHandle);
			}
		}
		if (mDebug)
			debugError("Finished ... enumming properties\n");
	}

	public void enumBeanEvents()
	{
		if (mInitElements)
		{
			setElementCount(ELEMENTTYPE_EVENT, mEvents.length, mHandle);
			for (int i = 0; i < mEvents.length; i++)
			{
				EventSetDescriptor esd = mEvents[i];
				String name = esd.getName();
				String desc = mEvents[i].getShortDescription();
				int flags = EXTD_METHOD_IS_EVENT;
				Method[] ems = esd.getListenerMethods();
				String className = "unknown";
				// The first parameter of the first listener method, normally the event object
				// class, is what OMNISEventIntrospector examines for parameters.
				Class[] parms = ems[0].getParameterTypes();
				// Use the OMNISEventIntrospector to get a list
				// of parameters for this event.
				OMNISEventIntrospector intro = new OMNISEventIntrospector(parms[0]);
				PropertyDescriptor[] properties = new PropertyDescriptor[0];
				try
				{
					properties = intro.getEventPropertyDescriptors();
				}
				catch (Exception e)
				{
					if (mDebug)
						debugError("enumBeanEvents: Exception " + e + " whilst retrieving event parameters.\n");
				}
				// Setup the parameter count taking account of the
				// first optional temporary asciistring parameter for the event name.
				int paramCount = properties.length + 1;
				// Event indices here start at 1, unlike the 0-based indices in enumBeanMethods.
				addMethodEvent(i + 1, name, desc, className, flags, paramCount, mHandle);
				desc = "";
				if (mDebug)
					debugError("enumBeanEvents: Event " + esd.getName() + " has " + paramCount + " (");
				// Pass 0 sends the fixed "eventDesc" parameter at position 1, and pass 1 sends
				// each event property at position propIter + 2.
				for (int p = 0; p < 2; p++)
				{
					if (p != 0)
					{
						for (int propIter = 0; propIter < properties.length; propIter++)
						{
							PropertyDescriptor propertyDesc = properties[propIter];
							name = propertyDesc.getName();
							Integer[] subType = new Integer[1];
							// Each parameter's flags are its data type with the sign bit added.
							flags = EXTfldVal.getDataType(propertyDesc.getPropertyType(), subType);
							flags |= EXTD_METHOD_IS_EVENT; // mark as special
							if (mDebug)
								debugError("," + name);
							addMethodEventParam(i + 1, propIter + 2, name, desc, className, flags, mHandle);
						}
					}
					else
					{
						name = "eventDesc";
						flags = EXTD_METHOD_IS_EVENT; // mark as special
						if (mDebug)
							debugError(name);
						addMethodEventParam(i + 1, 1, name, desc, className, flags, mHandle);
					}
				}
				if (mDebug)
					debugError(")\n");
			}
		}
		if (mDebug)
			debugError("Finished ... enumming events\n");
	}

	/**
	 * Reports each event with a 0-based index and one parameter per listener method, named after
	 * the method and flagged 0.
	 */
	public void enumBeanEventsOld()
	{
		if (mInitElements)
		{
			setElementCount(ELEMENTTYPE_EVENT, mEvents.length, mHandle);
			for (int i = 0; i < mEvents.length; i++)
			{
				EventSetDescriptor esd = mEvents[i];
				String name = esd.getName();
				String desc = mEvents[i].getShortDescription();
				int flags = EXTD_METHOD_IS_EVENT;
				Method[] ems = esd.getListenerMethods();
				String className = "unknown";
				addMethodEvent(i, name, desc, className, flags, ems.length, mHandle);
				for (int p = 0; p < ems.length; p++)
				{
					name = ems[p].getName();
					flags = 0;
					addMethodEventParam(i, p + 1, name, desc, className, flags, mHandle);
				}
			}
		}
		if (mDebug)
			debugError("Finished ... enumming events\n");
	}

	public void enumBeanMethods()
	{
		if (mInitElements)
		{
			// The count covers every descriptor, including the getters and setters skipped below.
			setElementCount(ELEMENTTYPE_METHOD, mMethods.length, mHandle);
			for (int i = 0; i < mMethods.length; i++)
			{
				boolean addMethod = true;
				// Find class declaring this method
				MethodDescriptor msd = mMethods[i];
				String name = msd.getName();
				Method curMethod = msd.getMethod();
				String className = curMethod.getDeclaringClass().getName();
				// A skipped accessor still uses up its index i, so reported indices stay equal to
				// positions in mMethods. methodCall receives these positions as pMethodId; for
				// example, a method at position 5 is reported as 5 even after earlier getters were
				// skipped.
				if (name.startsWith("get") || name.startsWith("set"))
					addMethod = false;
				if (addMethod)
				{
					String desc = msd.getShortDescription();
					Class paramClass = curMethod.getReturnType();
					// The method's flags are the data type of its return class.
					int flags = getDataType(desc, paramClass.getName(), paramClass);
					Class[] params = curMethod.getParameterTypes();
					addMethodEvent(i, name, desc, className, flags, params.length, mHandle);
					for (int p = 0; p < params.length; p++)
					{
						// Parameters are reported under their class names, because the reflected
						// Method exposes only types here.
						name = params[p].getName();
						desc = "";
						int dataType = getDataType(desc, name, params[p]);
						addMethodEventParam(i, p + 1, name, desc, className, dataType, mHandle);
					}
				}
			}
		}
		if (mDebug)
			debugError("Finished ... enumming methods\n");
	}

	public int getDataType(String propName, String propClassName, Class propClass)
	{
		// The one-element array only receives the extra output that EXTfldVal.getDataType takes,
		// and it is discarded; propName and propClassName are unused in both helpers.
		Integer[] subType = new Integer[1];
		return EXTfldVal.getDataType(propClass, subType);
	}

	public int getPropertyFlags(String propName, String propClassName, Class propClass)
	{
		return EXTfldVal.getDataFlags(propClass);
	}

	public native void addProperty(String name, String desc, String className, int type, int flags, int handle);

	public native void setElementCount(int elementType, int count, int handle);

	public native void addMethodEvent(int index, String name, String desc, String className, int flags, int paramCount,
			int handle);

	public native void addMethodEventParam(int eventIndex, int paramIndex, String name, String desc, String className,
			int flags, int handle);

	/**
	 * Returns null for beans that are not Components; isVisibleBean applies the same test.
	 */
	public Component getBeanUI()
	{
		if (mBean instanceof Component)
			return (Component) mBean;
		else
			return null;
	}

	public native void setBeanIcon(int[] pixels, int width, int height, int handle);

	/**
	 * Identical arguments match; otherwise a null argument gives false. The method walks sub's
	 * superclass chain and, for an interface target, compares only the interfaces each class in
	 * that chain declares directly.
	 */
	static boolean isSubclass(Class sub, Class superType)
	{
		if (sub == superType) return true;
		if (sub == null || superType == null) return false;
		for (Class c = sub; c != null; c = c.getSuperclass())
		{
			if (c == superType) return true;
			if (superType.isInterface())
			{
				Class[] interfaces = c.getInterfaces();
				for (int i = 0; i < interfaces.length; i++)
				{
					if (interfaces[i] == superType) return true;
				}
			}
		}
		return false;
	}

	/**
	 * Writes a property, event-set and method table through traceLogMsg; the descriptor arrays
	 * must already be filled by initBeanInfoList. Each line begins with the four-character prefix
	 * from putFlags.
	 */
	public void dumpBeanInfo()
	{
		traceLogMsg("\n------------========= " + mBeanName + " =========------------\n");
		traceLogMsg("Properties:");
		for (int i = 0; i < mProperties.length; i++)
		{
			PropertyDescriptor pd = mProperties[i];
			putFlags(pd);
			traceLogMsg(pd.getName());
			traceLogMsg(" ");
			traceLogMsg("" + pd.getPropertyType());
			traceLogMsg(" ");
			putMethod(pd.getReadMethod());
			traceLogMsg("/");
			putMethod(pd.getWriteMethod());
			traceLogMsg(" ");
			if (pd instanceof IndexedPropertyDescriptor)
			{
				IndexedPropertyDescriptor ipd = (IndexedPropertyDescriptor) pd;
				traceLogMsg("    ");
				traceLogMsg("  (indexed)");
				traceLogMsg(" ");
				traceLogMsg("" + ipd.getIndexedPropertyType());
				traceLogMsg(" ");
				putMethod(ipd.getIndexedReadMethod());
				traceLogMsg("/");
				putMethod(ipd.getIndexedWriteMethod());
			}
			traceLogMsg("\n");
		}
		traceLogMsg("\nEvent sets:");
		for (int i = 0; i < mEvents.length; i++)
		{
			EventSetDescriptor esd = mEvents[i];
			putFlags(esd);
			traceLogMsg(esd.getName());
			traceLogMsg(" ");
			putMethod(esd.getAddListenerMethod());
			traceLogMsg("/");
			putMethod(esd.getRemoveListenerMethod());
			traceLogMsg(" ");
			Method[] ems = esd.getListenerMethods();
			for (int j = 0; j < ems.length; j++)
			{
				traceLogMsg(" ");
				putMethod(ems[j]);
			}
			traceLogMsg("\n");
		}
		traceLogMsg("\nMethods:");
		for (int i = 0; i < mMethods.length; i++)
		{
			MethodDescriptor md = mMethods[i];
			putFlags(md);
			traceLogMsg(md.getMethod().toString());
			if (isSubclass(mBean.getClass(), mMethods[i].getClass()))
			{
				traceLogMsg(" **OMNIS METHOD**");
			}
			traceLogMsg("\n");
		}
		traceLogMsg("\n");
		traceLogMsg("=========================================================\n");
	}

	/**
	 * A null method writes an empty string, so the surrounding separators still line up.
	 */
	private void putMethod(Method m)
	{
		if (m == null)
		{
			traceLogMsg("");
		}
		else
		{
			traceLogMsg(m.getName());
		}
	}

	/**
	 * A hidden, non-expert, indexed descriptor produces "H [ "; a plain one produces four spaces.
	 */
	private void putFlags(FeatureDescriptor fd)
	{
		if (fd.isHidden())
		{
			traceLogMsg("H");
		}
		else
		{
			traceLogMsg(" ");
		}
		if (fd.isExpert())
		{
			traceLogMsg("E");
		}
		else
		{
			traceLogMsg(" ");
		}
		if (fd instanceof IndexedPropertyDescriptor)
		{
			traceLogMsg("[");
		}
		else
		{
			traceLogMsg(" ");
		}
		traceLogMsg(" ");
	}

	/**
	 * Builds the stub class path for a listener. For bean class "B" and listener "q.L",
	 * packageName is "Bq" and the result is "Bq\\_OEL_L"; a listener without a package gives
	 * "_OEL_L".
	 */
	public String getEventClass(EventSetDescriptor event)
	{
		String targetDir = "";
		Class listenerType = event.getListenerType();
		String qualifiedInterfaceName = listenerType.getName();
		String beanClass = mBean.getClass().getName();

		int packageSep = qualifiedInterfaceName.lastIndexOf('.');
		String packageName, interfaceName;

		if (packageSep == -1)
		{
			// there is no package name for this interface class
			packageName = null;
			interfaceName = qualifiedInterfaceName;
		}
		else
		{
			packageName = beanClass + qualifiedInterfaceName.substring(0, packageSep);
			interfaceName = qualifiedInterfaceName.substring(packageSep + 1, qualifiedInterfaceName.length());
		}
		String stubClassName = "_OEL_" + interfaceName;
		String fileName;
		if (packageName == null)
		{
			fileName = targetDir + stubClassName;
		}
		else
		{
			fileName = targetDir + packageName.replace('.', '\\') + '\\' + stubClassName;
		}
		return fileName;
	}

	/**
	 * Returns the first public method with the name, inherited ones included, so overloads cannot
	 * be told apart. The not-found Error is not an Exception, so it passes through the catch
	 * unchanged.
	 */
	private static Method findMethod(Class cls, String methodName)
	{
		try
		{
			Method[] methods = cls.getMethods();
			for (int i = 0; i < methods.length; i++)
			{
				Method method = methods[i];
				if (method.getName().equals(methodName)) return method;
			}
			throw new Error("method " + methodName + " not found");
		}
		catch (Exception ex)
		{
			throw new Error("findMethod caught : " + ex);
		}
	}

	/**
	 * Loads and instantiates the generated stub for one event set, then registers it on the bean
	 * through the add-listener method. Returns false if any step fails.
	 */
	public boolean eventHookup(EventSetDescriptor event)
	{
		String func = "eventHookup: ";

		boolean ret = true;

		// Name of the class we should load
		String classFile = getEventClass(event);
		classFile = "cache\\" + classFile;

		// Continuing the getEventClass example, "cache\\Bq\\_OEL_L" becomes the class name
		// "cache.Bq._OEL_L".
		classFile = classFile.replace('\\', '.');
		Class interfaceClass;

		if (mDebug)
		{
			debugError(func + "Attempting to hook " + event + " to class " + classFile + "\n");
			debugError(func + "Still attempting..\n");
		}

		try
		{
			interfaceClass = SimpleClassLoader.ourLoader.loadClass(classFile);
		}
		catch (Exception e)
		{
			if (mDebug)
				debugError(func + "Exception " + e + " whilst loading class " + classFile + "\n");
			return false;
		}
		if (mDebug)
			debugError(func + "Attempting to Instanciate the interface class\n");
		try
		{
			Object interf = interfaceClass.newInstance();
			// mEventStub is overwritten on each hookup, so after eventListener2 it holds the stub
			// of the last event set processed.
			if (interf instanceof OMNISEventListener)
			{
				mEventStub = (OMNISEventListener) interf;
			}
		}
		catch (Throwable e)
		{
			if (mDebug)
				debugError(func + "Exception " + e + " whilst creating a new instance\n");
			return false;
		}

		if (mDebug)
			debugError("interface has been successfully created!!\n");
		// The stub receives this wrapper's native handle.
		mEventStub.mHandle = mHandle;
		Method addAdaptorMethod = event.getAddListenerMethod();
		if (mDebug)
		{
			debugError("After call to event.getAddListenerMethod, addAdaptorMethod!! = " + addAdaptorMethod);
			debugError("mBean = " + mBean);
			debugError("mEventStub = " + mEventStub);
		}

		
		try
		{
			Object[] args = new Object[1];
			args[0] = mEventStub;
			// The add-listener method takes the stub as its only argument.
			addAdaptorMethod.invoke(mBean, args);
		}
		catch (InvocationTargetException ite)
		{
			if (mDebug)
				debugError(func + "cannot add adaptor [" + this + "] to source [" + mBean + "]" + " InvocationTargetException: "
					+ ite.getMessage() + "\n");
			ret = false;
		}
		catch (IllegalAccessException iae)
		{
			// Access and other invocation failures are logged even with debugging off.
			debugError(func + "cannot add adaptor [" + this + "] to source [" + mBean + "]" + " IllegalAccessException: "
					+ iae.getMessage() + "\n");
			ret = false;
		}
		catch (Exception e)
		{
			debugError(func + "exception when invoking method: " + e);
			ret = false;
		}
		if (mDebug)
			debugError("After call to addAdaptorMethod.invoke!!\n");
		
		if (ret)
		{
			if (mDebug)
				debugError(func + "Hooked " + event + " with class " + classFile + "\n");
		}
		return ret;
	}

	/**
	 * Does nothing unless the bean has event sets. The cache directory is the stub path of the
	 * first event set minus its file name. genCacheFile(false, ...) decides whether
	 * generateJavaFile runs, and genCacheFile(true, ...) follows only when generation succeeds.
	 */
	public boolean eventListener2(boolean pAdd)
	{
		if (mEvents.length > 0)
		{
			mTempBeanPtr = this;
			OMNISeventGen eGen = new OMNISeventGen();
			boolean delFile;
			// In debug mode generated files are kept; otherwise delFile asks the generator to
			// delete them.
			if (mDebug)
				delFile = false;
			else
				delFile = true;
			String cacheDir = "cache\\" + getEventClass(mEvents[0]);
			int filePos = cacheDir.lastIndexOf('\\');
			if (filePos != -1)
				cacheDir = cacheDir.substring(0, filePos);
			if (genCacheFile(false, cacheDir, mHandle))
			{
				if (eGen.generateJavaFile(delFile))
				{
					genCacheFile(true, cacheDir, mHandle);
				}
			}
			// Every event set is hooked regardless of earlier failures; the results are ignored
			// and the method returns true.
			for (int i = 0; i < mEvents.length; i++)
			{
				eventHookup(mEvents[i]);
			}
		}
		if (mDebug)
			debugError("eventListener2: End Of Function..");
		return true;
	}

	public boolean eventListener(boolean pAdd)
	{
		return eventListener2(pAdd);
	}

	/**
	 * Sends the 16x16 colour icon to the native side. Returns true only when pixels were grabbed
	 * and setBeanIcon was called; no icon or an introspection failure returns false.
	 */
	public boolean getBeanIcon()
	{
		String funcName = "getBeanIcon:: ";
		boolean ok = false;
		BeanInfo beaninfo;
		Class beanClass = mBean.getClass();
		try
		{
			beaninfo = Introspector.getBeanInfo(beanClass);
			Image image;
			image = beaninfo.getIcon(BeanInfo.ICON_COLOR_16x16);
			if (image != null)
			{
				int wid = 16;
				int ht = 16;
				// 16 by 16 gives 256 ints in row-major order, with a scan size of 16 pixels per
				// row.
				int[] pixels = new int[wid * ht];
				PixelGrabber pg = new PixelGrabber(image, 0, 0, wid, ht, pixels, 0, wid);
				ok = true;
				try
				{
					pg.grabPixels();
				}
				catch (Exception e)
				{
					if (mDebug)
						debugError(funcName + "Exception " + e + " whilst getting pixels.");
					ok = false;
				}
				// ABORT in the status marks a grab that failed or was interrupted.
				if ((pg.getStatus() & ImageObserver.ABORT) != 0)
				{
					ok = false;
					if (mDebug)
						debugError(funcName + "Error or interrupted whilst getting pixels.");
				}
				if (ok)
				{
					setBeanIcon(pixels, wid, ht, mHandle);
				}
			}
			else
			{
				if (mDebug)
					debugError(funcName + "Control " + mBeanName + " has no icon\n");
			}
		}
		catch (IntrospectionException ex)
		{
			if (mDebug)
				debugError(funcName + "Exception " + ex + " whilst extracting icon from control\n");
		}
		return ok;
	}

	/**
	 * Restores bean state from a field value into this existing wrapper, replacing the bean inside
	 * the same embedded window.
	 */
	public boolean loadBeanInfo(int fldval)
	{
		String proc = "loadBeanInfo:";
		boolean ok = true;

		EXTfldVal fval = new EXTfldVal(fldval);
		byte[] beanData = fval.getBinary();
		ByteArrayInputStream byteStream = new ByteArrayInputStream(beanData);
		try
		{
			// Make the jar loader the current class loader
			JarLoader jl = loadJar(mJarFile);
			jl.loadJar();
			ObjectInputStream objStream = new ObjectInputStream(byteStream);
			SimpleClassLoader scl = (SimpleClassLoader) jl.getLoader();
			// Unlike the restoring constructor, the resource is backed by the ObjectInputStream
			// rather than by the raw byte stream.
			scl.setLocalResourceSource("NULL.ser", new OMNISinStream(objStream));
			Object newBean = loadBeanProperties(objStream, mBeanName);
			if (newBean != null)
			{
				// The window reference is kept because release sets mBeanWindow to null.
				EmbeddedFrame beanWindow = mBeanWindow;
				mBeanWindow.dispose();
				mBeanWindow.removeAll();
				// release zeroes mHandle, so the old handle is put back; otherwise native
				// callbacks and finalize would see 0.
				int oldHandle = mHandle;
				release();
				mHandle = oldHandle;
				mBean = newBean;
				createBeanWindow(beanWindow);
				setVisible(true);
			}
			byteStream.close();
		}
		catch (Throwable e)
		{
			if (mDebug)
				debugError(proc + "Object could not be loaded. Exception " + e + " occurred.\n");
			ok = false;
		}
		return ok;
	}

	/**
	 * Reads an object written by writeObject. Data from writeExternal carries no object header, so
	 * readObject fails and the fallback creates a fresh bean and hands the stream to readExternal.
	 * Returns null only when both paths fail; if readExternal throws, the fresh bean is still
	 * returned.
	 */
	public Object loadBeanProperties(ObjectInputStream pStream, String pBeanName)
	{
		Object newBean = null;
		try
		{
			newBean = pStream.readObject();
		}
		catch (Exception e)
		{
			try
			{
				newBean = null;
				// Not a serialized object: create a fresh bean and
				// let an externalizable bean read its own state.
				newBean = Beans.instantiate(this.getClass().getClassLoader(), pBeanName);
				if (newBean instanceof Externalizable)
				{
					if (mDebug)
						debugError("loadBeanProperties: Attempting to load using readExternal..");
					((Externalizable) newBean).readExternal(pStream);
				}
			}
			catch (Exception e1)
			{
				if (mDebug)
					debugError("loadBeanProperties: Properties not loaded. Exception " + e1 + " occurred.\n");
			}
		}
		return newBean;
	}

	/**
	 * Invokes mMethods[pMethodId] with converted arguments. Error text goes into the return field,
	 * with code 100 for a bad id, 501 for a parameter count mismatch and 500 for a failed
	 * invocation. Returns 1 when a result was converted, and 0 for a null result or a failed
	 * conversion.
	 */
	public synchronized int methodCall(int pECIpointer, int pRtnFldVal, int pMethodId, int pParamCount)
	{
		String errorPrefix = "Java methodCall:";
		// Obtain return value
		EXTfldVal rtnfval = new EXTfldVal(pRtnFldVal);
		// Obtain the method using the id into the methods list.
		Method method;
		try
		{
			method = mMethods[pMethodId].getMethod();
		}
		catch (IndexOutOfBoundsException e)
		{
			rtnfval.setChar(errorPrefix + "Method Id " + pMethodId + " is invalid.");
			return 100;
		}
		errorPrefix += (method.getName() + ":");
		// Check the parameter count
		// and convert the parameter's
		Object[] parmValues = null;
		Class[] parameterTypes = method.getParameterTypes();
		if (parameterTypes != null)
		{
			if (pParamCount != parameterTypes.length)
			{
				rtnfval.setChar(errorPrefix + "Received " + pParamCount + " parameters, expected " + parameterTypes.length);
				return 501;
			}
			else
			{
				parmValues = new Object[parameterTypes.length];
				// Fill temporary param structure with values.
				EXTfldVal fval = new EXTfldVal(0);
				for (int i = 0; i < parameterTypes.length; i++)
				{
					// ECI parameter positions start at 1, so Java parameter i is read from
					// position i + 1.
					fval.getFValFromECI(i + 1, pECIpointer);
					parmValues[i] = fval.convTo(parameterTypes[i], mHandle);
				}
			}
		}
		// Invoke method
		Object result;
		try
		{
			result = method.invoke(mBean, parmValues);
		}
		catch (Exception e)
		{
			rtnfval.setChar(errorPrefix + "Exception " + e + " occurred whilst invoking method");
			return 500;
		}
		if (result != null)
		{
			if (rtnfval.convFrom(result, mHandle))
			{
				return 1;
			}
			else
			{
				if (mDebug)
					debugError(errorPrefix + "Failed to convert returned " + result.getClass().getName() + " to an equil. fldval");
			}
		}
		return 0;
	}

	public boolean saveBeanInfo(int fldval)
	{
		boolean ok = true;
		//  Obtain field value from ECI variable
		EXTfldVal fval = new EXTfldVal(fldval);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try
		{
			ObjectOutputStream s = new ObjectOutputStream(os);
			// Externalizable beans write only their own data, which is why loadBeanProperties
			// needs its readExternal fallback.
			if (mBean instanceof Externalizable)
			{
				((Externalizable) mBean).writeExternal(s);
			}
			else
			{
				s.writeObject(mBean);
			}
			// The flush pushes buffered block data into the byte array before toByteArray copies
			// it.
			s.flush();
			byte[] buf = os.toByteArray();
			int size = buf.length;
			fval.setBinary(EXTfldVal.FFT_BINARY, buf, size); // Save in the result field
			os.close();
			if (mDebug)
				debugError("saveBeanInfo: Bean " + mBeanName + " Written block of " + size + " bytes.\n");
		}
		catch (Throwable e)
		{
			if (mDebug)
				debugError("Object could not be saved");
			ok = false;
		}
		return ok;
	}

	public int getPreferredSize(boolean pWidth)
	{
		if (pWidth)
		{
			return mPrefWidth;
		}
		else
		{
			return mPrefHeight;
		}
	}

	public void paint()
	{
		OMNISdebug ldbg = new OMNISdebug();
		// getGraphics returns null for a component that is not displayable, and that case is
		// logged and skipped.
		Graphics g = isVisibleBean() ? getBeanUI().getGraphics() : null;
		ldbg.debugMsg("J:\\JavaPaint.log", "Painting Component..");
		if (g == null)
		{
			ldbg.debugMsg("J:\\JavaPaint.log", "Painting FAILED!!..");
			return;
		}
		getBeanUI().paint(g);
	}

	public void setVisible(boolean visible)
	{
		if (visible)
		{
			mBeanWindow.show();
		}
		else
		{
			mBeanWindow.hide();
		}
	}

	public int getPreferredWidth()
	{
		return getPreferredSize(true);
	}

	public int getPreferredHeight()
	{
		return getPreferredSize(false);
	}

	/**
	 * Resizes the window, the wrapper frame when there is one, and the component to the same
	 * bounds at the origin.
	 */
	public void setSize(int width, int height)
	{
		mBeanWindow.reshape(0, 0, width, height);
		if (mOmnisFrame != null)
			mOmnisFrame.reshape(0, 0, width, height);
		if (isVisibleBean())
			getBeanUI().setBounds(0, 0, width, height);
	}

	/**
	 * Used to 'disable' the bean when the control is
	 * not the active client.
	 * @param x
	 */
	public void setBeanEnabled(boolean x)
	{
		mBeanWindow.setEnabled(x);
		Component beanUI = getBeanUI();
		if (beanUI != null)
			beanUI.setEnabled(x);
	}

	public boolean isValid()
	{
		return (mBean != null);
	}

	public boolean isVisibleBean()
	{
		return (mBean instanceof Component);
	}

	public Rectangle getBounds()
	{
		return mBeanWindow.getBounds();
	}

	public void dispose()
	{
		mBeanWindow.dispose();
	}

	/**
	 * Synchronized on the wrapper, like the property and method calls; sends message type 0.
	 */
	public synchronized void debugError(String message)
	{
		outputString(message, 0, mHandle);
	}

	public void okMessage(String title, String message)
	{
		// Title and message travel as a single string joined by "~".
		outputString(title + "~" + message, 2, mHandle);
	}

	public void traceLogMsg(String message)
	{
		outputString(message, 1, mHandle);
	}

	public void setDebug(boolean pDebug)
	{
		mDebug = pDebug;
	}

	/**
	 * Called by eventListener2 first with create false to decide whether to generate stubs, then
	 * with true after generation succeeds.
	 */
	public native boolean genCacheFile(boolean create, String dir, int handle);

}
