package RalnoRo;

import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * Generates listener stub source files for the events of the current bean
 * and compiles them into the cache directory.
 */
public class OMNISeventGen {
	public static final String JAVAFILE_PREFIX = "_OEL_";
	public static final String PACKAGE_NAME = "RalnoRo";

	private String mTargetDir;

	private int eventID;
	private int mCurEventId;

	private FileOutputStream traceStream;


	public OMNISeventGen() {
	}

	/** 
	 * Loop thru an internal array of events.
	 * Generate stub files for each event in the array
	 * and compile them using jikes.
	 *
	 * @param pDeleteSource - Delete java files after compiling to class?
	 * @return true if at least one event file compiled.
	 */
	public boolean generateJavaFile(boolean pDeleteSource) {
		eventID = 0;
		String moduleName = OMNISjavaBeans.mOmnisPath;
		// Backslash separators are used throughout, so the generated paths are Windows-style.
		mTargetDir = moduleName + "\\cache"; // target where file will be written

		// Each event's stubs send its position in mEvents plus one. The first event is 1, and the
		// counter advances even when a file fails to generate.
		mCurEventId = 1;
		boolean ok = false;
		// here we will generate the listeners
		for (int i=0; i<OMNISjavaBeans.mTempBeanPtr.mEvents.length; i++) {
			if (generateEventFile(OMNISjavaBeans.mTempBeanPtr.mEvents[i],pDeleteSource)) {
				ok = true;
			}
			mCurEventId++;
		}
		return ok;
	}

	private String getSourceName() {
		String jarName = "__OMNISh";
		return jarName;
	}

	private String getTargetDir() {
		return mTargetDir;
	}

	private boolean getEventGeneration() {
		return true; // default is "true"
	}

	private String getJarFileName() {
		return OMNISjavaBeans.mTempBeanPtr.mJarFile;
	}


