/*
 * Defines the drawing operations for a doodle canvas: a base Action that holds a color and has
 * empty draw, move and recycle methods, and nested subclasses that each replay one stroke, fill,
 * shape, image or text. An action is created at the first touch point, then gets move with each
 * later point, draw whenever the view repaints, and recycle to free its bitmaps. The pencil,
 * highlighter, writing brush, chalk and crayon classes all delegate to BasePath, which tints a
 * drawable stamp with casualStroke, expands the touch points into an interpolated route, and
 * stamps that route into a cache bitmap for each stroke. MyColorFill gets its result bitmap
 * through a FillColorUtils listener and then calls DrawView.requestInvalidate. Several draw
 * methods change the Paint they are given and do not restore it.
 */
package com.elrolin.doodle.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.FloatMath;
import android.util.Log;

import com.elrolin.doodle.R;
import com.elrolin.doodle.util.FillColorUtils;
import com.elrolin.doodle.util.Particle;
import com.elrolin.doodle.util.Route;

import java.util.ArrayList;

public class Action {

    public static final String ACTION_BITMAP_CACHE = "ActionBitmapCache";

    public int color;
    public Paint.Style paintStyle;

    /**
     * The base draw, move and recycle do nothing, so a subclass that skips one just ignores that
     * call; this constructor leaves the color black.
     */
    Action() {
        super();
        this.color = Color.BLACK;
    }

    Action(int color) {
        super();
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void draw(Canvas canvas, Paint paint) {

    }

    public void move(float x, float y) {
    }

    public void recycle() {

    }

    public Paint.Style getPaintStyle() {
        return paintStyle;
    }

    public void setPaintStyle(Paint.Style paintStyle) {
        this.paintStyle = paintStyle;
    }

    /**
     * Builds a copy of the drawable with its alpha inverted. The mutable copy is filled with the
     * color, then the original is drawn over it with DST_OUT, which scales each pixel's alpha by
     * one minus the original's alpha. Opaque parts of the drawable become transparent, and
     * transparent parts take the color.
     */
    private static Bitmap casualStroke(int drawableID, int color, Resources resources) {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) resources.getDrawable(drawableID);
        Bitmap bitmapOrg = bitmapDrawable.getBitmap();

        Bitmap srcBitmap = bitmapOrg.copy(Bitmap.Config.ARGB_8888, true);
        Canvas bitmapCanvas = new Canvas();
        bitmapCanvas.setBitmap(srcBitmap);

        Paint paint = new Paint();
        paint.setColor(color);
        bitmapCanvas.drawPaint(paint);

        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        bitmapCanvas.drawBitmap(bitmapOrg, 0, 0, paint);

        bitmapOrg = null;
        bitmapCanvas = null;

        return srcBitmap;
    }

    /**
     * Same inversion as the resource version, but it starts from a bitmap it is given and recycles
     * that bitmap, so the caller must not use it afterwards.
     */
    private static Bitmap casualStroke(Bitmap bitmap, int color, Resources resources) {
        Bitmap bitmapOrg = bitmap;

        Bitmap srcBitmap = bitmapOrg.copy(Bitmap.Config.ARGB_8888, true);
        Canvas bitmapCanvas = new Canvas();
        bitmapCanvas.setBitmap(srcBitmap);

        Paint paint = new Paint();
        paint.setColor(color);
        bitmapCanvas.drawPaint(paint);

        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        bitmapCanvas.drawBitmap(bitmapOrg, 0, 0, paint);

        bitmapOrg.recycle();
        bitmapOrg = null;
        bitmapCanvas = null;

        return srcBitmap;
    }


    /**
     * Writing brush. It stamps a tinted texture with dynamic width, so faster moves make thinner
     * stamps.
     */
    public static class MyWritingBrush2 extends Action {//使用图片模拟笔刷线条

        private BasePath basePath;

        public MyWritingBrush2(float x, float y, int size, int color, Resources resources, int bitmapW, int bitmapH) {
            super(color);

            // Settings are dynamic width on, alpha 230, no rotation, spacing 30, and a stamp five
            // pixels larger than the requested size.
            basePath = new BasePath(true, 230, false, 30, x, y, size + 5, color, resources, R.drawable.maobi, bitmapW, bitmapH);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            basePath.draw(canvas, paint);
        }

