/*
 * Stand-in for ImageScanner of the ZBar Android SDK (net.sourceforge.zbar). It holds no native code:
 * it decodes the cropped grey frame by handing on to zxing core (HybridBinarizer and MultiFormatReader,
 * limited to the symbologies ZBar reads), first along the rows, then, for codes lying across them,
 * on the frame turned by 90 degrees. The zxing format is reported under ZBar's symbology number.
 */
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {

	/** ZBar's symbology numbers of the zxing formats that ZBar reads. */
	private static final Map<BarcodeFormat, Integer> TYPES = new EnumMap<BarcodeFormat, Integer>(BarcodeFormat.class);
	static {
		TYPES.put(BarcodeFormat.EAN_8, 8);
		TYPES.put(BarcodeFormat.UPC_E, 9);
		TYPES.put(BarcodeFormat.UPC_A, 12);
		TYPES.put(BarcodeFormat.EAN_13, 13);
		TYPES.put(BarcodeFormat.ITF, Symbol.I25);
		TYPES.put(BarcodeFormat.RSS_14, Symbol.DATABAR);
		TYPES.put(BarcodeFormat.RSS_EXPANDED, 35);
		TYPES.put(BarcodeFormat.CODABAR, 38);
		TYPES.put(BarcodeFormat.CODE_39, 39);
		TYPES.put(BarcodeFormat.PDF_417, 57);
		TYPES.put(BarcodeFormat.QR_CODE, Symbol.QRCODE);
		TYPES.put(BarcodeFormat.CODE_93, 93);
		TYPES.put(BarcodeFormat.CODE_128, Symbol.CODE128);
	}

	private final MultiFormatReader mReader = new MultiFormatReader();
	private int mXDensity = 1, mYDensity = 1;
	private List<Symbol> mResults = Collections.emptyList();

	public ImageScanner() {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, new ArrayList<BarcodeFormat>(TYPES.keySet()));
		mReader.setHints(hints);
	}

	/** Takes the scan densities; zxing chooses its own scan lines, so only 0 (that direction off) tells. */
	public void setConfig(int symbology, int config, int value) {
		if (config == Config.X_DENSITY)
			mXDensity = value;
		else if (config == Config.Y_DENSITY)
			mYDensity = value;
	}

	/** Returns the number of codes found (0 or 1), which getResults() then gives. */
	public int scanImage(Image image) {
		mResults = Collections.emptyList();
		if (image.cropWidth == 0 || image.cropHeight == 0)
			return 0;
		LuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
				image.cropX, image.cropY, image.cropWidth, image.cropHeight, false);
		Result result = null;
		if (mYDensity > 0)
			result = decode(source);
		if (result == null && mXDensity > 0)
			result = decode(turned(source));
		if (result != null)
			mResults = Collections.singletonList(new Symbol(TYPES.get(result.getBarcodeFormat()), result.getText()));
		return mResults.size();
	}

	public SymbolSet getResults() {
		return new SymbolSet(mResults);
	}

	private Result decode(LuminanceSource source) {
		try {
			return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (NotFoundException e) {
			return null;
		} finally {
			mReader.reset();
		}
	}

	/** The source turned by 90 degrees clockwise, so that columns become rows. */
	private static LuminanceSource turned(LuminanceSource source) {
		int w = source.getWidth(), h = source.getHeight();
		byte[] in = source.getMatrix();
		byte[] out = new byte[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				out[x * h + (h - 1 - y)] = in[y * w + x];
		return new PlanarYUVLuminanceSource(out, h, w, 0, 0, h, w, false);
	}
}
