package sunw.demo.OMNISimageURL;

import java.awt.Image;
import java.beans.SimpleBeanInfo;

public class OMNISimageURLBeanInfo extends SimpleBeanInfo {
	public Image getIcon(int iconKind) {
		// Only the 16x16 color kind has an icon; other kinds get null.
		if (iconKind == ICON_COLOR_16x16) {
			return this.loadImage("OMNISimageURL.gif");
		} else {
			return null;
		}
	}
}
