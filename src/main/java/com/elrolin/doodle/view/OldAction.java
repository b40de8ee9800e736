/*
 * Models the drawing actions on a canvas: each action paints itself through draw, may be extended
 * by move during a gesture, and may write its pixels out through cacheToFile. BasePath turns a
 * drawable into a stamp tinted with the stroke color. It collects touch points, has Route
 * interpolate them into stamp positions, and stamps each new segment into an offscreen cache
 * bitmap, which draw copies to the target canvas. After cacheToFile saves that cache as a PNG in
 * the app cache directory and frees it, draw reloads the file for each paint. The five tool
 * classes each wrap one BasePath with fixed settings, while the eraser, marker, image, text and
 * pattern actions draw paths, bitmaps or text directly.
 */
package com.elrolin.doodle.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.FloatMath;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.elrolin.doodle.MyApplication;
import com.elrolin.doodle.R;
import com.elrolin.doodle.util.Particle;
import com.elrolin.doodle.util.Route;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/***
 * 动作的基类
 */
@Deprecated
public class OldAction {
    /**
     * Name of the subdirectory under the app cache directory where BasePath writes its PNGs and
     * reads them back.
     */
    public static final String ACTION_BITMAP_CACHE = "ActionBitmapCache";
    /**
     * Subclasses built with the no-argument constructor keep this black default.
     */
    public int color = Color.BLACK;
    public Paint.Style paintStyle;

    OldAction() {
    }

    OldAction(int color) {
        this.color = color;
    }

    /***
     * 子类需要实现的方法
     *
     * @param canvas
     * @param paint
     */
    public void draw(Canvas canvas, Paint paint) {
    }

    /**
     * The base does nothing; stroke subclasses append the point to their shape.
     */
    public void move(float mX, float mY) {
    }