	/** Generate a event listener stub file for an event.
	 * <p> For each event in the bean we generate a file.  The base name for the file
	 * is based on the class name of the listener.
	 * The generated source is compiled straight after it is written.
	 * @param event the event data
	 * @param pDeleteSource true to delete the java source file
	 * @return true if file was generated and compiled
	 */
	private boolean generateEventFile(EventSetDescriptor event, boolean pDeleteSource) {
		Class listenerType = event.getListenerType();
		String qualifiedInterfaceName = listenerType.getName();
		String beanClass = OMNISjavaBeans.mTempBeanPtr.mBean.getClass().getName();
		int packageSep = qualifiedInterfaceName.lastIndexOf('.');
		String packageName;
		String interfaceName;
		if (packageSep == -1)
		{
			packageName = null;
			interfaceName = qualifiedInterfaceName;
		}
		else
		{
			// The bean's class name is prefixed to the listener's package, so each bean gets its
			// own package tree under the cache directory and stubs for different beans do not
			// overwrite each other.
			packageName = beanClass
		          		+ qualifiedInterfaceName.substring(0, packageSep);
			interfaceName = qualifiedInterfaceName.substring(packageSep+1,
			                                  qualifiedInterfaceName.length());
		}
		String stubClassName = JAVAFILE_PREFIX + interfaceName;
		String fileName;
		if (packageName == null)
			fileName = getTargetDir() + '\\' + stubClassName + ".java";
		else
		{
			fileName = getTargetDir() + '\\'
		           + packageName.replace('.', '\\') + '\\'
		           + stubClassName + ".java";

			// create the extra directories needed for the package...
			File file = new File(getTargetDir() + '\\' + packageName.replace('.', '\\'));
			file.mkdirs();
		}
		if (OMNISjavaBeans.mDebug) OMNISjavaBeans.mTempBeanPtr.debugError("writing to " + fileName + "\n");

		FileOutputStream stubFile;
		try
		{
			stubFile = new FileOutputStream(fileName);
		}
		catch (Throwable e)
		{
			return false;
		}

		DataOutputStream out = new DataOutputStream(stubFile);

		try
		{
			out.writeBytes("// OMNIS Java Listener\n\n");
			out.writeBytes("// Generated for jar " +  getJarFileName() + " (Date ");
			Date now = new Date();
			out.writeBytes(")\n" + "// Created: " + now + "\n\n");

			// A listener with no package gets its stub straight in the cache package.
			out.writeBytes("package cache" + (packageName == null ? "" : "." + packageName) + ";\n\n");
			out.writeBytes("import RalnoRo.EXTfldVal;\nimport RalnoRo.OMNISEventListener;\n");
			if (packageSep != -1)
				out.writeBytes("import " + qualifiedInterfaceName.substring(0, packageSep) + ".*;\n\n");


			out.writeBytes("public class " + stubClassName + " extends OMNISEventListener \n");
			out.writeBytes("                    implements " + interfaceName + "\n{\n");

			// constructor code
			out.writeBytes("\tpublic " + stubClassName + "(");
			out.writeBytes(")\n\t{\n\t\t\n");

			out.writeBytes("\t}\n\n");

			// Method code
			Method[] methods = event.getListenerMethods();
			for (int methodIter=0; methodIter<methods.length;methodIter++) {
				if (getEventGeneration()) {
					Class[] parms = methods[methodIter].getParameterTypes();
					if (parms.length > 0) {
						// Only the first parameter decides the path. Uncracked stubs read
						// properties from pEvParm1 alone; any further parameters are sent as
						// values of their own after them.
						if (isSuitableForUncracking(parms[0]))
							addUncrackedEvent(methodIter, out, methods[methodIter]);
						else
							addCrackedEvent(methodIter, out, methods[methodIter]);
					}
					else {// odd case - no args - crack it
						addCrackedEvent(methodIter, out, methods[methodIter]);
					}
				} else { // generation = 0 -- always crack it.
					addCrackedEvent(methodIter, out, methods[methodIter]);
				}

			}

			out.writeBytes("}\n\n// *EOF*\n");

			// Only the underlying stream is closed. DataOutputStream adds no buffering of its own,
			// so writeBytes output is already handed to the file.
			stubFile.close();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			try
			{
				stubFile.close();
			}
			catch (IOException e1)
			{
			}
			return false;
		}
		OMNISjavaBeans.mTempBeanPtr.debugError("Code Generation of " + fileName + " complete.\n");
		// Now compile it!
		boolean res = compile(OMNISjavaBeans.mOmnisPath, fileName, getJarFileName());
		// The source is deleted whether or not compilation succeeded.
		if (pDeleteSource) {
			File source = new File(fileName);
			source.delete();
		}
		if (!res && OMNISjavaBeans.mDebug) {
			OMNISjavaBeans.mTempBeanPtr.debugError("Failed to compile " + fileName + ".\n");
		}
		return res;
	} // generateEventFile


