package sunw.demo.OMNISimageURL;

import java.awt.Image;
import java.beans.SimpleBeanInfo;

public class OMNISimageURLBeanInfo extends SimpleBeanInfo {
	public Image getIcon(int iconKind) {
		// Only kind 1 (16x16 color) has an icon; other kinds get null.
		if (iconKind == 1) {
			return this.loadImage("OMNISimageURL.gif");
		} else {
			return null;
		}
	}
}
