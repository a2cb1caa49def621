package RalnoRo;

import java.awt.BorderLayout;
import java.awt.Panel;

/**
 * Holds a bean that is neither an Applet nor a Canvas inside the bean window,
 * laid out so that the bean fills it.
 */
public class OMNISframe extends Panel
{
	public OMNISframe()
	{
		// BorderLayout places a component added without a constraint in the center, so the bean
		// fills the panel.
		super(new BorderLayout());
	}
}