	// sends the method name and each property of event pEvParm1 to OMNIS
	private void addUncrackedEvent(int eventId, DataOutputStream out, Method method)
		throws IOException, IntrospectionException {


		out.writeBytes("\tpublic " + method.getReturnType().getName());
		out.writeBytes(" " + method.getName() + "(");

		// add events and parm types
		Class[] parms = method.getParameterTypes();
		for (int parmIter=0; parmIter<parms.length;parmIter++) {
			Class parm = parms[parmIter];
			if (parm.isArray())
				out.writeBytes(parm.getComponentType().getName() + "[]");
			else
				out.writeBytes( parm.getName() );
			out.writeBytes(" pEvParm" + (parmIter+1));
			if (parmIter+1 != parms.length)
				out.writeBytes(",");
		}

		out.writeBytes(")\n\t{\n");
		// get all the properties for the event object
		OMNISEventIntrospector intro = new OMNISEventIntrospector(parms[0]);
		PropertyDescriptor[] properties = intro.getEventPropertyDescriptors();

		// Create new event
		out.writeBytes("\t\tint eciObj = sendOmnisEvent(0," + String.valueOf(mCurEventId) + ",false,0,0,mHandle);\n" );
		out.writeBytes("\t\tEXTfldVal fval = new EXTfldVal( 0 );\n\t\tObject myObj = null;\n\n");

		// Make the first parm the method name
		out.writeBytes("\t\t// Parameter 1: Sub event name\n");
		out.writeBytes("\t\tfval.alloc();\n");
		out.writeBytes("\t\tString funcName = \"" + method.getName() + '"' + ";\n");
		out.writeBytes("\t\tfval.setChar(funcName);\n");
		out.writeBytes("\t\tsendOmnisEvent(eciObj," + String.valueOf(mCurEventId) + ",false,1,fval.mOmnisPtr,mHandle);\n\n");

		// Grab all the event objects variables
		for (int parmIter=parms.length; parmIter != 1; --parmIter)
			out.writeBytes( "\t\tfval.alloc();\n\t\ttry{\n\t\t\tfval.convFrom( pEvParm" + String.valueOf(parmIter) + ", mHandle );\n\t\t}\n\t\tcatch (Exception e)\n\t\t{\n\t\t}\n"
					+ "\t\tsendOmnisEvent(eciObj," + String.valueOf(mCurEventId) + ",false," + String.valueOf( parmIter + properties.length ) + ",fval.mOmnisPtr,mHandle);\n\n" );

		// Make the rest of the parms the event property values
		for (int propIter=0; propIter<properties.length; propIter++) {
			PropertyDescriptor propertyDesc = properties[propIter];
			out.writeBytes("\t\t// Parameter " + String.valueOf(propIter + 2) + ": " + propertyDesc.getName() + "\n");
			out.writeBytes("\t\tfval.alloc();\n");
			// This assumes every event property has a read method. A write-only property makes
			// getReadMethod() return null, and the exception aborts the whole file.
			out.writeBytes(findFValMethod(propertyDesc.getPropertyType(),true,1,propertyDesc.getReadMethod().getName()));
			out.writeBytes("\t\tsendOmnisEvent(eciObj," + String.valueOf(mCurEventId) + ",false," + String.valueOf(propIter + 2) + ",fval.mOmnisPtr,mHandle);\n\n");
		}

		// Fire the event
		out.writeBytes("\t\tint processEvent = sendOmnisEvent(eciObj," + String.valueOf(mCurEventId) + ",true,0,0,mHandle);\n");

		out.writeBytes("\t}\n\n");

	} // addUncrackedEvent


	private void addCrackedEvent(int eventId, DataOutputStream out,	Method method)
	throws IOException {
		out.writeBytes("    public " + method.getReturnType().getName());
		out.writeBytes(" " + method.getName() + "(");

		// add events and parm types
		Class[] parms = method.getParameterTypes();
		for (int parmIter=0; parmIter<parms.length;parmIter++) {
			Class parm = parms[parmIter];
			if (parm.isArray())
				out.writeBytes(parm.getComponentType().getName() + "[]");
			else
				out.writeBytes( parm.getName() );

			out.writeBytes(" pEvParm" + (parmIter+1));
			if (parmIter+1 != parms.length)
				out.writeBytes(",");
		}

		//prologue for cracking
		out.writeBytes(") {\n\n");
		out.writeBytes("\t\tdispparams = allocateParmsFor(" + String.valueOf(parms.length) +");\n\n");
		// Parms are loaded into the paramter array in reverse order
		for (int parmIter=parms.length; parmIter != 0; --parmIter) {
			out.writeBytes( "\t\tstoreParm(dispparams, " + String.valueOf(parmIter-1) + ", pEvParm" + String.valueOf(parmIter) + ", READ_ONLY);\n");
		}
		// eventID keeps counting across every cracked method of every listener in one
		// generateJavaFile run. The generated dispatch ids therefore depend on the order in which
		// events and methods are enumerated.
		out.writeBytes("\t\tfireEvent(m_connectionPoint, " + String.valueOf(eventID++) + ", dispparams);\n");
		out.writeBytes("\t\tfreeParms(dispparams);\n");
		out.writeBytes("    }\n");
	} // addCrackedEvent


