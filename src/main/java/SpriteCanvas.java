/*
 * Draws a scrolling scene into an off-screen image and copies it to the screen. Callers fill a
 * shared queue of six-short records with queueSprite and queueShape between clearQueue calls.
 * paint replays the records in order into the buffer, shifted by offsetX and offsetY, and loads
 * each sprite image on first use from a resource named after its group, index and record bytes.
 * scrollTo moves those offsets in steps that never cross an 8-pixel boundary. allocateBuffers must
 * run after spriteInfo and spriteGroups are set and before anything is queued, and createOffscreen
 * before paint draws more than the background; the queue methods and paint share one lock, so a
 * frame never sees half a record.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteCanvas {
    /**
     * Read by paint: states 10 to 14 pick the alternate bottom-right overlay.
     */
    public static int screenState = 0;

    /**
     * When true, paint also draws a bottom-left overlay.
     */
    public static boolean showExtra = false;

    private int cellWidth;

    private int cellHeight;

    private int bufferWidth;

    private int bufferHeight;

    public Image buffer;

    public Graphics bufferGraphics;

    public DirectGraphics directGraphics;

    private int scrollX;

    private int scrollY;

    public int offsetX;

    public int offsetY;

    public Image backgroundImage;

    /**
     * Per-sprite byte records; paint places images with bytes 0 to 3, and loadSpriteImage puts
     * bytes 2 and 3 in the file name.
     */
    public byte[][] spriteInfo;

    public byte[][] spriteGroups;

    public short[] shortData;

    public int rowStep;

    public int tileCount;

    public int mapWidth;

    public int mapHeight;

    /**
     * Cache indexed [group][sprite]; null slots are filled lazily while painting.
     */
    public Image[][] spriteImages;

    /**
     * Flat records of six shorts: posX, posY, parm1, parm2, type and drawType.
     */
    private short[] commandQueue;

    public int queueLength;

    private static final byte[] PNG_SIGNATURE = { -119, 80, 78, 71, 13, 10, 26,
            10 };

    private static final byte[] TRNS_CHUNK = { 0, 0, 0, 1, 116, 82, 78, 83, 0,
            64, -26, -40, 102 };

    private static final byte[] IEND_CHUNK = { 0, 0, 0, 0, 73, 69, 78, 68, -82,
            66, 96, -126 };

    /**
     * Parameters of the record being drawn, kept so paint's error message can name it.
     */
    int lastParm1;

    int lastParm2;

    public PoolCanvas gameRef;

    public void allocateBuffers() {
        // Needs spriteGroups and spriteInfo set first; the queue holds 2000 shorts, room for 333
        // records.
        spriteImages = new Image[spriteGroups.length][spriteInfo.length];
        commandQueue = new short[2000];
    }

    public void createOffscreen(int width, int height) {
        cellWidth = width;
        cellHeight = height;
        // + binds tighter than <<, so the buffer is (width + 4) * 8 pixels wide and height * 8
        // high; 26 by 40 gives 240 by 320.
        bufferWidth = width + 4 << 3;
        bufferHeight = height << 3;
        buffer = null;
        bufferGraphics = null;
        directGraphics = null;
        buffer = Image.createImage(bufferWidth, bufferHeight);
        bufferGraphics = buffer.getGraphics();
        directGraphics = DirectUtils.getDirectGraphics(bufferGraphics);
    }

    private void blitRegion(int x, int y, int w, int h, int scroll) {
    }

    /**
     * When high is below low, any value not below low comes back as high; clamp(5, 0, -10) gives
     * -10.
     */
    private int clamp(int value, int low, int high) {
        if (value < low) {
            return low;
        }
        if (value > high) {
            return high;
        }
        return value;
    }

    public void resetScroll(int x, int y) {
        offsetX = 0;
        offsetY = 0;
        // Starts 8 pixels before the requested point and stays within the map; the cast keeps only
        // the low 16 bits.
        scrollX = (short) clamp(x - 8, 0, mapWidth - bufferWidth);
        scrollY = (short) clamp(y - 8, 0, mapHeight - bufferHeight);
    }

    public void scrollTo(int x, int y) {
        int target;
        int stripEnd;
        int stripStart;
        int dx;
        // The target may run up to 16 pixels past the last buffer-sized position in the map.
        target = clamp(x, 0, mapWidth - bufferWidth + 16);
        while (offsetX > target) {
            // Steps left only to the multiple of 8 below offsetX: from 21 the step is 5, from 16
            // it is 8, and each step is cut to the distance that remains.
            dx = offsetX - (offsetX - 1 & -8);
            if (dx > offsetX - target) {
                dx = offsetX - target;
            }
            offsetX -= dx;
            // Only inside this band does scrollX follow the offset and a strip of the buffer go
            // through blitRegion.
            if (offsetX >= 8 && offsetX < (mapWidth - bufferWidth + 8)) {
                scrollX -= dx;
                stripStart = (scrollX & 0x7) * cellHeight & -8;
                stripEnd = ((scrollX & 0x7) + dx) * cellHeight & -8;
                blitRegion((scrollX & -8) % bufferWidth, stripStart, 8, stripEnd - stripStart,
                        cellWidth);
            }
        }
        while (offsetX < target) {
            // Steps right to the next multiple of 8: from 21 the step is 3, from 24 it is 8.
            dx = (offsetX + 8 & -8) - offsetX;
            if (dx > target - offsetX) {
                dx = target - offsetX;
            }
            offsetX += dx;
            if (offsetX > 8 && offsetX <= (mapWidth - bufferWidth + 8)) {
                stripStart = (scrollX & 0x7) * cellHeight & -8;
                stripEnd = ((scrollX & 0x7) + dx) * cellHeight & -8;
                // x is reused to keep scrollX from before the step, so the strip is taken at the
                // old position.
                x = scrollX;
                scrollX += dx;
                blitRegion((x & -8) % bufferWidth, stripStart, 8, stripEnd - stripStart,
                        -cellWidth);
            }
        }
        // The vertical pass repeats the horizontal one with bufferHeight, cellWidth and rowStep.
        target = clamp(y, 0, mapHeight - bufferHeight + 16);
        while (offsetY > target) {
            dx = offsetY - (offsetY - 1 & -8);
            if (dx > offsetY - target) {
                dx = offsetY - target;
            }
            offsetY -= dx;
            if (offsetY >= 8 && offsetY < (mapHeight - bufferHeight + 8)) {
                scrollY -= dx;
                stripStart = (scrollY & 0x7) * cellWidth & -8;
                stripEnd = ((scrollY & 0x7) + dx) * cellWidth & -8;
                blitRegion(stripStart, (scrollY & -8) % bufferHeight, stripEnd - stripStart, 8,
                        rowStep * cellHeight);
            }
        }
        while (offsetY < target) {
            dx = (offsetY + 8 & -8) - offsetY;
            if (dx > target - offsetY) {
                dx = target - offsetY;
            }
            offsetY += dx;
            if (offsetY > 8 && offsetY <= (mapHeight - bufferHeight + 8)) {
                stripStart = (scrollY & 0x7) * cellWidth & -8;
                stripEnd = ((scrollY & 0x7) + dx) * cellWidth & -8;
                x = scrollY;
                scrollY += dx;
                blitRegion(stripStart, (x & -8) % bufferHeight, stripEnd - stripStart, 8,
                        -rowStep * cellHeight);
            }
        }
    }

    public void loadSpriteImage(int spriteIndex, int groupIndex) {
        byte[] data = spriteInfo[spriteIndex];
        byte[] group = spriteGroups[groupIndex];
        try {
            // The resource is "/group_sprite_byte2_byte3.png"; group 0, sprite 186 with bytes 3
            // and -5 gives "/0_186_3_-5.png". Any failure leaves the slot null, so paint tries
            // again on its next use.
            String filename = new StringBuffer().append(groupIndex).append("_")
                    .append(spriteIndex).append("_").append(data[2]).append(
                            "_").append(data[3]).append(".png").toString();
            Image image = Image.createImage(new StringBuffer().append("/")
                    .append(filename).toString());
            spriteImages[groupIndex][spriteIndex] = image;
        } catch (Exception e) {
        }
    }

    /**
     * Appends one six-short record. paint reads its slots as posX, posY, parm1, parm2 and type,
     * and the trailing 1 makes paint draw it as a sprite. Nothing checks the length, so a 334th
     * record without clearQueue overruns the 2000-short array. Values outside the short range
     * wrap.
     */
    public synchronized void queueSprite(int posX, int posY, int parm1,
            int parm2, int type) {
        commandQueue[queueLength++] = (short) posX;
        commandQueue[queueLength++] = (short) posY;
        commandQueue[queueLength++] = (short) parm1;
        commandQueue[queueLength++] = (short) parm2;
        commandQueue[queueLength++] = (short) type;
        commandQueue[queueLength++] = 1;
    }

    /**
     * Same layout as queueSprite; the trailing 0 makes paint read type as a shape code: 0 colour,
     * 1 line, 2 and 3 ellipse, 4 and 5 rectangle, 6 and 7 rounded rectangle, 9 stroke style.
     */
    public synchronized void queueShape(int posX, int posY, int parm1,
            int parm2, int type) {
        commandQueue[queueLength++] = (short) posX;
        commandQueue[queueLength++] = (short) posY;
        commandQueue[queueLength++] = (short) parm1;
        commandQueue[queueLength++] = (short) parm2;
        commandQueue[queueLength++] = (short) type;
        commandQueue[queueLength++] = 0;
    }

    public synchronized void clearQueue() {
        // Only the length is reset; later records overwrite the old ones.
        queueLength = 0;
    }

    /**
     * Draws the background, replays the queue into the buffer shifted by the scroll offset, copies
     * the buffer to the screen at x, y, then adds the overlays.
     */
    public synchronized void paint(ScreenGraphics screenGraphics, int x, int y) {
        // The background is drawn straight to the screen too, so it shows around the buffer's
        // position.
        screenGraphics.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        if (buffer != null) {
            // In the buffer the background is shifted by the scroll offset, so the scene scrolls
            // under the queued drawing.
            bufferGraphics.drawImage(backgroundImage, -offsetX, -offsetY,
                    Graphics.LEFT | Graphics.TOP);
            int clipX = 0;
            int clipY = 0;
            int clipWidth = 0;
            int clipHeight = 0;
            // clip state: 1 = clip set, keep it for the next command; 2 = restore after this command
            int clipState = 0;
            try {
                int i = 0;
                // Reads whole records; both queue methods add six shorts each, so queueLength
                // stays a multiple of 6.
                while (i < queueLength) {
                    int posX = commandQueue[i++];
                    int posY = commandQueue[i++];
                    int parm1 = commandQueue[i++];
                    int parm2 = commandQueue[i++];
                    int type = commandQueue[i++];
                    int drawType = commandQueue[i++];
                    lastParm1 = parm1;
                    lastParm2 = parm2;
                    if (drawType == 0) {
                        switch (type) {
                        case 0:
                            // posX, posY, parm1 and parm2 are alpha, red, green and blue; each
                            // must be 0 to 255 or it spills into the next byte. 255, 255, 0, 0
                            // gives 0xFFFF0000, opaque red.
                            directGraphics.setARGBColor((posX << 24)
                                    + (posY << 16) + (parm1 << 8) + parm2);
                            break;
                        case 1:
                            bufferGraphics.drawLine(posX - offsetX, posY
                                    - offsetY, parm1 - offsetX, parm2 - offsetY);
                            break;
                        case 2:
                            // posX and posY are the centre; subtracting half the width and height
                            // gives the top-posX corner.
                            bufferGraphics.drawArc(posX - offsetX
                                    - (parm1 >> 1), posY - offsetY
                                    - (parm2 >> 1), parm1, parm2, 0, 360);
                            break;
                        case 3:
                            bufferGraphics.fillArc(posX - offsetX
                                    - (parm1 >> 1), posY - offsetY
                                    - (parm2 >> 1), parm1, parm2, 0, 360);
                            break;
                        case 4:
                            bufferGraphics.drawRect(posX - offsetX, posY
                                    - offsetY, parm1, parm2);
                            break;
                        case 5:
                            bufferGraphics.fillRect(posX - offsetX, posY
                                    - offsetY, parm1, parm2);
                            break;
                        case 6:
                            bufferGraphics.drawRoundRect(posX - offsetX, posY
                                    - offsetY, parm1, parm2, 5, 5);
                            break;
                        case 7:
                            bufferGraphics.fillRoundRect(posX - offsetX, posY
                                    - offsetY, parm1, parm2, 5, 5);
                            break;
                        case 9:
                            // posX is passed as the stroke style, Graphics.SOLID or
                            // Graphics.DOTTED; shape codes without a case, such as 8, draw
                            // nothing.
                            bufferGraphics.setStrokeStyle(posX);
                            break;
                        }
                    } else if (drawType == 2) {
                        // drawType 2 is a clip command: types 0 and 1 save the current clip and
                        // set the shifted rectangle, type 0 for the next record only, type 1 until
                        // a type 2 record, after which the saved clip returns. A second type 1
                        // saves the already narrowed clip.
                        if (type != 0 && type != 1) {
                            if (type == 2) {
                                clipState = 2;
                            }
                        } else {
                            if (type == 0) {
                                clipState = 1;
                            }
                            clipX = bufferGraphics.getClipX();
                            clipY = bufferGraphics.getClipY();
                            clipWidth = bufferGraphics.getClipWidth();
                            clipHeight = bufferGraphics.getClipHeight();
                            bufferGraphics.setClip(posX - offsetX, posY
                                    - offsetY, parm1, parm2);
                        }
                    } else {
                        // parm1 is the sprite index and parm2 the group.
                        byte[] spriteRec = spriteInfo[parm1];
                        if (spriteImages[parm2][parm1] == null) {
                            loadSpriteImage(parm1, parm2);
                        }
                        // Type 0 draws untransformed, moved up and left by record bytes 2 and 3.
                        if (type == 0) {
                            bufferGraphics.drawImage(spriteImages[parm2][parm1],
                                    posX - offsetX - spriteRec[2], posY
                                            - offsetY - spriteRec[3], Graphics.LEFT | Graphics.TOP);
                        } else {
                            int w = 0;
                            int h = 0;
                            int flip = 0;
                            // Types 1 to 7 pick a DirectGraphics transform and offsets from record
                            // bytes 0 to 3; type 2 with bytes 20, 10, 5, 3 draws at posX - 15,
                            // posY - 7. Any other type draws untransformed at posX, posY.
                            switch (type) {
                            case 1:
                                w = spriteRec[1] - spriteRec[3];
                                h = spriteRec[2];
                                flip = DirectGraphics.ROTATE_270;
                                break;
                            case 2:
                                w = spriteRec[0] - spriteRec[2];
                                h = spriteRec[1] - spriteRec[3];
                                flip = DirectGraphics.ROTATE_180;
                                break;
                            case 3:
                                w = spriteRec[3];
                                h = spriteRec[0] - spriteRec[2];
                                flip = DirectGraphics.ROTATE_90;
                                break;
                            case 4:
                                w = spriteRec[0] - spriteRec[2];
                                h = spriteRec[3];
                                flip = DirectGraphics.FLIP_HORIZONTAL;
                                break;
                            case 5:
                                w = spriteRec[2];
                                h = spriteRec[1] - spriteRec[3];
                                flip = DirectGraphics.FLIP_VERTICAL;
                                break;
                            case 6:
                                w = spriteRec[3];
                                h = spriteRec[2];
                                flip = DirectGraphics.FLIP_VERTICAL
                                        | DirectGraphics.ROTATE_90;
                                break;
                            case 7:
                                w = spriteRec[1] - spriteRec[3];
                                h = spriteRec[0] - spriteRec[2];
                                flip = DirectGraphics.ROTATE_90
                                        | DirectGraphics.FLIP_HORIZONTAL;
                                break;
                            }
                            directGraphics.drawImage(spriteImages[parm2][parm1],
                                    posX - offsetX - w, posY - offsetY - h,
                                    Graphics.LEFT | Graphics.TOP, flip);
                        }
                    }
                    // A clip from a type 0 record moves to state 2 within the same pass, so the
                    // next record is drawn clipped and the saved clip returns right after it.
                    if (clipState == 1) {
                        clipState = 2;
                    } else if (clipState == 2) {
                        bufferGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
                        clipState = 0;
                    }
                }
            } catch (Exception e) {
                // One failing record ends the replay for this frame; the rest of the queue is
                // skipped, but the buffer is still shown.
                System.out.println(lastParm2 + " : " + lastParm1 + " SPRITE Ex "
                        + e);
            }
            screenGraphics.drawImage(buffer, x, y, Graphics.LEFT | Graphics.TOP);
            // Screen states 10 to 14 use group 0 sprite 170 in the bottom-right corner; all others
            // use group 0 sprite 186.
            if (screenState != 10
                    && screenState != 11
                    && screenState != 12
                    && screenState != 13
                    && screenState != 14) {
                if (spriteImages[0][186] == null) {
                    loadSpriteImage(186, 0);
                }
                screenGraphics.drawImage(spriteImages[0][186], PoolCanvas.canvasWidth
                        - spriteImages[0][186].getWidth(),
                        PoolCanvas.canvasHeight
                                - spriteImages[0][186].getHeight(),
                        Graphics.LEFT | Graphics.TOP);
            } else {
                if (spriteImages[0][170] == null) {
                    loadSpriteImage(170, 0);
                }
                screenGraphics.drawImage(spriteImages[0][170], PoolCanvas.canvasWidth
                        - spriteImages[0][170].getWidth(),
                        PoolCanvas.canvasHeight
                                - spriteImages[0][170].getHeight(),
                        Graphics.LEFT | Graphics.TOP);
            }
            // The extra overlay is group 1 sprite 186, one pixel from the left edge, on the bottom
            // edge.
            if (showExtra) {
                if (spriteImages[1][186] == null) {
                    loadSpriteImage(186, 1);
                }
                screenGraphics.drawImage(spriteImages[1][186], 1,
                        PoolCanvas.canvasHeight
                                - spriteImages[1][186].getHeight(),
                        Graphics.LEFT | Graphics.TOP);
            }
        }
    }
}
