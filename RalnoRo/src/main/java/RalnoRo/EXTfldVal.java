package RalnoRo;

import java.awt.Color;
import java.awt.Font;

/************************************************************************** 
 *  JNI version of EXTfldVal    */

public class EXTfldVal
{
	// JNI Methods - fvGetXXXX methods are fine as-is. EXTfldVal needs extended type checking for chars
	// methods, as they can be char or String

	 // Current address of the C++ EXTfldVal object we're mapping onto.
	public int mOmnisPtr;

	// EXTfldvals sub-types - use for getType method.
	public static final int FFT_NONE    = 20; // Undefined value. Typically an argument to a function not specified by the caller. Also returned by calculated fields on error.
	/**
	 * The FFT_ values are the type codes getDataType returns; 24 is not used here.
	 */
	public static final int FFT_CHARACTER  = 21; // Char (Ansi and Unicode), FONT, CHFIELD and STRING fields.
	public static final int FFT_BOOLEAN = 22; // Value is TRUE or FALSE.
	public static final int FFT_DATE   = 23; // Date value.
	public static final int FFT_NUMBER  = 25; // Floating point number.
	public static final int FFT_INTEGER  = 26; // Signed Integer (32 or 64 bit).
	public static final int FFT_PICTURE  = 27; // Picture field.
	public static final int FFT_BINARY  = 28; // Binary value.
	public static final int FFT_LIST    = 29; // A LIST.

	// sub-type of Char - is it actually a char or a string?
	public static final int FFT_SUBTYPE_CHAR = 1;
	public static final int FFT_SUBTYPE_FLOAT = 2;
	public static final int FFT_SUBTYPE_LONG64 = 3;
	
	// Java Classes to match methods/calculated fields to according to data type
	public static final String INTEGER_JAVA_CLASS = "java.lang.Integer";
	public static final String COLOR_JAVA_CLASS = "java.awt.Color";
	public static final String BOOLEAN_JAVA_CLASS = "java.lang.Boolean";
	public static final String STRING_JAVA_CLASS = "java.lang.String";
	public static final String FONT_JAVA_CLASS = "java.awt.Font";
	public static final String VOID_JAVA_CLASS = "java.lang.Void";
	public static final String FLOAT_JAVA_CLASS = "java.lang.Float";
	public static final String CHAR_JAVA_CLASS = "java.lang.Character";
	public static final String DOUBLE_JAVA_CLASS = "java.lang.Double";
	public static final String LONG_JAVA_CLASS = "java.lang.Long";		// no long type in studio, use long64 instead
	public static final String COLOR_SWING_CLASS = "javax.swing.plaf.ColorUIResource";


	// extended flags to show special handling needed
    public static final int EXTD_FLAG_HIDDEN = 0x00002000; // hidden "Read" property
    /**
     * These flags come from getDataFlags and route conversion to the colour or font branches ahead
     * of the type checks.
     */
    public static final int EXTD_FLAG_PWINDCOL256    = 0x08000000;
    public static final int EXTD_FLAG_FONTPROP   = 0x00100000;

    // to make sure the DLL is loaded before we useit
    static
    {
        // The library is loaded from the working directory with a backslash separator. If the file
        // is absent, System.load throws and this class cannot initialise.
        String fname = System.getProperty("user.dir") +"\\" + "javabean.dll";
        System.load(fname);

    }

	/**
	 * Allocates a fresh native value that this object then points at.
	 */
	public EXTfldVal()
	{
		mOmnisPtr = fvAlloc();
	}

	/**
	 * Wraps an existing native value without allocating one.
	 */
	public EXTfldVal(int pOmnisPtr)
	{
		mOmnisPtr = pOmnisPtr;
	}

	/**
	 * Points this object at a newly allocated native value, overwriting mOmnisPtr.
	 */
	public void alloc()
	{
		mOmnisPtr = fvAlloc();
	}
	
	public int getLong()
	{ return fvGetLong(mOmnisPtr); }

	public void setLong(int pNewVal)
	{ fvSetLong(pNewVal,mOmnisPtr); }