	/** Generate property listener stub.
	 * @return true if file was generated and compiled
	 */
	private boolean generatePropertyListenerFile(EventSetDescriptor event)
	{
		Class listenerType = event.getListenerType();
		String qualifiedInterfaceName = listenerType.getName();
		int packageSep = qualifiedInterfaceName.lastIndexOf('.');
		String packageName = OMNISjavaBeans.mTempBeanPtr.mBean.getClass().getName()
		                  + qualifiedInterfaceName.substring(0, packageSep);
		String interfaceName = qualifiedInterfaceName.substring(packageSep + 1,
		                                  qualifiedInterfaceName.length());
		String stubClassName = JAVAFILE_PREFIX + interfaceName;
		String fileName = getTargetDir() + '\\'
		           + packageName.replace('.', '\\') + '\\'
		           + stubClassName + ".java";
		// create the extra directories needed for the package...
		File file = new File(getTargetDir() + '\\' + packageName.replace('.', '\\'));
		file.mkdirs();

		FileOutputStream stubFile;
		try
		{
			stubFile = new FileOutputStream(fileName);
		}
		catch (Exception e)
		{
			return false;
		}

		DataOutputStream out = new DataOutputStream(stubFile);
		try
		{
			out.writeBytes("// OMNIS Java Listener\n\n");
			out.writeBytes("package " +	packageName + ";\n");
			out.writeBytes("import RalnoRo.*;\n\n");
			out.writeBytes("import " + qualifiedInterfaceName.substring(0, packageSep) + ".*;\n\n");

			out.writeBytes("public class " + stubClassName +  "  extends OMNISEventListener \n");
			out.writeBytes("                    implements " + interfaceName + " { \n\n");
			// constructor code
			out.writeBytes("\tpublic " + stubClassName + "(int cp) {\n");
			out.writeBytes("\t\tsuper(cp);\n");
			out.writeBytes("}\n");

			Method[] methods = event.getListenerMethods();
			for (int methodIter=0; methodIter<methods.length;methodIter++) {
				Method method = methods[methodIter];
				out.writeBytes("\tpublic " + method.getReturnType().getName());

				out.writeBytes(" " + method.getName() + "(");
				// add events and parm types
				Class[] parms = method.getParameterTypes();
				for (int parmIter=0; parmIter<parms.length;parmIter++) {
					Class parm = parms[parmIter];

					out.writeBytes(parm.getName() + " pEvParm" + (parmIter+1));
					if (parmIter+1 != parms.length)
						out.writeBytes(",");
				}
				// We need to see if the listener class implements
				// PropertyChangeListener
				Class studyClass = listenerType;
				boolean isPropertyChange = false;
				// This walks the listener type and its superclasses, checking each level's
				// directly declared interfaces. An interface inherited only through another
				// interface is not found.
				while (studyClass != null && !isPropertyChange) {
					if (studyClass == PropertyChangeListener.class) {
						isPropertyChange = true;
					} else {
						Class[] interfaces = studyClass.getInterfaces();
						for (int j = 0; j < interfaces.length; j++) {
							if (interfaces[j] == PropertyChangeListener.class) {
								isPropertyChange = true;
							}
						}
						studyClass = studyClass.getSuperclass();
					}
				}
				if (isPropertyChange) {
					out.writeBytes(") {\n\n");

					// here is where we determine which property changed,
					// using the property name from the event parameter
					boolean anyBound = false;
					// This loop keeps only the last property's isBound() value, not whether any
					// property is bound.
					for (int propIter = 0; propIter < OMNISjavaBeans.mTempBeanPtr.mProperties.length; propIter++) {
						anyBound = OMNISjavaBeans.mTempBeanPtr.mProperties[propIter].isBound();
					}
					for (int propIter = 0; propIter < OMNISjavaBeans.mTempBeanPtr.mProperties.length; propIter++) {
						// When anyBound is false, every property gets a name test. Otherwise only
						// bound ones do. The emitted id is the property's index in mProperties.
						if ((anyBound && OMNISjavaBeans.mTempBeanPtr.mProperties[propIter].isBound()) || !anyBound) {
							out.writeBytes("\tif (pEvParm1.getPropertyName().equalsIgnoreCase(\"" + OMNISjavaBeans.mTempBeanPtr.mProperties[propIter].getName() + "\"))\n");
							out.writeBytes("\t\tonChanged(m_connectionPoint," + String.valueOf(propIter) +");\n");
						}
					}
				} else {
					out.writeBytes(") throws PropertyVetoException {\n\n");

					boolean anyConstrained = false;
					// Like the bound check, this keeps only the last property's isConstrained()
					// value.
					for (int propIter = 0; propIter < OMNISjavaBeans.mTempBeanPtr.mProperties.length; propIter++) {
						anyConstrained = OMNISjavaBeans.mTempBeanPtr.mProperties[propIter].isConstrained();
					}

					for (int propIter = 0; propIter < OMNISjavaBeans.mTempBeanPtr.mProperties.length; propIter++) {
						if ((anyConstrained && OMNISjavaBeans.mTempBeanPtr.mProperties[propIter].isConstrained()) || !anyConstrained) {
							out.writeBytes("\tif (pEvParm1.getPropertyName().equalsIgnoreCase(\"" + OMNISjavaBeans.mTempBeanPtr.mProperties[propIter].getName() + "\"))\n");
							out.writeBytes("\t onRequestEdit(m_connectionPoint, " + String.valueOf(propIter) + ", pEvParm1);\n");
						}
					}
				}
				out.writeBytes("\t}\n");
			}
			out.writeBytes("}\n\n// *EOF*\n");
			stubFile.close();
		}
		catch (Exception e) {
			try {
				stubFile.close();
			} catch (IOException e1) {
			}
			return false;
		}

		boolean res = compile(OMNISjavaBeans.mOmnisPath,fileName,getJarFileName());
		// Unlike generateEventFile, the source is kept when compilation fails and deleted only on
		// success.
		if (res) {
			File source = new File(fileName);
			source.delete();
		}
		return res;
	} // end generatePropertyListenerFile

