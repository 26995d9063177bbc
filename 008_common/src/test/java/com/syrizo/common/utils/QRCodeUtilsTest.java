/*
 * Generates QR codes as PNG bytes and decodes them back with QRCodeUtils.decode to check that the
 * text survives, with and without a centre image. It also checks that an unknown image format is
 * reported as false.
 */
package com.syrizo.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrizo.common.utils.qr.QRCodeUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class QRCodeUtilsTest {

    /**
     * The text mixes ASCII and Chinese characters, so the round trip also covers non-ASCII
     * content.
     */
    private static final String TEXT = "https://example.cn/订单?id=42";

    private static String decode(ByteArrayOutputStream png) throws Exception {
        return QRCodeUtils.decode(ImageIO.read(new ByteArrayInputStream(png.toByteArray())));
    }

    @Test
    void encodesAndDecodesBack() throws Exception {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        assertTrue(QRCodeUtils.genQrCode(TEXT, plain));
        assertEquals(TEXT, decode(plain));

        // A centre image switches to an RGB image in the default front colour.
        BufferedImage logo = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream logoPng = new ByteArrayOutputStream();
        ImageIO.write(logo, "png", logoPng);
        ByteArrayOutputStream withLogo = new ByteArrayOutputStream();
        assertTrue(QRCodeUtils.genQrCode(TEXT, withLogo, new ByteArrayInputStream(logoPng.toByteArray())));
        assertEquals(TEXT, decode(withLogo));
    }

    @Test
    void unknownImageFormatReportsFalse() {
        // The call gives an explicit 200 by 200 size, the default hints and colours, and no centre
        // image. The format name nope makes genQrCode return false instead of throwing.
        assertFalse(QRCodeUtils.genQrCode(TEXT, 200, 200, "nope", QRCodeUtils.DEF_HINTS, new ByteArrayOutputStream(),
                QRCodeUtils.BLACK, QRCodeUtils.WHITE, null));
    }
}
