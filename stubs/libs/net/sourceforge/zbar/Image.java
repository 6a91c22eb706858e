/*
 * Stand-in for Image of the ZBar Android SDK (net.sourceforge.zbar): a camera frame of width x height
 * in the format "Y800" (8-bit grey; of an NV21 preview frame only the leading luminance plane is
 * read), with an optional crop rectangle (x, y, width, height), clipped to the frame as ZBar does.
 */
package net.sourceforge.zbar;

public class Image {
	final int width;
	final int height;
	int cropX, cropY, cropWidth, cropHeight;
	byte[] data;

	public Image(int width, int height, String format) {
		if (!"Y800".equals(format))
			throw new IllegalArgumentException("unsupported image format " + format);
		this.width = width;
		this.height = height;
		setCrop(0, 0, width, height);
	}

	public void setCrop(int x, int y, int width, int height) {
		cropX = Math.max(0, Math.min(x, this.width));
		cropY = Math.max(0, Math.min(y, this.height));
		cropWidth = Math.max(0, Math.min(width, this.width - cropX));
		cropHeight = Math.max(0, Math.min(height, this.height - cropY));
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
