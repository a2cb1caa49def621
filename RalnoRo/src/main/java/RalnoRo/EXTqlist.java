/*
 * Wraps a native list through JNI, keeping its address in mOmnisPtr; a constructor allocates a new
 * list of a given type or adopts an existing address, and insertRow overloads forward to
 * fqInsertRow, defaulting missing arguments to 0 or null.
 */
package RalnoRo;

public class EXTqlist
{
	// Current address of the C++ EXTqlist object we're mapping onto.
	public int mOmnisPtr;

	static
	{
		String fname = System.getProperty("user.dir") +"\\" + "javabean.dll";
		// Loads the library from the working directory before any native call such as fqAlloc.
		System.load(fname);
	}

	// list types
	public static final char QLIST_FLEN0 = 0;
	public static final char QLIST_VLEN = 1;
	public static final char QLIST_SCOL = 2;
	public static final char QLIST_FLEN = 3;
	

	EXTqlist(char pListType)
	{
		mOmnisPtr = fqAlloc(pListType);
	}
	
	EXTqlist(int pOmnisPtr)
	{
		mOmnisPtr = pOmnisPtr;
	}

	int insertRow()
	{
		return fqInsertRow(0, null, 0, mOmnisPtr);
	}

	int insertRow(int pBefore)
	{
		return fqInsertRow(pBefore, null, 0, mOmnisPtr);
	}

	int insertRow(int pBefore, String pLine)
	{
		return fqInsertRow(pBefore,pLine, 0, mOmnisPtr);
	}

	int insertRow(int pBefore, String pLine, int pMark)
	{
		return fqInsertRow(pBefore,pLine,pMark,mOmnisPtr);
	}

	// JNI methods
	public native int fqInsertRow(int pBefore, String pLine, int pMark, int pOmnisPtr);
	public native int fqAlloc(int pListType);

}
