/*
 * Adapts an image to zxing's LuminanceSource by delegating to zxing's javase implementation, which
 * does the grey conversion. This class passes the delegate's width and height to the base class
 * and forwards row and matrix reads to it.
 */
package com.syrizo.common.utils.qr.google;

import com.google.zxing.LuminanceSource;

import java.awt.image.BufferedImage;

/**
 * Luminance of a BufferedImage for zxing's readers, read by zxing's own javase source.
 */
public class BufferedImageLuminanceSource extends LuminanceSource {

    private final LuminanceSource source;

    public BufferedImageLuminanceSource(BufferedImage image) {
        this(new com.google.zxing.client.j2se.BufferedImageLuminanceSource(image));
    }

    private BufferedImageLuminanceSource(LuminanceSource source) {
        super(source.getWidth(), source.getHeight());
        this.source = source;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }
}