	public String getChar()
	{ return fvGetChar(mOmnisPtr); }

	public void setChar(String pNewVal)
	{ fvSetChar(pNewVal,mOmnisPtr); }

	public double getNum()
	{ return fvGetNum(mOmnisPtr); }

	public void setNum(double pNewVal)
	{ fvSetNum(pNewVal,mOmnisPtr); }

	public byte[] getBinary()
	{ return fvGetBinary(mOmnisPtr); }

	/**
	 * pFft and pLen are passed through unchanged with the bytes.
	 */
	public void setBinary(int pFft, byte[] pNewVal, int pLen)
	{ fvSetBinary(pFft, pNewVal, pLen, mOmnisPtr); }

	// return sub-type and flags for this field
	public int getType()
	{ return(fvGetType(mOmnisPtr)); }

	// allow us to use fvalspec functions
	public String getFontName(int pHandle)	{ return(fvGetFontName(pHandle, mOmnisPtr)); }
	/**
	 * All font accessors need the bean handle as well as the value pointer.
	 */
	public int getFontStyle(int pHandle)	{ return(fvGetFontStyle(pHandle, mOmnisPtr)); }
	public int getFontSize(int pHandle)	{ return(fvGetFontSize(pHandle, mOmnisPtr)); }
	public void setFont(String pName, int pStyle, int pSize, int pHandle)
								{ fvSetFont(pName, pStyle, pSize, pHandle, mOmnisPtr); }

	// map onto the field value of a parameter of an EXTECint
	public void getFValFromECI(int pParamNum, int pECIptr)
	{
		// Repoints this object at the value of parameter pParamNum in the given EXTECint.
		mOmnisPtr = fvGetFromECI(pParamNum, pECIptr);
	}

	// special handling flags for colour and font classes
	public static int getDataFlags(Class pJavaTypeVar)
	{
		// Classes are matched by exact name, so a Color subclass other than ColorUIResource gets
		// no colour flag.
		int lFlags = 0;
		String propClassName = pJavaTypeVar.getName();

		if ( (propClassName.compareTo(COLOR_JAVA_CLASS) == 0) || (propClassName.compareTo(COLOR_SWING_CLASS) == 0))
            lFlags |= EXTD_FLAG_PWINDCOL256;
        else if (propClassName.compareTo(FONT_JAVA_CLASS) == 0)
            lFlags |= EXTD_FLAG_FONTPROP;

        return lFlags;
	}

	// map a Java class to its FFT data type
	public static int getDataType(Class pJavaTypeVar, Integer[] pSubType)
	{
		// Maps both primitive and wrapper names. void gives 0 rather than FFT_NONE, and any class
		// not listed gives FFT_NONE.
		pSubType[0] = null;
		int lReturn; 
		lReturn = FFT_NONE;
		String className = pJavaTypeVar.getName();

		    if ((className.compareTo("int") == 0) ||
		        (className.compareTo(INTEGER_JAVA_CLASS) == 0))
		    {
		        lReturn = FFT_INTEGER;
		    }
		    else if ((className.compareTo("boolean") == 0) ||
		        (className.compareTo(BOOLEAN_JAVA_CLASS) == 0))
		    {
		        lReturn = FFT_BOOLEAN;
		    }
		    else if ((className.compareTo("void") == 0) ||
		        (className.compareTo(VOID_JAVA_CLASS) == 0))
		    {
		        // void has no data type
		        lReturn = 0;
		    }
		    else if ((className.compareTo("float") == 0) ||
		        (className.compareTo(FLOAT_JAVA_CLASS) == 0))
		    {
		        pSubType[0] = new Integer(FFT_SUBTYPE_FLOAT);
		        lReturn = FFT_NUMBER;
		    }
		    else if ((className.compareTo("double") == 0) ||
		        (className.compareTo(DOUBLE_JAVA_CLASS) == 0))
		    {
		        lReturn = FFT_NUMBER;
		    }
		    else if ((className.compareTo("char") == 0) ||
		        (className.compareTo(CHAR_JAVA_CLASS) == 0))
		    {
		        pSubType[0] = new Integer(FFT_SUBTYPE_CHAR);
		        lReturn = FFT_CHARACTER;
		    }
		    else if ((className.compareTo("String") == 0) ||
		        (className.compareTo(STRING_JAVA_CLASS) == 0))
		    {
		        lReturn = FFT_CHARACTER;
		    }
		    else if ((className.compareTo("long") == 0) ||
			        (className.compareTo(LONG_JAVA_CLASS) == 0))
		    {
		        pSubType[0] = new Integer(FFT_SUBTYPE_LONG64);
		        lReturn = FFT_INTEGER;
		    }
		    else      // e.g. Image, Component, etc.
		    {
		        lReturn = FFT_NONE;
		    }
		    
			return lReturn;
	}

