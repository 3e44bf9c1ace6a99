// Stand-in for the Nokia UI API's DirectUtils, which no registry serves: getDirectGraphics wraps
// a MIDP Graphics in a DirectGraphics that does the work with MIDP calls. The alpha byte of a
// colour is dropped, since MIDP Graphics draws opaque only.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
    // MIDP transforms indexed by [mirrored][clockwise rotation / 90]
    private static final int[][] TRANSFORMS = {
        { Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270 },
        { Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180,
          Sprite.TRANS_MIRROR_ROT270 }
    };

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void setARGBColor(int argbColor) {
                g.setColor(argbColor & 0xFFFFFF);
            }

            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int transform = toTransform(manipulation);
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }

            /** Fills a convex polygon as a fan of triangles from its first point. */
            public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset,
                    int nPoints, int argbColor) {
                int old = g.getColor();
                setARGBColor(argbColor);
                for (int i = 1; i + 1 < nPoints; i++) {
                    g.fillTriangle(xPoints[xOffset], yPoints[yOffset],
                            xPoints[xOffset + i], yPoints[yOffset + i],
                            xPoints[xOffset + i + 1], yPoints[yOffset + i + 1]);
                }
                g.setColor(old);
            }

            public void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset,
                    int nPoints, int argbColor) {
                int old = g.getColor();
                setARGBColor(argbColor);
                for (int i = 0; i < nPoints; i++) {
                    int j = (i + 1) % nPoints;
                    g.drawLine(xPoints[xOffset + i], yPoints[yOffset + i],
                            xPoints[xOffset + j], yPoints[yOffset + j]);
                }
                g.setColor(old);
            }
        };
    }

    /**
     * A horizontal flip mirrors; a vertical flip is a mirror turned 180 degrees; a
     * counter-clockwise turn of d degrees is a clockwise turn of 360 - d.
     */
    static int toTransform(int manipulation) {
        int mirrored = 0;
        int rotation = 0;
        if ((manipulation & DirectGraphics.FLIP_HORIZONTAL) != 0) {
            mirrored ^= 1;
        }
        if ((manipulation & DirectGraphics.FLIP_VERTICAL) != 0) {
            mirrored ^= 1;
            rotation += 180;
        }
        rotation += 360 - (manipulation & 0x1FF);
        return TRANSFORMS[mirrored][(rotation % 360) / 90];
    }
}
