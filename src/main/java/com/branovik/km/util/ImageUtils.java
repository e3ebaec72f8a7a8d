/*
 * Scales an image to an exact size by drawing it onto a new RGB canvas with bilinear
 * interpolation.
 */
package com.branovik.km.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * 图片处理（模板缩略图）。
 */
public class ImageUtils {

    /**
     * 把图片缩放到 width x height（不保持宽高比），得到 RGB 图片。
     */
    public static BufferedImage resizeImage(BufferedImage image, int width, int height) {
        // TYPE_INT_RGB has no alpha channel, so transparent areas of the source come out black.
        BufferedImage resized = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = resized.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.drawImage(image, 0, 0, width, height, null);
        } finally {
            // Releases the graphics context even if drawing throws.
            g.dispose();
        }
        return resized;
    }
}