	// Map primitives (e.g. int, boolean) to the names of their wrappers (Integer, Boolean, ...)
	static public String mapPrimitiveType(Class pTypeClass)
	{
		// Non-primitive classes come back as their full name, e.g. "java.lang.String"; char maps
		// to "Character".
		String type = pTypeClass.getName();
		if (type.compareTo("int") == 0)
		{
			return "Integer";
		}
		else if (type.compareTo("boolean") == 0)
		{
			return "Boolean";
		}
		else if (type.compareTo("float") == 0)
		{
			return "Float";
		}
		else if (type.compareTo("char") == 0)
		{
			return "Character";
		}
		else if (type.compareTo("long") == 0)
		{
			return "Long";
		}
		else if (type.compareTo("double") == 0)
		{
			return "Double";
		}
		else
			return type;
	}
	
	// Convert to a primitive or wrapper class
	// pass the beanhandle to return fonts
	public Object convTo(Class pJavaTypeVar, int pBeanHandle)
	{
		Object rtnObj = null;
		String fname;
		String str;
		int realVal;
		boolean newVal;
		int fstyle;
		int fsize;
		
		// Colour and font take precedence over the type mapping, so a Color never reaches
		// getDataType.
		int flags = getDataFlags(pJavaTypeVar);
		
		// Check for any special flags first
		if ((flags & EXTD_FLAG_PWINDCOL256)!= 0)
		{
			// Colours are packed as 0x00BBGGRR, e.g. 0x00FF8000 gives red 0x00, green 0x80, blue
			// 0xFF.
			int omnisCol = getLong();
			int red = omnisCol & 0xff;
			int green = (omnisCol >> 8) & 0xff;
			int blue = (omnisCol >> 16) & 0xff;
			rtnObj = new Color(red,green,blue);
		}
		else if ((flags & EXTD_FLAG_FONTPROP) != 0)
		{
			// Name, style and size are read separately through the bean handle and combined into
			// one Font.
			fname = getFontName(pBeanHandle);
			fstyle = getFontStyle(pBeanHandle);
			fsize = getFontSize(pBeanHandle);
			rtnObj = new Font(fname, fstyle, fsize);
		}
		else
		{
			Integer[] subType = new Integer[1];
			int dtype = getDataType(pJavaTypeVar, subType);
	        if (subType[0] != null)
	        {
	        	if (subType[0].intValue() == FFT_SUBTYPE_CHAR)
	        	{
	        		str = getChar();
	        		rtnObj = new Character(str.charAt(0));
	        	}
	        	else if (subType[0].intValue() == FFT_SUBTYPE_FLOAT)
	        	{
	        		rtnObj = new Float(getNum());
	        	}	
	        	else if (subType[0].intValue() == FFT_SUBTYPE_LONG64)
	        	{
	        		rtnObj = new Long(getLong());
	        	}
	        	return rtnObj;
	        }
			// Classes with no mapping leave rtnObj null, so callers get null back.
			if (dtype == FFT_INTEGER)
			{
				rtnObj = new Integer(getLong());
			}
			else if (dtype == FFT_CHARACTER)
			{
				rtnObj = new String(getChar());
			}
			else if (dtype == FFT_NUMBER)
			{
				rtnObj = new Double(getNum());
			}
			else if (dtype == FFT_BOOLEAN)
			{
				// Only exactly 1 maps to true; 0, -1 or any other value gives false.
				realVal = getLong();
				if (realVal == 1)
					newVal = true;
				else 
					newVal = false;
				rtnObj = new Boolean(newVal);
			}
		}
		return(rtnObj);
	}
	