        @Override
        public void move(float x, float y) {
            basePath.move(x, y);
        }

        @Override
        public void recycle() {
            basePath.recycle();
        }
    }


    /**
     * Flood-fill action. It holds no stroke of its own, only the bitmap that FillColorUtils hands
     * back.
     */
    public static class MyColorFill extends Action {

        Bitmap bitmap;

        /**
         * The seed point is truncated to int pixels. Until onFinish runs, bitmap stays null and
         * draw paints nothing; onFinish then stores the result and asks DrawView to repaint.
         */
        public MyColorFill(final float x, final float y, int color, Bitmap backgroundBitmap, Context context) {
            //填充完成后将更改的图层bitmap传递给Action对象
            FillColorUtils.fillColorToSameArea(backgroundBitmap, color, (int) x, (int) y, new FillColorUtils.OnFinishListener() {
                @Override
                public void onFinish(Bitmap bitmap) {
                    MyColorFill.this.bitmap = bitmap;
                    DrawView.requestInvalidate();
                }
            }, context);

        }

        public MyColorFill(final float x, final float y, Bitmap targetBitmap, Bitmap backgroundBitmap, Context context) {
            //填充完成后将更改的图层bitmap传递给Action对象
            FillColorUtils.fillColorToSameArea(backgroundBitmap, targetBitmap, (int) x, (int) y, new FillColorUtils.OnFinishListener() {
                @Override
                public void onFinish(Bitmap bitmap) {
                    MyColorFill.this.bitmap = bitmap;
                    DrawView.requestInvalidate();
                }
            }, context);

        }


