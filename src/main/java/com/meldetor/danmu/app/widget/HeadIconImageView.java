/*
 * Draws an avatar image clipped to a rounded rectangle or a circle, with a pressed-state tint over
 * it. Each onDraw converts the current drawable to a bitmap and masks it to the shape. With no
 * drawable, or when conversion runs out of memory, it paints a background shape and then draws
 * either a letter, when the user is marked authenticated, or a default icon resource. setHeadIcon
 * loads an image by URL through Glide and records the letter and authentication flag that this
 * fallback uses. onSizeChanged caches the width and height that the drawing code uses, and touch
 * events drive the tint's alpha and the click callback.
 */
package com.meldetor.danmu.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.meldetor.danmu.R;

/**
 * 圆角Imageview 无头像时根据认证是否使用字母或默认头像
 */
@SuppressLint("AppCompatCustomView")
public class HeadIconImageView extends ImageView {

    private static final int COLOR_DRAWABLE_DIMENSION = 1;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * Chooses between the letter and the default icon when no image is available; set only through
     * setHeadIcon.
     */
    private boolean isAuth = false;

    //宽高
    private int width;
    /**
     * Copied in onSizeChanged; zero before the first layout.
     */
    private int height;

    //圆角半径
    private int radius;
    //圆角背景色
    private int bgColor;
    //边框宽度
    private int borderWidth;
    //边框颜色
    private int borderColor;
    //触摸时颜色透明度
    private int pressAlpha;
    //触摸时颜色
    private int pressColor;
    /**
     * When above 0, radius is width times this ratio on every size change; with 0 the radius set
     * by attribute or setRadius stays.
     */
    private float ratio = 0f;

    private Paint bgPaint;
    private Paint letterPaint;
    private int letterColor;
    private String letter;
    private Paint pressPaint;

    public enum ShapeType {
        RoundRect,
        Circle
    }

    private ShapeType shapeType;
    private OnHeadIconListener mListener;

    public HeadIconImageView(Context context) {
        super(context);
        init(context, null);
    }

