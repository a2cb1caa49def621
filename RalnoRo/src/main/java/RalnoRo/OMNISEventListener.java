package RalnoRo;

public abstract class OMNISEventListener
{
	/**
	 * Stays 0 until a handle is assigned.
	 */
	public int mHandle = 0;			// used to store the handle of the listener
	// to make sure the DLL is loaded before we useit
    static
    {
        String fname = System.getProperty("user.dir") +"\\" + "javabean.dll";
        System.load(fname);
    }

	/**
	 * synchronized serialises calls to this method on the same listener instance.
	 */
	native public synchronized int sendOmnisEvent(int pId, int pExt1, boolean pDoAll, int pExt3, int pHandle, int pOmnisPtr);

}