        /**
         * The filled bitmap is drawn at the origin, so it must match the canvas size. A bitmap
         * that is already recycled is skipped rather than drawn.
         */
        @Override
        public void draw(Canvas canvas, Paint paint) {
            paint.setAntiAlias(false);
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, 0, 0, paint);
            }
        }

        /**
         * Frees the fill result. draw's isRecycled check keeps a later repaint from touching it.
         */
        @Override
        public void recycle() {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

    }

    /**
     * 使用图片模拟笔刷线条
     */
    public static class MyPath2 extends Action {

        /**
         * Pencil. It uses a fixed-width stamp at alpha 40 with dense spacing.
         */
        private BasePath basePath;

        public MyPath2(float x, float y, int size, int color, Resources resources, int bitmapW, int bitmapH) {//铅笔
            super(color);

            // Spacing 50 sets the stamp step to size/50. For example, a size of 10 becomes 12, so
            // stamps fall every 0.24 pixels.
            basePath = new BasePath(false, 40, false, 50, x, y, size + 2, color, resources, R.drawable.qianbi, bitmapW, bitmapH);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            basePath.draw(canvas, paint);
        }

        @Override
        public void move(float x, float y) {
            basePath.move(x, y);
        }

        @Override
        public void recycle() {
            basePath.recycle();
        }
    }

    /**
     * Highlighter. It uses a low-alpha stamp 24 pixels larger than the size, with spacing 6 for
     * sparser stamps.
     */
    public static class MyPathFluorescent2 extends Action {

        private BasePath basePath;

        public MyPathFluorescent2(float x, float y, int size, int color, Resources resources, int bitmapW, int bitmapH) {//荧光笔
            super(color);

            basePath = new BasePath(false, 40, false, 6, x, y, size + 24, color, resources, R.drawable.yingguang, bitmapW, bitmapH);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            basePath.draw(canvas, paint);
        }

        @Override
        public void move(float x, float y) {
            basePath.move(x, y);
        }

        @Override
        public void recycle() {
            basePath.recycle();
        }
    }

    /**
     * 用于铅笔、荧光笔、毛笔、粉笔、蜡笔
     */
    public static class BasePath extends Action {
        /**
         * Raw touch points in call order. Each move appends one, and the last three drive
         * smoothing.
         */
        ArrayList<Particle> path = new ArrayList<>();
        /**
         * Interpolated stamp positions for the whole stroke. draw replays this list when there is
         * no cache.
         */
        Route route = new Route();
        private Boolean dynamicWidth;
        private int alpha;
        private int spacing;
        boolean angle;//true时按各点角度旋转绘制
        /**
         * Stamp edge length in pixels, already including each brush's extra padding.
         */
        float size;
        /**
         * Tinted stamp texture, size by size pixels, built once in the constructor.
         */
        private Bitmap bitmap;
        //添加缓存Bitmap,用于绘制线条使用的缓存
        private Bitmap cacheBitmap;
        private Canvas cacheCanvas;
        private Paint cachePaint;
        private int cacheBitmapW;
        private int cacheBitmapH;
        /**
         * Shared across all BasePath instances: it goes up when a cache bitmap is created and down
         * when one is recycled, so it tracks how many stroke caches are live.
         */
        public static int count = 0;

        int index;
        private long timeCount;

        /**
         * cacheBitmapW and cacheBitmapH should be the canvas size, because the cache is later
         * drawn at the origin.
         */
        public BasePath(Boolean dynamicWidth, int alpha, boolean angle, int spacing, float x, float y, int size, int color,
                        Resources resources, int resImage, int cacheBitmapW, int cacheBitmapH) {
            super(color);
            this.dynamicWidth = dynamicWidth;
            this.cacheBitmapW = cacheBitmapW;
            this.cacheBitmapH = cacheBitmapH;
            this.size = size;
            this.angle = angle;
            this.alpha = alpha;
            this.spacing = spacing;

            Bitmap bitmapTemp;
            // Inverting twice brings back the drawable's own shape. For an opaque color, the first
            // pass gives alpha 1−a and the second gives 1−(1−a) = a, so the result is the
            // texture's silhouette in the chosen color.
            bitmapTemp = casualStroke(resImage, color, resources);
            bitmapTemp = casualStroke(bitmapTemp, color, resources);
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            Matrix matrix = new Matrix();
            // Scales the tinted texture to fit the stamp. A 100×100 drawable with size 25 is
            // scaled by 0.25 on each axis.
            matrix.postScale(this.size / bitmapTemp.getWidth(), this.size / bitmapTemp.getHeight());
            canvas.drawBitmap(bitmapTemp, matrix, null);
            bitmapTemp.recycle();
            bitmapTemp = null;

            // Records the first touch point. With only one point, move builds no route and no
            // cache.
            move(x, y);
        }

        /**
         * 创建画线缓存bitmap
         *
         * @param bitmapW
         * @param bitmapH
         */
        public  synchronized void initCacheBitmap(int bitmapW, int bitmapH) {

            // Created lazily and only once. synchronized stops two callers from each allocating a
            // cache and counting it twice. cachePaint carries the brush alpha, so every stamp
            // drawn into the cache gets it.
            if (cacheBitmap == null) {
                count++;
                Log.e("TGA","当前内存中单步缓存图片数" + count);
                cacheBitmap = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);

                if(cacheBitmap != null) {
                    cacheCanvas = new Canvas(cacheBitmap);
                    cachePaint = new Paint();
                    cachePaint.setAntiAlias(false);
                    cachePaint.setAlpha(alpha);
                }
            }
        }

        /**
         * The fast path copies the whole accumulated stroke from the cache in one bitmap draw. The
         * slow path restamps every route point onto the target canvas.
         */
        @Override
        public void draw(Canvas canvas, Paint paint) {

            // Uses thread CPU time, not wall time. Only the slow path stores the elapsed value in
            // timeCount.
            long t1 = SystemClock.currentThreadTimeMillis();
            /**
             * 通过缓存bitmap实现线条绘制：
             * ①缓存bitmap不存在或已被回收时，按move中得到的线条路径坐标逐点绘制到canvas上；
             * ②否则直接将缓存bitmap画到canvas上
             */
            if (cacheBitmap == null || cacheBitmap.isRecycled()) {

                // These settings go on the caller's paint and are cleared with reset at the end.
                // Any settings the caller had on that paint are lost as well.
                paint.setAntiAlias(false);
                paint.setColor(color);
                paint.setAlpha(alpha);
                paint.setStrokeWidth(size);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);

                for (int i = 0; i < route.size(); i++) {
                    Particle point = route.get(i);
                    if (angle) {
                        canvas.save();
                        canvas.rotate(point.angle, point.x, point.y);
                    }
                    // Dynamic stamps are scaled so their width equals point.width, then centered
                    // on the point. For example, a 30-pixel stamp with a width of 15 gets a scale
                    // of 0.5 and its top-left corner at point minus 7.5.
                    if (dynamicWidth) {
                        Matrix matrix = new Matrix();
                        float scale = point.width / bitmap.getWidth();
                        matrix.postScale(scale, scale);
                        matrix.postTranslate(point.x - bitmap.getWidth() * scale / 2,
                                point.y - bitmap.getHeight() * scale / 2);
                        if (!bitmap.isRecycled()) {
                            canvas.drawBitmap(bitmap, matrix, cachePaint);
                        }
                    } else {
                        if (!bitmap.isRecycled()) {
                            // A fixed stamp is drawn at full size with its top-left corner half a
                            // stamp up and left of the point. The halves use int division, so an
                            // odd width of 31 shifts by 15.
                            canvas.drawBitmap(bitmap, point.x - bitmap.getWidth() / 2, point.y - bitmap.getHeight() / 2, paint);
                        }
                    }
                    if (angle) {
                        canvas.restore();
                    }
                }
                paint.reset();

                long t2 = SystemClock.currentThreadTimeMillis();

                timeCount = t2 - t1;
            } else {
                // The cache already holds every stamp, including brush alpha and rotation, so it
                // is drawn unscaled at the origin.
                canvas.drawBitmap(cacheBitmap, 0, 0, paint);

            }
        }

        /**
         * Each call adds a point and computes only the new route segment. Where possible it stamps
         * just that segment into the cache, so the work per move does not grow with stroke length.
         */
        @Override
        public void move(float x, float y) {
            long t1 = System.currentTimeMillis();


            Particle particle = new Particle(x, y);
            path.add(particle);

            //要绘制的线条路径缓存
            Route drawRoute = null;
            // A lone point gets the full width and nothing else happens. Before a second move, the
            // route is empty and draw paints nothing.
            if (path.size() == 1) {
                particle.width = size;
            } else {
                Route route1 = new Route();
                // With two points, the stamp step is size/spacing as a float division. Size 35 and
                // spacing 30 give about 1.17 pixels.
                if (path.size() < 3) {
                    particle.width = size;
                    route1 = Route.calculateLinePoints(angle, path.get(0), path.get(1), size / spacing);
                    // Keeps only the first half of the straight segment's points. For example, ten
                    // points become the first five, and the segment after that comes from the
                    // three-point smoothing branch.
                    route1.subList(route1.size()/2,route1.size()).clear();
                    route.addAll(route1);
                    drawRoute = route1;
                } else {

                    //获取上面三个点
                    Particle point0 = path.get(path.size() - 3);
                    Particle point1 = path.get(path.size() - 2);
                    Particle point2 = path.get(path.size() - 1);
                    // Distance from the previous point to the newest one, which is used as the
                    // speed of the latest move.
                    float length = FloatMath.sqrt((point2.x - point1.x)*(point2.x - point1.x) + (point2.y - point1.y) * (point2.y - point1.y));

                    // Width shrinks in inverse proportion to the step length and is capped at
                    // size. For size 30, a step of 60 gives 15 and a step of 20 gives 45, which is
                    // capped to 30. A zero step gives Infinity, which is also capped to 30.
                    point2.width = size * (size / length);
                    point2.width = point2.width > size ? size : point2.width;
                    route1 = Route.calculateSmoothLinePoints(angle, point0, point1, point2, size / spacing);
                    route.addAll(route1);
                    drawRoute = route1;
                }


                // When the cache already exists, only the segment just computed is stamped into
                // it. Stamps already in the cache stay as they are.
                if (cacheCanvas != null) {//如果缓存画布存在
                    for (int i = 0; i < drawRoute.size(); i++) {
                        Particle point = drawRoute.get(i);
                        if (angle) {
                            cacheCanvas.save();
                        }
                        if (angle) {
                            cacheCanvas.rotate(point.angle, point.x, point.y);
                        }
                        if (dynamicWidth) {
                            Matrix matrix = new Matrix();
                            float scale = point.width / bitmap.getWidth();
                            matrix.postScale(scale, scale);
                            matrix.postTranslate(point.x - bitmap.getWidth() * scale / 2,
                                    point.y - bitmap.getHeight() * scale / 2);
                            cacheCanvas.drawBitmap(bitmap, matrix, cachePaint);
                        } else {
                            cacheCanvas.drawBitmap(bitmap, point.x - bitmap.getWidth() / 2, point.y - bitmap.getHeight() / 2, cachePaint);
                        }
                        if (angle) {
                            cacheCanvas.restore();
                        }
                    }
                } else  {
                    //初始化缓存Bitmap 与 Canvas
                    initCacheBitmap(cacheBitmapW, cacheBitmapH);
                    // The first time a route exists, usually on the second point, the cache is
                    // created and the whole route so far is stamped into it.
                    for (int i = 0; i < route.size(); i++) {
                        Particle point = route.get(i);
                        if (angle) {
                            cacheCanvas.save();
                        }
                        if (angle) {
                            cacheCanvas.rotate(point.angle, point.x, point.y);
                        }
                        if (dynamicWidth) {
                            Matrix matrix = new Matrix();
                            float scale = point.width / bitmap.getWidth();
                            matrix.postScale(scale, scale);
                            matrix.postTranslate(point.x - bitmap.getWidth() * scale / 2,
                                    point.y - bitmap.getHeight() * scale / 2);
                            cacheCanvas.drawBitmap(bitmap, matrix, cachePaint);
                        } else {
                            cacheCanvas.drawBitmap(bitmap, point.x - bitmap.getWidth() / 2, point.y - bitmap.getHeight() / 2, cachePaint);
                        }
                        if (angle) {
                            cacheCanvas.restore();
                        }
                    }
                }
            }

            long t2 = System.currentTimeMillis();
            Log.e("TGA","计算路径用时 : " + (t2 - t1));
        }

        /**
         * Frees both bitmaps and decrements the shared count only if a cache existed. Both point
         * lists are emptied.
         */
        @Override
        public void recycle() {
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (cacheBitmap != null) {
                cacheBitmap.recycle();
                count--;
            }

            bitmap = null;
            cacheBitmap = null;
            path.clear();
            route.clear();
        }
    }


    /**
     * Chalk. It uses rotated stamps at alpha 80, spacing 10, and 20 pixels of padding.
     */
    public static class MyChalk2 extends Action {

        private BasePath basePath;

        public MyChalk2(float x, float y, int size, int color, Resources resources, int bitmapW, int bitmapH) {//粉笔
            super(color);

            basePath = new BasePath(false, 80, true, 10, x, y, size + 20, color, resources, R.drawable.fenbi,bitmapW,bitmapH);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            basePath.draw(canvas, paint);
        }

        @Override
        public void move(float x, float y) {
            basePath.move(x, y);
        }

        @Override
        public void recycle() {
            basePath.recycle();
        }
    }


    /**
     * Crayon. It has the same settings as chalk but a different texture and 14 pixels of padding.
     */
    public static class MyCrayon2 extends Action {

        private BasePath basePath;

        public MyCrayon2(float x, float y, int size, int color, Resources resources, int bitmapW, int bitmapH) {//蜡笔
            super(color);

            basePath = new BasePath(false, 80, true, 10, x, y, size + 14, color, resources, R.drawable.labi,bitmapW,bitmapH);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            basePath.draw(canvas, paint);
        }

        @Override
        public void move(float x, float y) {
            basePath.move(x, y);
        }

        @Override
        public void recycle() {
            basePath.recycle();
        }
    }

    /**
     * Strokes a prebuilt Path with a line width and a rotation about its start point. The Path is
     * used as given, so x and y serve only as the rotation pivot.
     */
    public static class MyPattern extends Action {
        //图形Path，x,y坐标，大小，旋转角度，颜色
        private float x, y, size, angle;

        Path path;

        /**
         * This field shadows the inherited color, which stays black because the no-argument
         * constructor runs; draw uses only this one.
         */
        private int color;

        public MyPattern(float startX, float startY, float size, float angle, int color, Path path) {
            x = startX;
            y = startY;
            this.size = size;
            this.angle = angle;
            this.color = color;
            this.path = path;

        }

        /**
         * The rotation is undone with the opposite rotate instead of save and restore. The
         * caller's paint is left with this color, width and style.
         */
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

        /**
         * A pattern is placed once and does not follow later touch points.
         */
        @Override
        public void move(float x, float y) {

        }
    }

    /**
     * 橡皮擦
     */
    public static class MyEraser extends Action {
        /**
         * Eraser stroke. It builds a smoothed path from touch points and clears canvas pixels
         * along it.
         */
        int size;
        private float mX, mY;
        Path path = new Path();

        MyEraser() {
            size = 1;
        }

        public MyEraser(float x, float y, int size, int color) {
            super(color);

            this.size = size;
            mX = x;
            mY = y;
            // Adding a line to the same point gives a tap with no movement a segment to stroke.
            path.moveTo(x, y);
            path.lineTo(x, y);
        }

        /**
         * Works on a copy, so the caller's paint keeps its settings. DST_OUT removes destination
         * alpha wherever the stroke covers, and the stroke color itself is never painted.
         */
        @Override
        public void draw(Canvas canvas, Paint paint) {

            Paint eraserPaint = new Paint(paint);
            eraserPaint.setAntiAlias(false);
            eraserPaint.setDither(false);
            eraserPaint.setAlpha(0);
            // setColor also sets alpha, so the earlier setAlpha(0) is overwritten by white's full
            // alpha. This makes DST_OUT clear the covered pixels completely.
            eraserPaint.setColor(Color.WHITE);
            eraserPaint.setStrokeWidth(size);
            eraserPaint.setStyle(Paint.Style.STROKE);
            eraserPaint.setStrokeJoin(Paint.Join.ROUND);
            eraserPaint.setStrokeCap(Paint.Cap.SQUARE);
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            canvas.drawPath(path, eraserPaint);

        }

        /**
         * Moves of 3 pixels or more on either axis add a quadratic curve. Smaller moves add a
         * straight line and keep the old anchor, so jitter does not shift the curve's control
         * point.
         */
        @Override
        public void move(float x, float y) {

            float preX = mX;
            float preY = mY;
            float dx = Math.abs(x - preX);
            float dy = Math.abs(y - preY);
            if (dx >= 3 || dy >= 3) {
                //画一个帽子抛物线
                float cX = (x + mX) / 2;
                float cY = (y + mY) / 2;
                // The control point is the previous anchor and the end is the midpoint. For
                // example, an anchor at (10,10) and a touch at (20,14) give quadTo(10,10,15,12).
                path.quadTo(preX, preY, cX, cY);
                mX = x;
                mY = y;
            } else {
                //画直线
                path.lineTo(x, y);
            }

        }
    }

    /**
     * 绘制标记
     */
    public static class MyMark extends Action {

        /**
         * Marker stroke. It uses the same smoothing as the eraser but paints a semi-transparent
         * colored line.
         */
        int size;

        private float mX, mY;
        Path path = new Path();

        MyMark() {
            size = 1;
        }

        public MyMark(float x, float y, int size, int color) {
            super(color);

            // The stroke is five pixels wider than the requested size. Unlike the eraser, the path
            // starts with moveTo only.
            this.size = size + 5;
            mX = x;
            mY = y;
            path.moveTo(x, y);
        }

        /**
         * Color comes before alpha, so 230 applies whatever alpha the action color has.
         */
        @Override
        public void draw(Canvas canvas, Paint paint) {
            paint.setAntiAlias(false);
            paint.setDither(false);

            paint.setColor(color);

            // Alpha, style, join and cap are saved and restored. Color, width, anti-alias and
            // dither stay changed on the caller's paint.
            int oldAlpha = paint.getAlpha();
            //半透明
            paint.setAlpha(230);


            paint.setStrokeWidth(size);
            Paint.Style oldStyle = paint.getStyle();
            paint.setStyle(Paint.Style.STROKE);
            Paint.Join oldJoin = paint.getStrokeJoin();
            paint.setStrokeJoin(Paint.Join.ROUND);
            Paint.Cap oldCap = paint.getStrokeCap();
            paint.setStrokeCap(Paint.Cap.ROUND);

            canvas.drawPath(path, paint);

            paint.setStrokeCap(oldCap);
            paint.setStrokeJoin(oldJoin);
            paint.setStyle(oldStyle);

            paint.setAlpha(oldAlpha);
        }

        /**
         * Same rule as the eraser: moves of 3 pixels or more add a quadratic curve to the
         * midpoint, and smaller moves add a line without moving the anchor.
         */
        @Override
        public void move(float x, float y) {

            float preX = mX;
            float preY = mY;
            float dx = Math.abs(x - preX);
            float dy = Math.abs(y - preY);
            if (dx >= 3 || dy >= 3) {
                //画一个帽子抛物线
                float cX = (x + mX) / 2;
                float cY = (y + mY) / 2;
                path.quadTo(preX, preY, cX, cY);
                mX = x;
                mY = y;
            } else {
                //画直线
                path.lineTo(x, y);
            }
        }

    }

    /**
     * image
     */
    public static class MyImage extends Action {

        /**
         * Places a bitmap either through a full Matrix or centered on a point with a rotation.
         * startX and startY are its center, not its corner.
         */
        float startX, startY;

        Bitmap bitMap;
        private Matrix matrix;

        private float angle;

        int width, height;

        public MyImage(float startX, float startY, Bitmap bitMap) {
            this.bitMap = bitMap;
            this.startX = startX;
            this.startY = startY;
        }

        /**
         * With a matrix, the position and rotation come entirely from it. startX, startY and angle
         * stay at zero.
         */
        public MyImage(float startX, float startY, Bitmap bitMap, Matrix matrix) {
            this.bitMap = bitMap;
            this.matrix = matrix;
        }

        public MyImage(float x, float y, Bitmap bitMap, float angle) {
            this.bitMap = bitMap;
            this.startX = x;
            this.startY = y;
            this.angle = angle;
        }

        /**
         * The matrix path draws with a null paint, so the caller's paint has no effect on it.
         * Otherwise the canvas is rotated about the center, the bitmap is drawn centered there,
         * and the rotation is undone.
         */
        @Override
        public void draw(Canvas canvas, Paint paint) {
            paint.setAntiAlias(false);
            paint.setStyle(Paint.Style.FILL);//设置填实
            if (matrix != null) {
                canvas.drawBitmap(bitMap, matrix, null);
            } else {
                canvas.rotate(angle, startX, startY);
                canvas.drawBitmap(bitMap, startX - (bitMap.getWidth() / 2), startY - (bitMap.getHeight() / 2), paint);
                canvas.rotate(-angle, startX, startY);
            }
        }

        /**
         * Moves the center. This has no effect once a matrix was given, because draw then ignores
         * the center.
         */
        @Override
        public void move(float x, float y) {
            this.startX = x;
            this.startY = y;
        }

        @Override
        public void recycle() {
            if (bitMap != null) {
                bitMap.recycle();
            }
        }
    }

    /**
     * Draws one line of text rotated about its anchor point. It keeps its own color field, like
     * MyPattern.
     */
    public static class MyText extends Action {

        private Typeface typeFace;
        private float x, y, size, angle;

        private int color;

        private String text;

        public MyText(float startX, float startY, float size, int color, float angle, String text, Typeface typeFace) {
            this.typeFace = typeFace;
            x = startX;
            y = startY;
            this.size = size;
            this.angle = angle;
            this.color = color;
            this.text = text;
        }

        /**
         * Measures the text with the same size and typeface that are used to draw it, so the
         * centering matches what appears.
         */
        @Override
        public void draw(Canvas canvas, Paint paint) {
            canvas.rotate(angle, x, y);
            paint.setAntiAlias(false);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(size);
            paint.setTypeface(typeFace);

            float textWidth = paint.measureText(text);

            // x becomes the horizontal center, and y is the text baseline, as in Canvas.drawText.
            // For example, text 80 pixels wide at x = 200 starts at 160.
            canvas.drawText(text, x - textWidth / 2, y, paint);
            canvas.rotate(-angle, x, y);
        }

    }
}
