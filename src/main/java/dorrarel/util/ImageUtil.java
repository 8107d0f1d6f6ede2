package dorrarel.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageUtil {

	/**
	 * Writes the source image, scaled by scale, to target as a JPEG.
	 */
	public static void resize(File source, File target, float scale) throws IOException {
		BufferedImage image = ImageIO.read(source);
		if (image == null) {
			throw new IOException("Not an image: " + source);
		}
		int width = Math.max(1, Math.round(image.getWidth() * scale));
		int height = Math.max(1, Math.round(image.getHeight() * scale));
		// JPEG has no alpha, so the copy is drawn on an RGB image.
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		ImageIO.write(scaled, "jpg", target);
	}
}