    /**
     * The base does nothing; only BasePath and the classes that delegate to it write pixels to
     * disk.
     */
    public void cacheToFile() {
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Paint.Style getPaintStyle() {
        return paintStyle;
    }

    public void setPaintStyle(Paint.Style paintStyle) {
        this.paintStyle = paintStyle;
    }

    /**
     * A textured stroke made of repeated stamps. The constructor records the first point. The
     * second point creates the cache and stamps the first segment. Every later point stamps only
     * its own segment.
     */
    public static class BasePath extends OldAction {

        /**
         * Raw touch points in arrival order; move reads the last two or three of them to build
         * each segment.
         */
        ArrayList<Particle> path = new ArrayList<Particle>();
        /**
         * Interpolated stamp positions from Route, accumulated across all segments;
         * initCacheBitmap replays it when the cache is created.
         */
        Route route = new Route();
        /**
         * Offscreen copy of every stamp so far, or null after cacheToFile or between reloads in
         * draw.
         */
        private Bitmap cacheBitmap;
        private Canvas cacheCanvas;
        /**
         * Size of the cache bitmap, also used as the exact target size when the saved PNG is
         * reloaded.
         */
        private int cacheBitmapW;
        private int cacheBitmapH;
        ;
        /**
         * Set from the wall-clock time in initCacheBitmap; non-null together with a null
         * cacheBitmap sends draw to the file branch.
         */
        private String cacheFileName;
        private Paint cachePaint;
        /**
         * The tinted stamp scaled to size by size pixels; cacheToFile recycles it and sets it to
         * null.
         */
        private Bitmap bitmap;
        /**
         * alpha goes onto cachePaint; spacing divides size into the step passed to Route, e.g.
         * size 30 with spacing 10 gives 3.0.
         */
        private int alpha, spacing;
        /**
         * When true, each stamp is scaled to its point's width instead of drawn at full size.
         */
        private Boolean dynamicWidth;
        float size;
        /**
         * When true, the canvas is rotated by each point's angle around that point before
         * stamping.
         */
        boolean angle;
        int index;
        private long timeCount;//测试总运行时间

        public static int count = 0;
        /**
         * Counts this instance's reloads from disk, used only in the log.
         */
        private int fileCount = 0;

        /**
         * Builds the stamp, then calls move once so the first point is in path; no cache exists
         * until the second point.
         */
        public BasePath(Boolean dynamicWidth, int alpha, boolean angle, int spacing, float x, float y, int size, int color, Resources resources, int drawable, int cacheBitmapW, int cacheBitmapH) {
            super(color);
            this.dynamicWidth = dynamicWidth;
            this.cacheBitmapW = cacheBitmapW;
            this.cacheBitmapH = cacheBitmapH;
            this.size = size;
            this.angle = angle;
            this.alpha = alpha;
            this.spacing = spacing;
            // Each casualStroke pass keeps the color only where its source is transparent. Two
            // passes therefore give the drawable's own shape filled with the color, when the color
            // is opaque.
            bitmap = OldAction.casualStroke(OldAction.casualStroke(drawable, color, resources), color, resources);
            Bitmap scaledBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas scaledCanvas = new Canvas(scaledBitmap);
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            // size is a float, so the ratio keeps its fraction: a 64-pixel stamp with size 30
            // scales by 0.46875.
            matrix.postScale(this.size / bitmap.getWidth(), this.size / bitmap.getHeight());
            scaledCanvas.drawBitmap(bitmap, matrix, null);
            // Frees the full-size tinted stamp once its scaled copy exists.
            bitmap.recycle();
            bitmap = scaledBitmap;
            move(x, y);
        }

        public void initCacheBitmap(int cacheBitmapW, int cacheBitmapH) {
            // Static count of cache bitmaps alive across all strokes; cacheToFile decrements it
            // only after a successful write.
            count++;
            Log.e("TGA", "当前内存中单步缓存图片数" + count);
            // Covers the whole cache area, so stamps keep their canvas coordinates and draw can
            // copy it at 0,0.
            cacheBitmap = Bitmap.createBitmap(cacheBitmapW, cacheBitmapH, Bitmap.Config.ARGB_8888);
            if (cacheBitmap != null) {
                cacheCanvas = new Canvas(cacheBitmap);
                cachePaint = new Paint();
                // Every stamp drawn into the cache goes through this paint, so alpha applies per
                // stamp and overlapping stamps build up.
                cachePaint.setAntiAlias(false);
                cachePaint.setDither(true);
                cachePaint.setAlpha(alpha);
            }
            cacheFileName = System.currentTimeMillis() + "";
        }

        /**
         * Takes one of three branches: copy the in-memory cache, reload the saved PNG, or stamp
         * the route directly.
         */
        public void draw(Canvas canvas, Paint paint) {
            if (cacheBitmap != null) {
                canvas.drawBitmap(cacheBitmap, 0, 0, paint);
            } else if (cacheFileName != null) {//内存垃圾回收 读本地文件
                File dir = new File(MyApplication.getApplication().getCacheDir(), ACTION_BITMAP_CACHE);
                File file = new File(dir, cacheFileName);
                Log.e("TGA", "读本地文件..." + (++fileCount));
                // EXACTLY scaling to the cache size makes the reloaded image line up with the
                // canvas at 0,0.
                cacheBitmap = ImageLoader.getInstance().loadImageSync("file://" + file.getAbsolutePath(), new ImageSize(cacheBitmapW, cacheBitmapH), new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).build());
                if (cacheBitmap == null) {
                    Log.e("TGA", "本地文件读空!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"
                            + "file://" + file.getAbsolutePath());
                }
                if (cacheBitmap != null) {
                    canvas.drawBitmap(cacheBitmap, 0, 0, paint);
                }
                if (cacheBitmap != null) {
                    cacheBitmap.recycle();
                }
                // Dropping the bitmap again means every later draw repeats the file read instead
                // of holding the image in memory.
                cacheBitmap = null;
            } else {
                // Reached only before the second point, because initCacheBitmap sets
                // cacheFileName; route is still empty then, so no stamps are drawn here.
                long start = SystemClock.currentThreadTimeMillis();
                paint.setAntiAlias(false);
                paint.setDither(true);
                paint.setColor(color);
                paint.setAlpha(alpha);
                paint.setStrokeWidth(size);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                for (int i = 0; i < route.size(); i++) {
                    Particle point = route.get(i);
                    if (angle) canvas.save();
                    if (angle) canvas.rotate(point.angle, point.x, point.y);
                    if (dynamicWidth) {
                        android.graphics.Matrix matrix = new android.graphics.Matrix();
                        // Shrinks the stamp to the point's width and centers it on the point:
                        // width 15 on a 30-pixel stamp gives scale 0.5, offset by 7.5 on each
                        // axis.
                        float scale = point.width / bitmap.getWidth();
                        matrix.postScale(scale, scale);
                        matrix.postTranslate(point.x - ((scale * bitmap.getWidth()) / 2),
                                point.y - ((scale * bitmap.getHeight()) / 2));
                        canvas.drawBitmap(bitmap, matrix, cachePaint);
                    } else {
                        canvas.drawBitmap(bitmap, point.x - bitmap.getWidth() / 2,
                                point.y - bitmap.getHeight() / 2, paint);
                    }
                    if (angle) canvas.restore();
                }
                // Clears every setting on the caller's paint, not just the ones set above.
                paint.reset();
                long end = SystemClock.currentThreadTimeMillis();
                timeCount = end - start;
            }
        }

        /**
         * The first point gets full width and no stamps. The second gets a straight segment from
         * the first point. Every later point gets a smooth segment through the last three points,
         * each stamped into the cache as it arrives.
         */
        @Override
        public void move(float mX, float mY) {
            Particle point = new Particle(mX, mY);
            path.add(point);
            if (path.size() == 1) {
                point.width = size;
            } else if (path.size() < 3) {
                point.width = size;
                // The step between stamps is size / spacing, in the same units as the coordinates.
                Route segment = Route.calculateLinePoints(angle, path.get(0), path.get(1), size / spacing);
                route.addAll(segment);
                // Once the cache exists, only the new segment is stamped, so the cost per point
                // stays with the segment length.
                if (cacheCanvas != null) {
                    for (int i = 0; i < segment.size(); i++) {
                        Particle routePoint = segment.get(i);
                        if (angle) cacheCanvas.save();
                        if (angle) cacheCanvas.rotate(routePoint.angle, routePoint.x, routePoint.y);
                        if (dynamicWidth) {
                            android.graphics.Matrix matrix = new android.graphics.Matrix();
                            float scale = routePoint.width / bitmap.getWidth();
                            matrix.postScale(scale, scale);
                            matrix.postTranslate(routePoint.x - ((scale * bitmap.getWidth()) / 2), routePoint.y - ((scale * bitmap.getHeight()) / 2));
                            cacheCanvas.drawBitmap(bitmap, matrix, cachePaint);
                        } else {
                            cacheCanvas.drawBitmap(bitmap, routePoint.x - bitmap.getWidth() / 2, routePoint.y - bitmap.getHeight() / 2, cachePaint);
                        }
                        if (angle) cacheCanvas.restore();
                    }
                } else {
                    // Creating the cache replays all of route, which at the second point holds
                    // only the segment just added.
                    initCacheBitmap(cacheBitmapW, cacheBitmapH);
                    for (int i = 0; i < route.size(); i++) {
                        Particle routePoint = route.get(i);
                        if (angle) cacheCanvas.save();
                        if (angle) cacheCanvas.rotate(routePoint.angle, routePoint.x, routePoint.y);
                        if (dynamicWidth) {
                            android.graphics.Matrix matrix = new android.graphics.Matrix();
                            float scale = routePoint.width / bitmap.getWidth();
                            matrix.postScale(scale, scale);
                            matrix.postTranslate(routePoint.x - ((scale * bitmap.getWidth()) / 2), routePoint.y - ((scale * bitmap.getHeight()) / 2));
                            cacheCanvas.drawBitmap(bitmap, matrix, cachePaint);
                        } else {
                            cacheCanvas.drawBitmap(bitmap, routePoint.x - bitmap.getWidth() / 2, routePoint.y - bitmap.getHeight() / 2, cachePaint);
                        }
                        if (angle) cacheCanvas.restore();
                    }
                }
            } else {
                // The three newest points; Route builds the next segment from them.
                Particle point1 = path.get(path.size() - 3);
                Particle point2 = path.get(path.size() - 2);
                Particle point3 = path.get(path.size() - 1);
                // Width falls as the last step grows: size 20 with a 40-pixel step gives 20 × 20 /
                // 40 = 10. A 10-pixel step gives 40, capped to 20 below. A zero step gives
                // infinity, which the cap also turns into size.
                float distance = FloatMath.sqrt((point2.x - point3.x) * (point2.x - point3.x) + (point2.y - point3.y) * (point2.y - point3.y));
                point3.width = size * (size / distance);
                point3.width = point3.width > size ? size : point3.width;
                Route segment = Route.calculateSmoothLinePoints(angle, point1, point2, point3, size / spacing);
                route.addAll(segment);
                if (cacheCanvas != null) {
                    for (int i = 0; i < segment.size(); i++) {
                        Particle routePoint = segment.get(i);
                        if (angle) cacheCanvas.save();
                        if (angle) cacheCanvas.rotate(routePoint.angle, routePoint.x, routePoint.y);
                        if (dynamicWidth) {
                            android.graphics.Matrix matrix = new android.graphics.Matrix();
                            float scale = routePoint.width / bitmap.getWidth();
                            matrix.postScale(scale, scale);
                            matrix.postTranslate(routePoint.x - ((scale * bitmap.getWidth()) / 2), routePoint.y - ((scale * bitmap.getHeight()) / 2));
                            cacheCanvas.drawBitmap(bitmap, matrix, cachePaint);
                        } else {
                            cacheCanvas.drawBitmap(bitmap, routePoint.x - bitmap.getWidth() / 2, routePoint.y - bitmap.getHeight() / 2, cachePaint);
                        }
                        if (angle) cacheCanvas.restore();
                    }
                } else {
                    // Replays the whole route, so earlier segments also land in a newly created
                    // cache.
                    initCacheBitmap(cacheBitmapW, cacheBitmapH);
                    for (int i = 0; i < route.size(); i++) {
                        Particle routePoint = route.get(i);
                        if (angle) cacheCanvas.save();
                        if (angle) cacheCanvas.rotate(routePoint.angle, routePoint.x, routePoint.y);
                        if (dynamicWidth) {
                            android.graphics.Matrix matrix = new android.graphics.Matrix();
                            float scale = routePoint.width / bitmap.getWidth();
                            matrix.postScale(scale, scale);
                            matrix.postTranslate(routePoint.x - ((scale * bitmap.getWidth()) / 2), routePoint.y - ((scale * bitmap.getHeight()) / 2));
                            cacheCanvas.drawBitmap(bitmap, matrix, cachePaint);
                        } else {
                            cacheCanvas.drawBitmap(bitmap, routePoint.x - bitmap.getWidth() / 2, routePoint.y - bitmap.getHeight() / 2, cachePaint);
                        }
                        if (angle) cacheCanvas.restore();
                    }
                }

            }
        }

        @Override
        public void cacheToFile() {
            if (cacheBitmap != null) {
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                File dir = new File(MyApplication.getApplication().getCacheDir(), ACTION_BITMAP_CACHE);
                if (!dir.exists()) dir.mkdirs();
                File file = new File(dir, cacheFileName);
                // When the file already exists, the method returns with the cache still in memory
                // and count unchanged.
                if (file.exists()) {
                    Log.e("TGA", "重复保存");
                    return;
                }
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    // PNG ignores the quality argument and keeps the alpha channel, which the
                    // transparent cache needs.
                    cacheBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                    cacheBitmap.recycle();
                    cacheBitmap = null;
                    // Runs only after the write and close succeed; on an exception the cache stays
                    // in memory and draw keeps copying it.
                    count--;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Erases along a smoothed path. DST_OUT removes the destination's alpha where the stroke
     * covers it, whatever the paint color.
     */
    public static class MyEraser extends OldAction {
        int size = 1;
        Path path = new Path();
        private float mX, mY;

        MyEraser() {
        }

        ;

        public MyEraser(float mX, float mY, int size, int color) {
            super(color);
            this.size = size;
            this.mX = mX;
            this.mY = mY;
            // A zero-length line makes a single tap leave a square mark, given the square cap set
            // in draw.
            path.moveTo(mX, mY);
            path.lineTo(mX, mY);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            // Works on a copy so the caller's paint keeps its own settings.
            Paint eraserPaint = new Paint(paint);
            eraserPaint.setDither(true);
            eraserPaint.setAlpha(0);
            // setColor also sets alpha from an opaque white, replacing the zero set just above, so
            // the stroke removes fully.
            eraserPaint.setColor(Color.WHITE);
            eraserPaint.setStrokeWidth(size);
            eraserPaint.setStyle(Paint.Style.STROKE);
            eraserPaint.setStrokeJoin(Paint.Join.ROUND);
            eraserPaint.setStrokeCap(Paint.Cap.SQUARE);
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawPath(path, eraserPaint);
        }

        @Override
        public void move(float mX, float mY) {
            float preX = this.mX;
            float preY = this.mY;
            float dx = Math.abs(mX - preX);
            float dy = Math.abs(mY - preY);
            // Once the finger moves 3 pixels or more on either axis, a quadratic curve runs to the
            // midpoint: from (0,0) to (10,4) it curves to (5,2) with control point (0,0), and
            // (10,4) becomes the anchor.
            if (dx >= 3 || dy >= 3) {
                float cX = (mX + preX) / 2;
                float cY = (mY + preY) / 2;
                path.quadTo(preX, preY, cX, cY);
                this.mX = mX;
                this.mY = mY;
            } else {
                // Smaller moves draw straight lines without moving the anchor, so small jitter
                // builds up against the same point until the 3-pixel threshold is crossed.
                path.lineTo(mX, mY);
            }
        }
    }

    /**
     * A semi-opaque marker stroke whose path is smoothed the same way as the eraser's.
     */
    public static class MyMark extends OldAction {
        int size = 1;
        Path path = new Path();
        private float mX, mY;

        MyMark() {
        }

        ;

        public MyMark(float mX, float mY, int size, int color) {
            super(color);
            // The stroke is 5 pixels wider than the requested size.
            this.size = size + 5;
            this.mX = mX;
            this.mY = mY;
            path.moveTo(mX, mY);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            paint.setAntiAlias(false);
            paint.setDither(true);
            paint.setColor(color);
            int alpha = paint.getAlpha();
            // Fixed at 230 of 255; the caller's alpha is saved first and restored after drawing.
            paint.setAlpha(230);
            paint.setStrokeWidth(size);
            Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.STROKE);
            Paint.Join join = paint.getStrokeJoin();
            paint.setStrokeJoin(Paint.Join.ROUND);
            Paint.Cap cap = paint.getStrokeCap();
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawPath(path, paint);
            // Cap, join, style and alpha are restored, while color, stroke width, anti-alias and
            // dither stay as set here.
            paint.setStrokeCap(cap);
            paint.setStrokeJoin(join);
            paint.setStyle(style);
            paint.setAlpha(alpha);
        }

        @Override
        public void move(float mX, float mY) {
            float preX = this.mX;
            float preY = this.mY;
            float dx = Math.abs(mX - preX);
            float dy = Math.abs(mY - preY);
            if (dx >= 3 || dy >= 3) {
                float cX = (mX + preX) / 2;
                float cY = (mY + preY) / 2;
                path.quadTo(preX, preY, cX, cY);
                this.mX = mX;
                this.mY = mY;
            } else {
                path.lineTo(mX, mY);
            }
        }
    }

    /**
     * A bitmap centered on a point and rotated around it; move moves the center.
     */
    public static class MyImage extends OldAction {
        Bitmap bitMap;
        float startY;
        float startX;
        int width, height;
        private float angle;

        public MyImage(float x, float y, Bitmap bitMap) {
            this.bitMap = bitMap;
            this.startX = x;
            this.startY = y;
        }

        public MyImage(float x, float y, Bitmap bitMap, float angle) {
            this.bitMap = bitMap;
            this.startX = x;
            this.startY = y;
            this.angle = angle;
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            paint.setAntiAlias(false);
            paint.setStyle(Paint.Style.FILL);
            // Rotating back by the same angle, instead of save and restore, returns the canvas to
            // its earlier transform.
            canvas.rotate(angle, startX, startY);
            canvas.drawBitmap(bitMap, startX - bitMap.getWidth() / 2, startY - bitMap.getHeight() / 2, paint);
            canvas.rotate(-angle, startX, startY);
        }

        @Override
        public void move(float mX, float mY) {
            startX = mX;
            startY = mY;
        }
    }

    /**
     * Chalk: fixed-width stamps at alpha 80, rotated per point, size plus 20 and spacing 10, so
     * size 10 gives 30-pixel stamps every 3 pixels.
     */
    public static class MyChalk2 extends OldAction {
        private BasePath basePath;

        public MyChalk2(float x, float y, int size, int color, Resources resources, int cacheBitmapW, int cacheBitmapH) {
            super(color);
            basePath = new BasePath(false, 80, true, 10, x, y, size + 20, color, resources, R.drawable.fenbi, cacheBitmapW, cacheBitmapH);
        }


        @Override
        public void draw(Canvas canvas, Paint paint) {
            basePath.draw(canvas, paint);
        }

        @Override
        public void move(float mX, float mY) {
            basePath.move(mX, mY);
        }

        @Override
        public void cacheToFile() {
            basePath.cacheToFile();
        }
    }

    /**
     * Crayon: settings like the chalk but with its own drawable and size plus 14.
     */
    public static class MyCrayon2 extends OldAction {
        private BasePath basePath;

        public MyCrayon2(float x, float y, int size, int color, Resources resources, int cacheBitmapW, int cacheBitmapH) {
            super(color);
            basePath = new BasePath(false, 80, true, 10, x, y, size + 14, color, resources, R.drawable.labi, cacheBitmapW, cacheBitmapH);
        }


        @Override
        public void draw(Canvas canvas, Paint paint) {
            basePath.draw(canvas, paint);
        }

        @Override
        public void move(float mX, float mY) {
            basePath.move(mX, mY);
        }

        @Override
        public void cacheToFile() {
            basePath.cacheToFile();
        }
    }

    /**
     * Pencil: faint alpha 21, no rotation, size plus 2 and spacing 5, so size 10 gives 12-pixel
     * stamps every 2.4 pixels.
     */
    public static class MyPath2 extends OldAction {
        private BasePath basePath;

        public MyPath2(float x, float y, int size, int color, Resources resources, int cacheBitmapW, int cacheBitmapH) {
            super(color);
            basePath = new BasePath(false, 21, false, 5, x, y, size + 2, color, resources, R.drawable.qianbi, cacheBitmapW, cacheBitmapH);
        }


        @Override
        public void draw(Canvas canvas, Paint paint) {
            basePath.draw(canvas, paint);
        }

        @Override
        public void move(float mX, float mY) {
            basePath.move(mX, mY);
        }

        @Override
        public void cacheToFile() {
            basePath.cacheToFile();
        }
    }

    /**
     * Highlighter: alpha 40, no rotation, size plus 24 and spacing 6.
     */
    public static class MyPathFluorescent2 extends OldAction {
        private BasePath basePath;

        public MyPathFluorescent2(float x, float y, int size, int color, Resources resources, int cacheBitmapW, int cacheBitmapH) {
            super(color);
            basePath = new BasePath(false, 40, false, 6, x, y, size + 24, color, resources, R.drawable.yingguang, cacheBitmapW, cacheBitmapH);
        }


        @Override
        public void draw(Canvas canvas, Paint paint) {
            basePath.draw(canvas, paint);
        }

        @Override
        public void move(float mX, float mY) {
            basePath.move(mX, mY);
        }

        @Override
        public void cacheToFile() {
            basePath.cacheToFile();
        }
    }

    /**
     * Brush: the only tool with per-point widths, at alpha 230 with spacing 30, so stamps sit size
     * / 30 apart.
     */
    public static class MyWritingBrush2 extends OldAction {
        private BasePath basePath;

        public MyWritingBrush2(float x, float y, int size, int color, Resources resources, int cacheBitmapW, int cacheBitmapH) {
            super(color);
            basePath = new BasePath(true, 230, false, 30, x, y, size + 5, color, resources, R.drawable.maobi, cacheBitmapW, cacheBitmapH);
        }


        @Override
        public void draw(Canvas canvas, Paint paint) {
            basePath.draw(canvas, paint);
        }

        @Override
        public void move(float mX, float mY) {
            basePath.move(mX, mY);
        }

        @Override
        public void cacheToFile() {
            basePath.cacheToFile();
        }
    }

    /**
     * Text centered on x, with y as the baseline, rotated around (x, y). move is not overridden,
     * so the text stays where it was placed.
     */
    public static class MyText extends OldAction {
        private float x;
        private Typeface typeFace;
        private float y;
        private float size;
        private float angle;
        /**
         * Shadows the inherited color; draw uses this field.
         */
        private int color;
        private String text;


        public MyText(float x, float y, float size, int color, float angle, String text, Typeface typeFace) {
            this.typeFace = typeFace;
            this.x = x;
            this.y = y;
            this.size = size;
            this.angle = angle;
            this.color = color;
            this.text = text;
        }


        @Override
        public void draw(Canvas canvas, Paint paint) {
            canvas.rotate(angle, x, y);
            paint.setAntiAlias(false);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(size);
            paint.setTypeface(typeFace);
            float textWidth = paint.measureText(text);
            // Subtracting half the measured width centers the text horizontally on x.
            canvas.drawText(text, x - textWidth / 2, y, paint);
            canvas.rotate(-angle, x, y);
        }
    }

    /**
     * Strokes a given path, rotated around (x, y). The path's own coordinates are used as they
     * are, without shifting them to (x, y).
     */
    public static class MyPattern extends OldAction {
        private float x;
        private float y;
        private float size;
        private float angle;
        private int color;
        Path path;

        public MyPattern(float x, float y, float size, float angle, int color, Path path) {
            this.x = x;
            this.y = y;
            this.size = size;
            this.angle = angle;
            this.color = color;
            this.path = path;
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            canvas.rotate(angle, x, y);
            paint.setAntiAlias(false);
            paint.setColor(color);
            paint.setStrokeWidth(size);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            canvas.rotate(-angle, x, y);
        }

        @Override
        public void move(float mX, float mY) {
        }
    }

    /**
     * Copies the drawable's bitmap, fills the copy with the color, then cuts out wherever the
     * drawable is opaque. This leaves the color only in the drawable's transparent areas. The
     * drawable must be a BitmapDrawable for the cast to work.
     */
    private static Bitmap casualStroke(int resID_drawable, int color, Resources res) {
        // The source here is the drawable's own bitmap, shared through the resource cache, so it
        // is not recycled here.
        Bitmap src = ((BitmapDrawable) res.getDrawable(resID_drawable)).getBitmap();
        Bitmap bmp = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bmp);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawPaint(paint);
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(src, 0, 0, paint);
        return bmp;
    }

    /**
     * The same tinting applied to a bitmap, except that src is recycled, so the caller must not
     * use it afterwards.
     */
    private static Bitmap casualStroke(Bitmap src, int color, Resources res) {
        Bitmap bmp = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bmp);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawPaint(paint);
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(src, 0, 0, paint);
        src.recycle();
        return bmp;
    }
}
