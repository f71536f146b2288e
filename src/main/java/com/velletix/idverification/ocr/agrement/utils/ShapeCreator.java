/*
 * Builds GradientDrawable instances from settings given in dp. Each setter stores one value on the
 * builder and returns the builder, so calls can be chained in any order. create() then multiplies
 * every dp value by the context's density and applies the results to a new drawable. Each create()
 * call returns a fresh drawable built from the current field values. Fields other than shape start
 * at 0, so unset size, radius and stroke become 0 px, and an unset color is 0.
 */
package com.velletix.idverification.ocr.agrement.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntDef;
import android.util.TypedValue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 可配置的GradientDrawable图形生成器
 */
public class ShapeCreator {


    private Context ctx;

    /**
     * Rectangle unless shape() picks another GradientDrawable constant.
     */
    private int shape = GradientDrawable.RECTANGLE;

    /**
     * Width and height are in dp and stay 0 unless size() is called.
     */
    private float width;
    private float height;
    private int color;

    /**
     * Radius and stroke width are in dp; create() converts them to px.
     */
    private float radius;
    private float stokeWidth;
    private int stokeColor;

    public ShapeCreator(Context ctx) {
        this.ctx = ctx;

    }

    public static Drawable createCircle(Context context, @ColorInt int color) {

        // No size is set, so create() passes 0 x 0 to setSize.
        return new ShapeCreator(context).shape(GradientDrawable.OVAL).color(color).create();
    }

    /**
     * Example: radioPx 8 at density 2 is stored as 4 dp, and create() multiplies it back to 8 px.
     */
    public static Drawable createRoundRectangle(Context context, @ColorInt int color, float radioPx) {
        // radius() takes dp: radioPx is divided by density here, so create() turns it back into radioPx.
        return new ShapeCreator(context).color(color).radius(radioPx / context.getResources().getDisplayMetrics().density).create();
    }

    public static void test(Context context) {
        new ShapeCreator(context).shape(GradientDrawable.OVAL)
                .color(0xFFFF2345)
                .radius(4)
                .create();

        new ShapeCreator(context).color(0xFFFF2345)
                .radius(4)
                .stokeWidth(1)
                .stokeColor(0xFFFF0000)
                .create();

    }

    /**
     * 形状
     */
    @IntDef({GradientDrawable.RECTANGLE, GradientDrawable.OVAL, GradientDrawable.LINE, GradientDrawable.RING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Shape {
    }

    /**
     * 填充
     */
    public ShapeCreator color(@ColorInt int color) {
        this.color = color;
        return this;
    }


    public GradientDrawable create() {

        // applyDimension of 1 dip yields px per dp, which is the density. At 2.0 a 4 dp radius
        // becomes 8 px and a 1 dp stroke becomes 2 px.
        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, ctx.getResources().getDisplayMetrics());
        GradientDrawable d = new GradientDrawable();
        d.setShape(shape);
        d.setColor(color);
        // The casts truncate: 1 dp at density 1.5 gives 1.5, which becomes 1 px.
        d.setSize((int) (width * density), (int) (height * density));
        d.setCornerRadius(radius * density);
        // setStroke is called on every create(), with width 0 and color 0 when neither stroke
        // setter was called.
        d.setStroke((int) (stokeWidth * density), stokeColor);
        return d;
    }

    /**
     * 圆角(非矩形下无效）
     *
     * @param radius dp
     */
    public ShapeCreator radius(float radius) {
        // The value is stored as given and passed to setCornerRadius for every shape.
        this.radius = radius;
        return this;
    }

    /**
     * 形状
     *
     * @param shape GradientDrawable的形状常量
     */
    public ShapeCreator shape(@Shape int shape) {
        this.shape = shape;
        return this;
    }

    /**
     * 大小
     *
     * @param width  dp
     * @param height dp
     */
    public ShapeCreator size(float width, float height) {
        // Both values are dp; create() scales each by density and truncates it to whole pixels.
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * 描边颜色
     */
    public ShapeCreator stokeColor(int stokeColor) {
        this.stokeColor = stokeColor;
        return this;
    }

    /**
     * 描边宽度
     *
     * @param stokeWidth dp
     */
    public ShapeCreator stokeWidth(float stokeWidth) {
        this.stokeWidth = stokeWidth;
        return this;
    }


}