	// convert From a primitive or wrapper class
	public boolean convFrom(Object pJavaVar, int pBeanHandle)
	{
		boolean ok = true;
		// pJavaVar must be non-null, since its runtime class selects the conversion.
		Class javaVarClass = pJavaVar.getClass();
		String str;
		int realVal;
		double dblVal;
		int flags = getDataFlags(javaVarClass);
		
		if ((flags & EXTD_FLAG_PWINDCOL256)!= 0)
		{
			Color myVal = (Color)pJavaVar;

			// Packed as blue<<16 | green<<8 | red, the inverse of convTo, e.g. Color(255,128,0)
			// gives 0x000080FF.
			int realVal32 = (myVal.getBlue() <<16) | (myVal.getGreen() << 8) | myVal.getRed();
			setLong( realVal32);
		}
		else if ((flags & EXTD_FLAG_FONTPROP) != 0)
		{
			Font myVal = (Font)pJavaVar;
			setFont(myVal.getName(), myVal.getStyle(), myVal.getSize(), pBeanHandle);
		}
		else
		{
			Integer[] subType = new Integer[1];
	        int dtype = getDataType(javaVarClass, subType);
	        if (subType[0] != null)
	        {
	        	if (subType[0].intValue() == FFT_SUBTYPE_CHAR)
	        	{
	        		Character myVal = (Character)pJavaVar;
	        		str = String.valueOf(myVal);
	        		setChar(str);
	        	}
	        	else if (subType[0].intValue() == FFT_SUBTYPE_FLOAT)
	        	{
	        		Float myVal = (Float)pJavaVar;
	        		dblVal = myVal.doubleValue();
	        		setNum(dblVal);
	        	}	
	        	else if (subType[0].intValue() == FFT_SUBTYPE_LONG64)
	        	{
	        		Long myVal = (Long)pJavaVar;
	        		setLong(myVal.intValue());
	        	}
	        	return ok;
	        }
			if (dtype == FFT_INTEGER)
			{
				Integer myVal = (Integer)pJavaVar;
				setLong(myVal);
			}
			else if (dtype == FFT_CHARACTER)
			{
				String myVal = (String)pJavaVar;
				setChar(myVal);
			}
			else if (dtype == FFT_NUMBER)
			{
				Double myVal = (Double)pJavaVar;
				setNum(myVal);
			}
			else if (dtype == FFT_BOOLEAN)
			{
				Boolean myVal = (Boolean)pJavaVar;
				if (myVal)
				{
					realVal = 1;
				}
				else
					realVal = 0;
				
				setLong(realVal);
			}
			else
				ok = false;
		}
		// false means the runtime class had no mapping and nothing was written.
		return(ok);
	}
	
	
	/**
	 * Each native call takes the target value's address as its last argument.
	 */
	public native int fvGetLong(int pOmnisPtr);
	public native void fvSetLong(int pNewVal, int pOmnisPtr);
	public native String fvGetChar(int pOmnisPtr);
	public native void fvSetChar(String pNewVal, int pOmnisPtr);
	public native double fvGetNum(int pOmnisPtr);
	public native void fvSetNum(double pNewVal, int pOmnisPtr);
	public native byte[] fvGetBinary(int pOmnisPtr);
	public native void fvSetBinary(int pFft, byte[] pNewVal, int pLen, int pOmnisPtr);
	public native int fvAlloc();
	public native int fvGetFromECI(int pParamNum, int pECIptr);
	public native int fvGetType(int pOmnisPtr);
	
	// extra FValspec functions used by EXTfval
	public native String fvGetFontName(int pHandle, int pOmnisPtr);
	public native int fvGetFontStyle(int pHandle, int pOmnisPtr);
	public native int fvGetFontSize(int pHandle, int pOmnisPtr);
	public native void fvSetFont(String pName, int pStyle, int pSize, int pHandle, int pOmnisPtr);


}