    public HeadIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HeadIconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        bgColor = 0xFFf6f6f6;
        letterColor = Color.WHITE;
        borderWidth = 6;
        borderColor = 0xFFf6f6f6;
        pressAlpha = 66;
        pressColor = 0x20000000;
        // getWidth() is 0 before layout and ratio starts at 0, so the radius begins at 0 unless
        // the hi_radius attribute sets it.
        radius = (int) (getWidth() * ratio);
        shapeType = ShapeType.RoundRect;
        if (attrs != null) {
            TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.HeadIconImageView);
            borderColor = attr.getColor(R.styleable.HeadIconImageView_hi_borderColor, borderColor);
            borderWidth = attr.getDimensionPixelOffset(R.styleable.HeadIconImageView_hi_borderWidth, borderWidth);
            pressAlpha = attr.getInteger(R.styleable.HeadIconImageView_hi_pressAlpha, pressAlpha);
            pressColor = attr.getColor(R.styleable.HeadIconImageView_hi_pressColor, pressColor);
            radius = attr.getDimensionPixelOffset(R.styleable.HeadIconImageView_hi_radius, radius);
            // An hi_shape value of 2 selects Circle; 0, which is the default, and any other value
            // select RoundRect.
            shapeType = attr.getInteger(R.styleable.HeadIconImageView_hi_shape, 0) == 2 ? ShapeType.Circle : ShapeType.RoundRect;
            attr.recycle();
        }

        //背景
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(bgColor);
        bgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        //文字
        letterPaint = new Paint();
        letterPaint.setAntiAlias(true);
        letterPaint.setColor(letterColor);
        letterPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        //按压时颜色
        pressPaint = new Paint();
        pressPaint.setAntiAlias(true);
        pressPaint.setStyle(Paint.Style.FILL);
        pressPaint.setColor(pressColor);
        // setAlpha comes after setColor because setColor also replaces the alpha; at 0 the press
        // overlay stays invisible until ACTION_DOWN raises it.
        pressPaint.setAlpha(0);
        pressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // A clickable view's super.onTouchEvent consumes ACTION_DOWN, so the later ACTION_UP that
        // fires the listener reaches this view.
        setClickable(true);
        setDrawingCacheEnabled(true);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With zero size the shapes below would have no area, so drawing falls back to ImageView's
        // own.
        if (getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        Drawable drawable = getDrawable();
        if (drawable != null) {
            Bitmap image = getBitmapFromDrawable(drawable);
            if (image != null) {
                drawDrawable(canvas, image);
            } else {
                drawNoHeadIcon(canvas);
            }
        } else {
            drawNoHeadIcon(canvas);
        }
        // Drawn last so the tint lies over the image, the letter or the icon.
        drawPress(canvas);
    }

    private void drawNoHeadIcon(Canvas canvas) {
        if (isAuth) {
            drawBg(canvas);
            drawLetter(canvas);
        } else {
            drawBg(canvas);
            // The default icon is clipped to the same shape as a loaded image and drawn over the
            // background.
            Bitmap defaultIcon = getBitmapFromDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.user_default_icon, null));
            if (defaultIcon != null) {
                drawDrawable(canvas, defaultIcon);
            }
        }
    }

    //如果没有图片 可以根据认证 判断是否绘制默认用户字母显示
    private void drawLetter(Canvas canvas) {
        if (letter != null) {
            // Text size is half the width, so a 100px view uses size 50; with bounds 30 wide and
            // 36 tall the text starts at x = 50-15-5 = 30, with its baseline at y = 50+18-5 = 63.
            float textSize = width / 2f;
            letterPaint.setTextSize(textSize);
            Rect boundsRect = new Rect();
            letterPaint.getTextBounds(letter, 0, letter.length(), boundsRect);
            //修正字体居中  -5为修正值
            float baseX = width / 2f - boundsRect.width() / 2f - 5;
            float baseY = height / 2f + boundsRect.height() / 2f - 5;
            canvas.drawText(letter, baseX, baseY, letterPaint);
        }
    }

    @SuppressLint("WrongConstant")
    private void drawDrawable(Canvas canvas, Bitmap bitmap) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        // saveLayer gives an offscreen layer, so the SRC_IN transfer below combines only with the
        // mask drawn here and not with what the canvas already holds; restore then composites the
        // layer back.
        int layerId = canvas.saveLayer(0f, 0f, width, height, null, Canvas.ALL_SAVE_FLAG);

        if (shapeType == ShapeType.Circle) {
            // This opaque white shape is the mask: SRC_IN keeps bitmap pixels only where the mask
            // was drawn.
            canvas.drawCircle(width / 2, height / 2, width / 2 - 1, paint);
        } else if (shapeType == ShapeType.RoundRect) {
            canvas.drawRoundRect(new RectF(1, 1, getWidth() - 1, getHeight() - 1), radius + 1, radius + 1, paint);
        }

        paint.setXfermode(porterDuffXfermode);
        // Each axis is scaled on its own to fill the view: a 400x300 bitmap in a 200x200 view gets
        // 0.5 and 0.667, so the aspect ratio is not kept.
        float scaleX = (float) getWidth() / (float) bitmap.getWidth();
        float scaleY = (float) getHeight() / (float) bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        canvas.drawBitmap(scaledBitmap, 0, 0, paint);
        canvas.restore();
    }

    //绘制按压颜色
    private void drawPress(Canvas canvas) {
        if (shapeType == ShapeType.Circle) {
            // Same geometry as the mask in drawDrawable, so the tint covers the clipped image.
            canvas.drawCircle(width / 2, height / 2, width / 2 - 1, pressPaint);
        } else if (shapeType == ShapeType.RoundRect) {
            canvas.drawRoundRect(new RectF(1, 1, width - 1, height - 1), radius + 1, radius + 1, pressPaint);
        }
    }

    //绘制背景颜色
    private void drawBg(Canvas canvas) {
        if (shapeType == ShapeType.Circle) {
            canvas.drawCircle(width / 2, height / 2, width / 2 - 1, bgPaint);
        } else if (shapeType == ShapeType.RoundRect) {
            // Covers the full bounds, 1px beyond the image mask on each side.
            canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, bgPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // For example, ratio 0.5 and width 120 give radius 60.
        if (ratio > 0) {
            radius = (int) (width * ratio);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // MOVE leaves the tint as it is; UP clears it and fires the listener; any other action,
        // such as ACTION_CANCEL, clears it without a callback.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressPaint.setAlpha(pressAlpha);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                pressPaint.setAlpha(0);
                invalidate();
                if (mListener != null) {
                    mListener.onClick();
                }
                break;
            default:
                pressPaint.setAlpha(0);
                invalidate();
                break;
        }
        // super.onTouchEvent still runs, so an ordinary OnClickListener set on this view also
        // fires on release, alongside mListener.
        return super.onTouchEvent(event);
    }

    //获取被替图片
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        try {
            // A BitmapDrawable's own bitmap is returned directly, without redrawing.
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }

            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                // A ColorDrawable has no intrinsic size, so it is rendered into a 1x1 bitmap,
                // which drawDrawable later stretches over the whole view.
                bitmap = Bitmap.createBitmap(COLOR_DRAWABLE_DIMENSION, COLOR_DRAWABLE_DIMENSION,
                        BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setBorderColor(int resColor) {
        borderColor = resColor;
        invalidate();
    }

    public void setBorderWidth(int dimenPx) {
        borderWidth = dimenPx;
    }

    public void setPressAlpha(int alpha) {
        // Takes effect at the next ACTION_DOWN; an overlay that is already showing keeps its
        // alpha.
        pressAlpha = alpha;
    }

    public void setPressColor(int resColor) {
        pressColor = resColor;
        pressPaint.setColor(pressColor);
        // Resetting alpha after setColor keeps the overlay hidden until the next press.
        pressPaint.setAlpha(0);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    //设置头像 根据认证情况是否使用字母作为默认头像
    public void setHeadIcon(String url, String letter, boolean isAuth) {
        // For authenticated users the placeholder id is 0, so no placeholder resource is set;
        // while loading, getDrawable can be null and the letter path draws.
        Glide.with(getContext()).load(url).apply(new RequestOptions()
                .placeholder(isAuth ? 0 : R.drawable.user_default_icon).dontAnimate()
                .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL)).into(this);
        this.letter = letter;
        this.isAuth = isAuth;
        invalidate();
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setOnHeadIconListener(OnHeadIconListener l) {
        this.mListener = l;
    }

    public interface OnHeadIconListener {
        void onClick();
    }
}
