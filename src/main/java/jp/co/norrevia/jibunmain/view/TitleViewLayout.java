/*
 * A FrameLayout title bar with a title TextView and optional left and right views, looked up after
 * inflation by resource ids read from XML attributes. onMeasure measures the title string's pixel
 * bounds and, if the title cannot fit centred between the side views, remeasures it to exactly the
 * width left between them. onLayout then, when the title's measured width is less than the bar's,
 * moves the title so it starts at the left view's measured width. The ids must be read in init
 * before onFinishInflate resolves them, and onMeasure and onLayout use the resolved views.
 */
package jp.co.norrevia.jibunmain.view;

import jp.co.norrevia.jibunmain.R;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;


public class TitleViewLayout extends FrameLayout {

    private TextView titleView;

    private int titleId;

    private View leftView;

    private int leftViewId;

    private View rightView;

    private int rightViewId;

    /**
     * Reused by onMeasure for each text measurement, so no Rect is allocated per pass.
     */
    private Rect textBounds;

    public TitleViewLayout(Context context) {

        super(context);
    }

    public TitleViewLayout(Context context, AttributeSet attrs) {

        super(context, attrs);

        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TitleViewLayout(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TitleViewLayout(Context context,
                           AttributeSet attrs,
                           int defStyleAttr,
                           int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        this.textBounds = new Rect();

        readStyleAttributes(context, attrs);
    }

    private void readStyleAttributes(Context context, AttributeSet attrs) {

        final TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.TitleViewLayout,
                0,
                0);

        try {

            // Styleable indices: 2 is the title id, 0 the left view id and 1 the right view id;
            // each defaults to 0.
            this.titleId = a.getResourceId(2, 0);

            this.leftViewId = a.getResourceId(0, 0);

            this.rightViewId = a.getResourceId(1, 0);

        } finally {

            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // Runs after the children are inflated, so the ids from the attributes can be resolved to
        // views here.
        this.titleView = (TextView) findViewById(this.titleId);

        this.leftView = findViewById(this.leftViewId);

        this.rightView = findViewById(this.rightViewId);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int width;

        int leftX;

        FrameLayout.LayoutParams params;

        super.onLayout(changed, left, top, right, bottom);

        // Without a left view the title keeps the position FrameLayout gave it.
        if (this.leftView == null) {

            return;
        }

        width = getMeasuredWidth();

        // タイトルが幅内に収まる場合は左側Viewの右隣に配置する
        if (this.titleView.getMeasuredWidth() < width) {
            params = (FrameLayout.LayoutParams) this.titleView.getLayoutParams();

            leftX = this.leftView.getMeasuredWidth();

            // The title's top is its top margin, and its left edge equals the left view's measured
            // width.
            this.titleView.layout(leftX,
                    params.topMargin,
                    leftX + this.titleView.getMeasuredWidth(),
                    params.topMargin + this.titleView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width, measuredWidth, left, right;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        String title = this.titleView.getText().toString();

        TextPaint paint = this.titleView.getPaint();

        // Measures the pixel bounds of the title string itself, independent of the TextView's
        // current measured width.
        paint.getTextBounds(title, 0, title.length(), this.textBounds);

        width = this.textBounds.width();

        left = right = 0;

        measuredWidth = getMeasuredWidth();
        // 左右のViewの幅を測る
        if (this.leftView != null) {
            left = this.leftView.getMeasuredWidth();
        }
        if (this.rightView != null) {
            right = this.rightView.getMeasuredWidth();
        }

        // テキストの幅が部品の幅を超えているときは、タイトルのサイズを再度計測してやる
        if ((measuredWidth / 2 - Math.max(left, right)) * 2 < width) {

            // The title's current measured height is kept and only its width is forced.
            this.titleView.measure(
                    MeasureSpec.makeMeasureSpec(measuredWidth - left - right,
                            MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                    this.titleView.getMeasuredHeight(),
                    MeasureSpec.EXACTLY));
        }
    }
}
