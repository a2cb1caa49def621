package RalnoRo;

/******************************************************************************
 *  Base class for debug/log control - dummy version, does nothing
 */

public class OMNISdebug
{


	/**
	 * Both overloads do nothing, so debug calls through this base class have no effect.
	 */
	public void debugMsg(String pStr)
	{
	}
	
	public void debugMsg(String pFileName, String pStr)
	{
	}
	

}