	/**
	 * This determines whether or not the class is capable of
	 * uncracking the parameters by using our uncracking mechanism,
	 * i.e. whether it is a java.util.EventObject.
	 */
	public boolean isSuitableForUncracking(Class clazz) {
		try {
			return isImplementorOf(clazz,Class.forName("java.util.EventObject"));
		} catch (ClassNotFoundException e) {
			return false;
		}
	} // isSuitableForUncracking


	/*** Compiles using a jikes compiler
	 *	 @param targetDir the output directory for the class files
	 *	 @param fileName the name of the source file
	 *	 @param jarName The path and name of the jar file to be included in the classpath
	 *	 @return Whether or not it compiled
	 */
	protected boolean compile(String targetDir, String fileName, String jarName) {

		String bootpath = System.getProperty("sun.boot.class.path");

		//get the system classpath
		String path = System.getProperty("java.class.path");
		//Get the system separator
		String sep = System.getProperty("path.separator");
		//add the jar name
		path += sep + jarName;

		// Both paths are quoted so that spaces in directory names survive on the command line.
		String cmdopts = (" -d \"" + targetDir +"\" -nowarn \"" + fileName + "\"");

		// need to strip off the last path component
		String compilerName = OMNISjavaBeans.mOmnisPath.substring(0,OMNISjavaBeans.mOmnisPath.lastIndexOf('\\'));

		String remove = new String("\\xcomp\\java");
		compilerName = compilerName.substring(0,compilerName.toLowerCase().indexOf(remove));
		compilerName = compilerName + "\\jikes.exe";
		return compileJava(	compilerName, bootpath,  path, cmdopts );
	}

