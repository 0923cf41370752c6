package com.wellaren.puzzlekids.coloringbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.wellaren.puzzlekids.GameConfig;

/**
 * The coloring canvas. pictureBitmap is the page; canvasBitmap is a copy of it that takes the
 * paint. The tool comes from the state DrawActivityColoringBook keeps: GameConfig.coloringTool 0 is
 * the bucket, 1 the crayon and 2 the eraser (which also sets GameConfig.erasing), the stroke
 * width is GameConfig.strokeWidth, and while DrawActivityColoringBook.patternMode is set the paint
 * is the chosen pattern or glitter tile instead of the color. Every tool writes pixels into
 * canvasBitmap, and onDraw shows that bitmap, so the drawing cache holds all of it.
 */
public class DrawingPicture extends View {
    boolean paintEnabled = true;
    Bitmap pictureBitmap;
    Bitmap canvasBitmap;
    private Canvas drawCanvas;
    private int pathColor;
    private Bitmap patternBitmap;
    private float lastX, lastY;

    public DrawingPicture(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts a fresh painted layer: a mutable copy of the page.
     */
    void setupCanvas() {
        canvasBitmap = pictureBitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawCanvas = new Canvas(canvasBitmap);
        invalidate();
    }

    void setPathColor(int color) {
        pathColor = color;
    }

    /**
     * Only the pattern ("patt_N") and glitter ("g_N") drawables become the fill tile; any other
     * name leaves the tile as it was.
     */
    void setPattern(String name) {
        if (name == null || !name.matches("(patt|g)_\\d+")) {
            return;
        }
        int id = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
        if (id != 0) {
            patternBitmap = BitmapFactory.decodeResource(getResources(), id);
        }
    }

    /**
     * Draws the sticker into the painted layer, a quarter of the canvas high, in the middle.
     */
    void addSticker(int drawableId) {
        if (drawCanvas == null) {
            return;
        }
        Bitmap sticker = BitmapFactory.decodeResource(getResources(), drawableId);
        int height = Math.max(1, canvasBitmap.getHeight() / 4);
        int width = Math.max(1, sticker.getWidth() * height / sticker.getHeight());
        sticker = Bitmap.createScaledBitmap(sticker, width, height, true);
        drawCanvas.drawBitmap(sticker, (DrawActivityColoringBook.canvasWidth - width) / 2f,
                (DrawActivityColoringBook.canvasHeight - height) / 2f, null);
        invalidate();
    }

    /**
     * Back to the page as it was loaded.
     */
    void clearCanvas() {
        if (pictureBitmap != null) {
            setupCanvas();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvasBitmap != null) {
            canvas.drawBitmap(canvasBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!paintEnabled || canvasBitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (GameConfig.coloringTool == 0) {
                    fill((int) x, (int) y);
                } else if (GameConfig.coloringTool > 0) {
                    stroke(x, y, x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (GameConfig.coloringTool > 0) {
                    stroke(lastX, lastY, x, y);
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /**
     * A page pixel counts as outline when it is mostly opaque and darker than mid grey, so the
     * grey edge of an anti-aliased line is filled over.
     */
    private static boolean isOutline(int pixel) {
        int brightness = (((pixel >> 16) & 0xFF) * 299 + ((pixel >> 8) & 0xFF) * 587 + (pixel & 0xFF) * 114) / 1000;
        return (pixel >>> 24) >= 128 && brightness < 128;
    }

    /**
     * The paint at (x, y): the page itself for the eraser, the tile in pattern mode, else the
     * color.
     */
    private int paintAt(int x, int y, int pagePixel) {
        if (GameConfig.erasing) {
            return pagePixel;
        }
        if (DrawActivityColoringBook.patternMode && patternBitmap != null) {
            return patternBitmap.getPixel(x % patternBitmap.getWidth(), y % patternBitmap.getHeight());
        }
        return pathColor;
    }

    /**
     * Scanline fill of the 4-connected region of the page around (x, y), bounded by the page's
     * outline; a tap on the outline fills nothing.
     */
    private void fill(int x, int y) {
        int w = canvasBitmap.getWidth();
        int h = canvasBitmap.getHeight();
        if (x < 0 || y < 0 || x >= w || y >= h) {
            return;
        }
        int[] page = new int[w * h];
        pictureBitmap.getPixels(page, 0, w, 0, 0, w, h);
        if (isOutline(page[y * w + x])) {
            return;
        }
        int[] painted = new int[w * h];
        canvasBitmap.getPixels(painted, 0, w, 0, 0, w, h);
        boolean[] done = new boolean[w * h];
        int[] stack = new int[64];
        int size = 0;
        stack[size++] = y * w + x;
        while (size > 0) {
            int p = stack[--size];
            if (done[p] || isOutline(page[p])) {
                continue;
            }
            int row = p / w * w;
            int left = p;
            while (left > row && !done[left - 1] && !isOutline(page[left - 1])) {
                left--;
            }
            int right = p;
            while (right < row + w - 1 && !done[right + 1] && !isOutline(page[right + 1])) {
                right++;
            }
            for (int i = left; i <= right; i++) {
                done[i] = true;
                painted[i] = paintAt(i - row, row / w, page[i]);
            }
            for (int next = -w; next <= w; next += 2 * w) {
                if (row + next < 0 || row + next >= w * h) {
                    continue;
                }
                for (int i = left; i <= right; i++) {
                    int q = i + next;
                    if (!done[q] && !isOutline(page[q]) && (i == left || done[q - 1] || isOutline(page[q - 1]))) {
                        if (size == stack.length) {
                            stack = java.util.Arrays.copyOf(stack, size * 2);
                        }
                        stack[size++] = q;
                    }
                }
            }
        }
        canvasBitmap.setPixels(painted, 0, w, 0, 0, w, h);
    }

    /**
     * Paints a round-ended line of width GameConfig.strokeWidth from (x0, y0) to (x1, y1).
     */
    private void stroke(float x0, float y0, float x1, float y1) {
        float r = Math.max(1, GameConfig.strokeWidth) / 2f;
        int left = Math.max(0, (int) Math.floor(Math.min(x0, x1) - r));
        int top = Math.max(0, (int) Math.floor(Math.min(y0, y1) - r));
        int right = Math.min(canvasBitmap.getWidth() - 1, (int) Math.ceil(Math.max(x0, x1) + r));
        int bottom = Math.min(canvasBitmap.getHeight() - 1, (int) Math.ceil(Math.max(y0, y1) + r));
        if (left > right || top > bottom) {
            return;
        }
        int w = right - left + 1;
        int h = bottom - top + 1;
        int[] painted = new int[w * h];
        int[] page = new int[w * h];
        canvasBitmap.getPixels(painted, 0, w, left, top, w, h);
        pictureBitmap.getPixels(page, 0, w, left, top, w, h);
        float dx = x1 - x0;
        float dy = y1 - y0;
        float length = dx * dx + dy * dy;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                float px = left + i + 0.5f;
                float py = top + j + 0.5f;
                float t = length == 0 ? 0 : Math.max(0, Math.min(1, ((px - x0) * dx + (py - y0) * dy) / length));
                float ex = px - (x0 + t * dx);
                float ey = py - (y0 + t * dy);
                if (ex * ex + ey * ey <= r * r) {
                    painted[j * w + i] = paintAt(left + i, top + j, page[j * w + i]);
                }
            }
        }
        canvasBitmap.setPixels(painted, 0, w, left, top, w, h);
    }
}
