package RalnoRo;

import java.beans.BeanInfo;

/**
 * The beans of one jar: the classes that its manifest marks as Java-Bean, with their BeanInfo.
 */
public class JarInfo
{
	private String[] mNames;
	private BeanInfo[] mBeanInfos;

	/**
	 * The arrays are stored as given; entry i of names belongs to entry i of beanInfos.
	 */
	public JarInfo(String[] names, BeanInfo[] beanInfos)
	{
		mNames = names;
		mBeanInfos = beanInfos;
	}

	public int getCount()
	{
		return mNames.length;
	}

	public String getName(int i)
	{
		return mNames[i];
	}

	public BeanInfo getBeanInfo(int i)
	{
		return mBeanInfos[i];
	}
}
