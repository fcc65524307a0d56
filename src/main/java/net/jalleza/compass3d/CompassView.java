package net.jalleza.compass3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Compass3D Compass
 *
 */

public class CompassView extends SurfaceView
        implements SurfaceHolder.Callback {
    /**
     * Transparent overlay that draws the horizon, heading, pitch and roll text, and the compass
     * bitmaps each frame.
     */
    int width, height, centerx, centery;
    RectF mBounds;
    private Paint paint = new Paint();
    private Paint textpaint = new Paint();
    private Paint horiztop = new Paint();
    private Paint horizbot = new Paint();
    private float azimut = 0f;
    private float pich = 0f;
    private float roll = 0f;
    private int course = 0;
    private int degpich = 0;
    private int degroll = 0;
    private Bitmap cbitmap = null;
    private Bitmap pbitmap = null;
    private int bitmapwidth = 0;
    private String pichStr = "\u21ba";
    private String rollStr = "\u2195";
    private String hedStr = "\u2194";

    public CompassView(Context context) {
        super(context);
        // Without a transparent surface format, this overlay would hide the camera preview
        // underneath.
        getHolder().setFormat(PixelFormat.TRANSPARENT);

        // Paints for drawing
        horiztop.setColor(0x330000FF);
        horizbot.setColor(0x33FFFF00);

        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setTextSize(35); // base size
        paint.setTextAlign(Paint.Align.CENTER);

        textpaint.set(paint);
        textpaint.setColor(Color.WHITE);

        cbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.compass);
        pbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pointer);

        // SurfaceView skips onDraw by default. This enables it.
        setWillNotDraw(false);
    }

    /**
     * Compute Compass View Size
     *
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mBounds = new RectF(0, 0, w, h);
    }

    /**
     * Update azimuth
     *
     * @param azi
     */

    public void setAzimut(float azi) {
        // Adds about a quarter turn (1.57 rad), so the stored value lies in roughly -1.57..4.71.
        azimut = 1.57f + azi;
    }

    /**
     * Update pitch
     *
     * @param pich
     */
    public void setPich(float pich) {
        this.pich = pich;
    }

    /**
     * Update roll
     *
     * @param roll
     */
    public void setRoll(float roll) {
        this.roll = roll;
    }

    /**
     * Compute size of compass component based on screen size
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        height = getHeight();
        centerx = width / 2;
        centery = height / 2;
        bitmapwidth = height - (height * 2 / 15);
        textpaint.setTextSize(height / 15);

        // 6.28 stands for one turn. A negative value gets 360 added: -0.5 rad gives -28.7 + 360 =
        // 331. Stored values up to 4.71 give at most 270, so course stays within 0–359.
        if (azimut < 0)
            course = (int) (360 * azimut / 6.28f + 360); // heading 0-359
        else
            course = (int) (360 * azimut / 6.28f); // heading 0-359
        degpich = (int) (360 * pich / 6.28f); // pich in degrees
        degroll = (int) (360 * roll / 6.28f); // roll in degrees

        String stringCourse = Integer.toString(course) + '\u00B0';
        // Determine compass point for course/heading
        if (course < 30) stringCourse += " N" ;
        else if (course < 60) stringCourse += " NE";
        else if (course < 120) stringCourse += " E";
        else if (course < 150) stringCourse += " SE";
        else if (course < 210) stringCourse += " S";
        else if (course < 240) stringCourse += " SW";
        else if (course < 300) stringCourse += " W";
        else if (course < 330) stringCourse += " NW";
        else if (course < 360) stringCourse += " N";
        // Compute Pich and roll labels
        String stringPich = Integer.toString(degpich) + '\u00B0';
        // Roll is shown offset by 90 degrees. drawHorizont uses the same degroll + 90.
        String stringRoll = Integer.toString(degroll+90) + '\u00B0';
        // horizont draw
        drawHorizont(canvas);
        // Vertical and horizontal center lines
        canvas.drawLine(width / 2, 0, width / 2, height, paint);
        canvas.drawLine(0, height / 2, width, height / 2, paint);
        // Show course and compass points
        textpaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(hedStr + " " + stringCourse, centerx, height / 15, textpaint);
        // Show Pitch
        textpaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(pichStr + " " + stringPich, 0, centery - height / 15, textpaint);
        // Show roll
        textpaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(stringRoll + " " + rollStr, width, centery - height / 15, textpaint);
        //compass draw
        cbitmap = Bitmap.createScaledBitmap(cbitmap, height - (height * 2 / 15), height - (height * 2 / 15), true);
        canvas.drawBitmap(cbitmap, centerx - (bitmapwidth / 2), centery - (bitmapwidth / 2), paint);
        // compass rotation draw
        canvas.rotate(-azimut * 360 / (2 * 3.14159f), centerx, centery);
        pbitmap = Bitmap.createScaledBitmap(pbitmap, height - (height * 2 / 15), height - (height * 2 / 15), true);
        canvas.drawBitmap(pbitmap, centerx - (bitmapwidth / 2), centery - (bitmapwidth / 2), paint);
        // Rotate for left to right text
        canvas.rotate(-90f, centerx, centery);
        // Draw course around compass pointer
        textpaint.setColor(Color.WHITE); // draw text with white color
        textpaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(stringCourse, centerx - 4, centery - 4, textpaint);
        textpaint.setColor(Color.WHITE);
        // Requests the next frame. The setters do not invalidate, so the view updates only through
        // this continuous loop.
        invalidate();
    }

    /**
     * Draw horizont for pitch and roll display
     */

    protected void drawHorizont(Canvas canvas) {
        float kx1, ky1; // coefficient for scaling
        // Integer division, so the scales are whole pixels per degree. Height 1080 gives 540/45 =
        // 12, and width 1920 gives 960/45 = 21.
        ky1 = (this.getHeight() / 2) / 45; // zoom for roll
        kx1 = (this.getWidth() / 2) / 45; // zoom for pitch
        // define horizon example as two dots: (x1,y1) (x2,y2)
        // when plane on horizont, then they exactly on axis Ox plane coordinate
        Point p1 = new Point();
        Point p2 = new Point();
        Point p3 = new Point();
        Point p4 = new Point();
        Point p5 = new Point();
        Point p6 = new Point();
        p1.x = 0;
        p1.y = 0;
        p2.x = this.getWidth();
        p2.y = 0;
        p3.x = 0;
        p3.y = this.getHeight() / 2;    // axis Ox
        p4.x = this.getWidth();
        p4.y = this.getHeight() / 2;    // axis Ox
        p5.x = 0;
        p5.y = this.getHeight();
        p6.x = this.getWidth();
        p6.y = this.getHeight();
        // roll result as shift "y" coordinate of plane compared to axis Ox
        p3.y -= (degroll + 90) * ky1 + degpich * kx1; // roll&pitch effect on y coordinate
        p4.y -= (degroll + 90) * ky1 - degpich * kx1; // roll&pitch effect on y coordinate

        // draw a rotated line, right winds up
        // draw sky
        Path pathTop = new Path();
        // Sky is the quad from the top edge to the horizon line, and ground is the quad from the
        // horizon line to the bottom edge.
        pathTop.setFillType(Path.FillType.EVEN_ODD);
        pathTop.moveTo(p1.x, p1.y);
        pathTop.lineTo(p2.x, p2.y);
        pathTop.lineTo(p4.x, p4.y);
        pathTop.lineTo(p3.x, p3.y);
        pathTop.close();
        canvas.drawPath(pathTop, horiztop);

        // draw ground
        Path pathBot = new Path();
        pathBot.setFillType(Path.FillType.EVEN_ODD);
        pathBot.moveTo(p4.x, p4.y);
        pathBot.lineTo(p3.x, p3.y);
        pathBot.lineTo(p5.x, p5.y);
        pathBot.lineTo(p6.x, p6.y);
        pathBot.close();
        canvas.drawPath(pathBot, horizbot);

        // horizon line
        canvas.drawLine(p3.x, p3.y, p4.x, p4.y, paint);
    }

    // antique stubs
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
    protected void clearCanvas() {
            }

}
