package RalnoRo;

import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditorSupport;

/**
 * A bean of the tests' own: a property whose editor has tags, a write-only property, a long
 * property, a method that takes a char, a long and a float, and bound properties.
 */
public class TagBean
{
	private int mode;
	private long total;
	private Font font = new Font("Dialog", Font.PLAIN, 12);
	private PropertyChangeSupport changes = new PropertyChangeSupport(this);

	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		// The old value is read before the assignment in the last argument runs, and
		// PropertyChangeSupport sends no event when old and new mode are equal.
		changes.firePropertyChange("mode", this.mode, this.mode = mode);
	}

	public Font getFont()
	{
		return font;
	}

	/**
	 * Fires no event, so only mode is bound.
	 */
	public void setFont(Font font)
	{
		this.font = font;
	}

	public long getTotal()
	{
		return total;
	}

	public void setTotal(long total)
	{
		this.total = total;
	}

	/**
	 * Keeps nothing and has no getter, so secret is write-only.
	 */
	public void setSecret(String secret)
	{
	}

	public String mix(char c, long l, float f)
	{
		return c + " " + l + " " + f;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		changes.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		changes.removePropertyChangeListener(listener);
	}

	public static class ModeEditor extends PropertyEditorSupport
	{
		public String[] getTags()
		{
			return new String[] { "Left", "Centre", "Right" };
		}
	}
}
