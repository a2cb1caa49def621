/*
 * Describes four TagBean properties for introspection, giving mode an editor with tags and marking
 * it bound.
 */
package RalnoRo;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Names the editor of TagBean's mode property.
 */
public class TagBeanBeanInfo extends SimpleBeanInfo
{
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			PropertyDescriptor mode = new PropertyDescriptor("mode", TagBean.class);
			mode.setPropertyEditorClass(TagBean.ModeEditor.class);
			mode.setBound(true);
			// Passing null as the read method makes secret write-only.
			return new PropertyDescriptor[] { mode, new PropertyDescriptor("font", TagBean.class),
					new PropertyDescriptor("total", TagBean.class),
					new PropertyDescriptor("secret", TagBean.class, null, "setSecret") };
		}
		catch (IntrospectionException e)
		{
			// The checked exception cannot leave this method, so it is wrapped in an Error.
			throw new Error(e);
		}
	}
}
