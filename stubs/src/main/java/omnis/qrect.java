/*
 * Stand-in for the host's rectangle class omnis.qrect: a rectangle given by its edges, so a
 * rectangle from 0 to 200 is 200 wide.
 */
package omnis;

public class qrect
{
	private int left;
	private int top;
	private int right;
	private int bottom;

	public qrect(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public int width()
	{
		return right - left;
	}

	public int height()
	{
		return bottom - top;
	}
}
