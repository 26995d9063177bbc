/*
 * Renders text as a QR code image written to a stream, and reads text back from an image. Every
 * genQrCode overload funnels into the full version, which encodes the text into a ZXing bit matrix
 * with the shared writer. It then paints the matrix into a BufferedImage, optionally draws a small
 * picture over the centre, and writes the result through ImageIO. Encoding failures are logged and
 * reported as false rather than thrown. decode binarizes an image and asks ZXing's multi-format
 * reader for its text.
 */
package com.syrizo.common.utils.qr;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.syrizo.common.utils.qr.google.BufferedImageLuminanceSource;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QRCodeUtils {

	private static final Logger log = LoggerFactory.getLogger(QRCodeUtils.class);

	/**
	 * 图片默认宽度
	 */
	public final static int DEF_WIDTH = 800;
	/**
	 * 图片默认高度
	 */
	public final static int DEF_HEIGHT = 800;
	/**
	 * 图片默认格式
	 */
	public final static String DEF_FORMAT = "png";

	/**
	 * ARGB colour with full alpha, used only by the overload that embeds a centre picture.
	 */
	public final static int DEF_FRONT_COLOR = 0xff00000f;  //黑色的微信二维码
	public final static int DEF_BACKGROUND_COLOR = 0xffffffff ;

	public static final int BLACK = 0xFF000000;
	public static final int WHITE = 0xFFFFFFFF;
	public static final String DEF_CHARSET = "UTF-8";
	/**
	 * 二维码 参数 MAP
	 */
	public static final Map<EncodeHintType, Object> DEF_HINTS;

	static {
		// The map is built once and wrapped read-only, so callers passing DEF_HINTS cannot alter
		// the defaults for everyone else.
		DEF_HINTS = Collections.unmodifiableMap(new HashMap<EncodeHintType, Object>() {
			{
				put(EncodeHintType.CHARACTER_SET, DEF_CHARSET);
				// Quiet zone around the code, in modules.
				put(EncodeHintType.MARGIN, 1);
				// Level M lets ZXing recover about 15% damaged codewords; the centre picture
				// covers 1/25 of the image, about 4%.
				put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
			}
		});
	}

	/**
	 * One writer instance is reused by every genQrCode call.
	 */
	private static final MultiFormatWriter factory = new MultiFormatWriter();


	public static boolean genQrCode(String contents, OutputStream out) {
		return genQrCode(contents, DEF_WIDTH, DEF_HEIGHT, DEF_FORMAT, DEF_HINTS, out, BLACK, WHITE, null);
	}

	public static boolean genQrCode(String contents, OutputStream out, int frontColor, int backgroundColor) {
		return genQrCode(contents, DEF_WIDTH, DEF_HEIGHT, DEF_FORMAT, DEF_HINTS, out, frontColor, backgroundColor, null);
	}

	/**
	 * Uses the front and background defaults with a centre picture, which forces the RGB colour
	 * model.
	 */
	public static boolean genQrCode(String contents, OutputStream out, InputStream imageIn) throws IOException {
		return genQrCode(contents, DEF_WIDTH, DEF_HEIGHT, DEF_FORMAT, DEF_HINTS, out, DEF_FRONT_COLOR, DEF_BACKGROUND_COLOR, imageIn);
	}


	/**
	 * 生成二维码
	 * @param contents 输入文字
	 * @param width 宽
	 * @param height 高
	 * @param format 图片类型
	 * @param hints charset参数
	 * @param out 输出流
	 * @param frontColor 前景色
	 * @param backgroundColor 背景色
	 * @param imageIn 二维码中央小图片
	 * @return true : 处理正确
	 */
	public static boolean genQrCode(String contents, int width, int height,
									String format, Map<EncodeHintType, Object> hints,
									OutputStream out, int frontColor, int backgroundColor,
									InputStream imageIn){
		// Any failure, including an unsupported format or a stream error, is logged and turned
		// into a false return; nothing propagates to the caller.
		try {
			BitMatrix bitMatrix = factory.encode(contents,
					BarcodeFormat.QR_CODE, width, height, hints);
			// The embed flag is passed on so the colour model can hold the picture's colours, not
			// just two tones.
			BufferedImage image = toBufferedImage(bitMatrix, frontColor, backgroundColor, imageIn != null);
			if (imageIn != null) {
				BufferedImage subImage = ImageIO.read(imageIn);
				overlapImage(image, subImage);
			}
			writeToStream(image, format, out);
		} catch (WriterException e) {
			log.error("QR encode fail! contents[{}], e:{}", contents, e);
			return false;
		} catch (IOException e) {
			log.error("QR writeToStream fail! contents[{}], format[{}], e:{}", contents, format, e);
			return false;
		}catch (Exception e) {
			log.error("genQrCode fail! contents[{}], format[{}], e:{}", contents, format, e);
			return false;
		}
		return true;
	}

	/**
	 * 图片合成.将 imgB 嵌入 imgA
	 * 
	 * @param imgA
	 *            背景图片
	 * @param imgB
	 *            小 poster 图片
	 */
	private static void overlapImage(BufferedImage imgA, BufferedImage imgB) {
		try {

			Graphics2D g = imgA.createGraphics();
			// Picture is scaled to a fifth of each side and centred with integer division: for
			// 800x800, w=h=160 and x=y=(800-160)/2=320.
			int w = imgA.getWidth() / 5;
			int h = imgA.getHeight() / 5;
			int x = (imgA.getWidth() - w) / 2;
			int y = (imgA.getHeight() - h) / 2;
			g.drawImage(imgB, x, y, w, h, null);
			g.dispose();
		} catch (Exception e) {
			log.error("overlapImage fail!", e);
		}
	}

	/**
	 * 生成缓冲图像。 将bit转为为图片
	 * 
	 * @param matrix
	 *            比特矩阵
	 * @param onColor
	 *            指定生成二维码的颜色。黑色的微信二维码-16777201
	 * @param offColor
	 *            背景色
	 * @param isEmbedded
	 *            是否嵌入中央小图片
	 * @return 生成的图像
	 */
	private static BufferedImage toBufferedImage(BitMatrix matrix,
			int onColor, int offColor, boolean isEmbedded) {
		// Image size follows the matrix, which the writer sizes from the requested width and
		// height.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int bufferedImageColorModel = getBufferedImageColorModel(onColor, offColor, isEmbedded);
		BufferedImage image = new BufferedImage(width,
				height, bufferedImageColorModel);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Each set module gets onColor and each empty one offColor, pixel by pixel.
				image.setRGB(x, y, matrix.get(x, y) ? onColor : offColor);
			}
		}
		return image;
	}

	// Plain black on white without an embedded image can use a binary image;
	// anything else needs full RGB.
	private static int getBufferedImageColorModel(int onColor, int offColor, boolean isEmbedded) {
		return !isEmbedded && onColor == BLACK && offColor == WHITE ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_INT_RGB;
	}

	private static void writeToStream(BufferedImage image, String format,
			OutputStream stream) throws IOException {
		// ImageIO.write returns false when no writer exists for the format name; turning that into
		// an exception makes genQrCode report false.
		if (!ImageIO.write(image, format, stream)) {
			throw new IOException("Could not write an image of format "
					+ format);
		}
	}

	/**
	 * 识别二维码并返回二维码的文本信息
	 * 
	 * @param bufferedImage
	 *            BufferedImage
	 * @return 二维码文本，图片为 null 时返回 null
	 * @throws ReaderException
	 */
	public static String decode(BufferedImage bufferedImage)
			throws IOException, ReaderException {
		// A null image yields null rather than an exception.
		if (bufferedImage == null)
			return null;

		LuminanceSource source = new BufferedImageLuminanceSource(bufferedImage);
		// HybridBinarizer converts luminance to black and white using local thresholds, which
		// copes with uneven lighting.
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
		
		Map hints=new java.util.HashMap();
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8"); // 设置解码字符集
		MultiFormatReader reader = new MultiFormatReader();
		// Throws a ReaderException subclass when no code is found in the image.
		Result result = reader.decode(binaryBitmap, hints);
		return result.getText();
	}

}
