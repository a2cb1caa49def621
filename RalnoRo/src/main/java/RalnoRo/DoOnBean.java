package RalnoRo;

import java.beans.BeanInfo;

/*
 *	Iterator interface to allow an update or action to be applied to a bean and return an OmnisType
 */
public interface DoOnBean
{
	/**
	 * Receives one bean with its jar info and instance name; the error overloads report failures
	 * to the caller.
	 */
	void action(JarInfo jarInfo, BeanInfo beanInfo, String theInstance);			// initialise, update or delete bean
	void error(String errMess); 		// simple error message
	void error(String errMess, Exception exp); 		// error message + embedded exception...
}