	private String getReadMethodPrefixForType(Class typeClass)
	{
		String type = typeClass.getName();
		if (typeClass.isPrimitive())
			return type;

		String className = type.substring(type.lastIndexOf('.') + 1);
		// Matching uses the simple name only, so any class named e.g. "Color" in any package maps
		// to getColorObject.
		if (className.compareTo("Integer") == 0
			||	className.compareTo("String") == 0
			||	className.compareTo("Font") == 0
			||	className.compareTo("Color") == 0
			||	className.compareTo("Double") == 0
			||	className.compareTo("Float") == 0
			||	className.compareTo("Char") == 0
			||	className.compareTo("Byte") == 0
			||	className.compareTo("Boolean") == 0
			||	className.compareTo("Long") == 0
			||	className.compareTo("Short") == 0)
		{
			return "get" + className + "Object";
		}
		return "getObject";
	}

	private String findFValMethod(Class pTypeClass, boolean pDoSet, int pParmNum, String pMethod) {

		// Always true, so every property read is wrapped in a try block and a failing getter does
		// not stop the remaining parameters.
		boolean exceptionHandle = true;
		String rtnStr = "";
		String addStr = ""; // add this string
		if (exceptionHandle) {
			rtnStr += "\t\ttry{\n";
			addStr = "\t\t\t";
		} else {
			addStr = "\t\t";
		}
		if (pTypeClass.isPrimitive()) {
			String className = EXTfldVal.mapPrimitiveType(pTypeClass);
			// A primitive return value is boxed through the wrapper class name from
			// EXTfldVal.mapPrimitiveType before conversion.
			rtnStr += addStr + "myObj = new " + className  + "( pEvParm1." + pMethod	 + "() );\n";
			rtnStr += addStr + "fval.convFrom( myObj, mHandle );\n";
		}
		else {
			rtnStr += addStr + "myObj = pEvParm1." + pMethod	 + "();\n";
			rtnStr += addStr + "fval.convFrom( myObj, mHandle );\n";
		}
		if (exceptionHandle) {
			rtnStr += "\t\t}\n\t\tcatch (Exception e)\n\t\t{\n";
			// The error text is put into the field only when debugging was on at generation time.
			// Otherwise the field is left as allocated.
			if (OMNISjavaBeans.mDebug) {
				rtnStr += "\t\t\tString errStr = " + '"' + "**Exception " + '"' + " + e;\n";
				rtnStr += "\t\t\tfval.setChar( errStr );\n";
			}
			rtnStr += "\t\t}\n";
		}
		return rtnStr;
	} // end findFVal

	protected String getReadMethodForType(Class typeClass)
	{
		if (typeClass.isArray()) {
			String prefix = getReadMethodPrefixForType(typeClass.getComponentType());
			return prefix + "ArrayParm";
		}
		String prefix = getReadMethodPrefixForType(typeClass);
		return prefix + "Parm";
	}

	/**
	 * This returns true if pClass is superClass, one of its superclasses, or directly declares
	 * superClass as an interface at some level.
	 */
	private boolean isImplementorOf(Class pClass,Class superClass) {

		// walk pClass and its superclasses until superClass is found
		Class studyClass = pClass;
		while (studyClass != null) {
			if (studyClass == superClass) {
				return true;
			} else {
				// loop thru all implemented interfaces and return true if superClass
				// is implemented
				Class[] interfaces = studyClass.getInterfaces();
				for (int j = 0; j < interfaces.length; j++) {
					if (interfaces[j] == superClass) {
						return true; //we found it!
					}
				}
			}
			studyClass = studyClass.getSuperclass();
		}
		return false;
	} // isImplementorOf


	//native compiler invocation
	public native boolean compileJava(String compilerName, String path_1, String path_2, String cmdopts);



	static {
		// The native library is loaded from the working directory when the class initializes. If
		// it is missing, every use of OMNISeventGen fails with an initialization error.
		String fname = System.getProperty("user.dir") + "\\javabean.dll";
		System.load(fname);
	}



}
