/*
 * Shows an image fetched from a URL string on an AWT canvas, fills the rest with a background
 * color, and can center the image on either axis. setImageURL fetches the URL's content and turns
 * an ImageProducer into an image. paint then draws that image into an offscreen buffer sized to
 * the component. The toolkit reports loading progress through imageUpdate, which redraws the
 * buffer and copies it to the screen on each complete frame or whole image. The two static-image
 * flags let paint redraw directly once a single-frame image has fully loaded.
 */
package sunw.demo.OMNISimageURL;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import omnis.qrect;

public class OMNISimageURL extends Canvas implements Serializable, ImageObserver {
	public transient Image mLoadedURLImage;
	private String mURL;
	public transient Image mOffscreen;
	private Color mBackColor = Color.lightGray;
	private boolean mCenterX = true;
	private boolean mCenterY = true;
	/**
	 * Size of the offscreen buffer. paint compares it with the component size to detect a resize,
	 * and each redraw fills this area with the back color.
	 */
	private int mImageWidth = 200;
	private int mImageHeight = 200;
	transient boolean mIsStaticImage = false;
	transient boolean mIsStaticImageLoaded = false;

	public OMNISimageURL() {
		setSize(200, 200);
		mURL = new String();
	}

	// Recreates the offscreen buffer whenever the component size changes.
	private synchronized void initialize() {
		Dimension dimension = this.size();
		if (this.mOffscreen == null || dimension.width != this.mImageWidth || dimension.height != this.mImageHeight) {
			if (this.mOffscreen != null) {
				this.mOffscreen.flush();
			}

			this.mOffscreen = this.createImage(dimension.width, dimension.height);
			this.mImageWidth = dimension.width;
			this.mImageHeight = dimension.height;
		}

	}

	/**
	 * Returns true only if an image is held afterwards. An empty URL skips the fetch and keeps any
	 * earlier image, while a bad URL, a failed fetch or non-image content leaves none.
	 */
	private boolean downloadURL() {
		if (this.mURL == null) {
			return false;
		} else {
			if (this.mURL.length() > 0) {
				if (this.mLoadedURLImage != null) {
					this.mLoadedURLImage.flush();
					this.mLoadedURLImage = null;
				}

				URL url = null;

				try {
					url = new URL(this.mURL);
				} catch (MalformedURLException e) {
					System.out.println("URL is bad");
					return false;
				}

				Object content = null;

				try {
					content = url.getContent();
				} catch (Exception e) {
					System.out.println("URL contents is bad");
					return false;
				}

				if (content instanceof ImageProducer) {
					ImageProducer producer = (ImageProducer)content;
					// What was known of the last image doesn't hold for this one.
					this.mIsStaticImage = false;
					this.mIsStaticImageLoaded = false;
					this.mLoadedURLImage = this.createImage(producer);
				}
			}

			if (this.mLoadedURLImage != null) {
				return true;
			} else {
				return false;
			}
		}
	}

	public synchronized String getImageURL() {
		return this.mURL;
	}

	public void setImageURL(String imageURL) {
		if (this.mURL == null) {
			this.mURL = new String(imageURL);
		} else {
			this.mURL = imageURL;
		}

		// Repaints after a failed download too: the old image is gone by then.
		this.downloadURL();
		this.repaint();

	}

	private qrect getClientRect() {
		return new qrect(0, 0, this.getSize().width, this.getSize().height);
	}

	public void update(Graphics graphics) {
		this.paint(graphics);
	}

	private void redrawLocalImage() {
		int x = 0;
		int y = 0;
		qrect clientRect = this.getClientRect();
		// Another thread may set a new URL, which drops the image, while a frame is reported.
		Image image = this.mLoadedURLImage;
		if (image == null) {
			return;
		}
		int width = image.getWidth(this);
		int height = image.getHeight(this);
		if (this.mCenterX) {
			// For example, a 200-wide component and an 80-wide image give x = 100 - 40 = 60. An
			// image wider than the component gets a negative x and is clipped on both sides.
			x = clientRect.width() / 2 - width / 2;
		}

		if (this.mCenterY) {
			y = clientRect.height() / 2 - height / 2;
		}

		Graphics graphics = this.mOffscreen.getGraphics();
		graphics.setColor(this.mBackColor);
		graphics.fillRect(0, 0, this.mImageWidth, this.mImageHeight);
		graphics.drawImage(image, x, y, this);
		graphics.dispose();
		// Copies straight to the screen instead of waiting for paint, so each animation frame
		// shows as soon as it arrives.
		graphics = this.getGraphics();
		graphics.drawImage(this.mOffscreen, 0, 0, this);
		graphics.dispose();
	}

	public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height) {
		// Partial pixel batches are ignored: only a finished frame or a whole image triggers a
		// redraw, and not before paint has made the buffer. Returning true always keeps updates
		// coming, which animated images need.
		if ((infoflags & (FRAMEBITS | ALLBITS)) != 0 && this.mOffscreen != null) {
			if ((infoflags & ALLBITS) != 0) {
				this.mIsStaticImage = true;
				this.mIsStaticImageLoaded = true;
			} else if ((infoflags & FRAMEBITS) != 0) {
				this.mIsStaticImage = false;
			}

			this.redrawLocalImage();
		}

		return true;
	}

	public synchronized boolean isCenterY() {
		return this.mCenterY;
	}

	public void setCenterY(boolean centerY) {
		this.mCenterY = centerY;
		this.repaint();
	}

	public synchronized boolean isCenterX() {
		return this.mCenterX;
	}

	public void setCenterX(boolean centerX) {
		this.mCenterX = centerX;
		this.repaint();
	}

	public synchronized Color getBackColor() {
		return this.mBackColor;
	}

	public void setBackColor(Color backColor) {
		this.mBackColor = backColor;
		this.repaint();
	}

	public void paint(Graphics graphics) {
		Dimension dimension = this.size();
		if (this.mOffscreen == null || dimension.width != this.mImageWidth || dimension.height != this.mImageHeight) {
			this.initialize();
		}

		// With no image, the background is painted directly on screen, bypassing the buffer.
		if (this.mLoadedURLImage == null) {
			graphics.setColor(this.mBackColor);
			graphics.fillRect(0, 0, this.mImageWidth, this.mImageHeight);
		} else if (this.mIsStaticImage && this.mIsStaticImageLoaded) {
			this.redrawLocalImage();
		} else if (this.mOffscreen.getGraphics().drawImage(this.mLoadedURLImage, 0, 0, this)) {
			// Draws into the buffer; the screen is updated when imageUpdate reports a finished
			// frame, or here when the image was complete already, as no imageUpdate will come.
			this.imageUpdate(this.mLoadedURLImage, ALLBITS, 0, 0, 0, 0);
		}

	}
}
