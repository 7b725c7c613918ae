/*
 * Draws a fixed-length code entry on top of an EditText: the native cursor and background are
 * hidden, and onDraw paints one underline per slot, the typed characters centred in their slots
 * and a blinking cursor in the next free slot. The slot count comes from the maxCount attribute
 * (default 6) and also caps input through a LengthFilter. onTextChanged keeps textLength current,
 * reruns the focus listener to start or stop the blink, and reports every change to the
 * onInputListener with a completion flag. The blink loop reposts itself every 500 ms until
 * release, losing focus or filling the field removes it.
 */
package com.velvitra.oa.pages.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.velvitra.oa.R;

public class CodeInputView extends AppCompatEditText {
    /**
     * 输入字符长度
     */
    private int textLength = 0;
    /**
     * 密码数目
     */
    private int maxCount = 6;
    /**
     * 底部下划线颜色
     */
    private int bottomLineColor = Color.GRAY;
    /**
     * 控件的宽和高
     */
    private int width, height;
    /**
     * 下划线和光标的画笔
     */
    private Paint bottomLinePaint, cursorPaint;
    //最下线的长度
    private int bottomLineLength;
    //开始绘画 第一个下划线 坐标
    private float startX, startY;
    //绘画每个下划线的x坐标
    private float cX;
    //密码颜色和大小
    private Paint codeTextPaint;
    private float codeTextSize;
    private Context mContext;
    private RectF rectF = new RectF();
    private int position = 0;
    //文字基线的y坐标
    int baseLineY;
    // 光标
    private Handler cursorHandler = null;
    private boolean cursorColor = true;
    /**
     * Flips the cursor between its colour and transparent on each run and reposts itself, so it
     * keeps going until something calls removeCallbacks on cursorHandler.
     */
    private Runnable cursorRunnable = new Runnable() {
        public void run() {
            cursorColor = cursorColor ? false : true;
            if (cursorColor) {
                cursorPaint.setColor(Color.parseColor("#2F67FF"));
            } else {
                cursorPaint.setColor(Color.TRANSPARENT);
            }
            postInvalidate();
            cursorHandler.postDelayed(this, 500); // 0.5秒后自己调用自己
        }
    };

    public CodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        setSingleLine(true);

        // Attributes must be read before initPaint and the LengthFilter, since those use maxCount,
        // bottomLineColor and codeTextSize.
        getAtt(attrs);
        initPaint();

        setBackgroundColor(Color.TRANSPARENT);
        setCursorVisible(false);// 去掉原来的光标
        InputFilter[] f = new InputFilter[1];
        f[0] = new InputFilter.LengthFilter(maxCount);
        setFilters(f);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus || textLength == maxCount) {
                    // 失去焦点或已输满
                    if (cursorHandler != null) {
                        cursorHandler.removeCallbacks(cursorRunnable);
                    }
                    cursorPaint.setColor(Color.TRANSPARENT);
                    postInvalidate();
                } else {
                    // 获得焦点
                    if (cursorHandler == null) {
                        // Created lazily on first focus; the no-argument constructor binds it to
                        // the calling thread's looper, here the UI thread that delivers focus
                        // events.
                        cursorHandler = new Handler();
                    }
                    cursorColor = true;
                    cursorPaint.setColor(Color.parseColor("#2F67FF"));
                    postInvalidate();
                    // Removing before posting keeps a single blink loop even when focus or text
                    // changes fire repeatedly.
                    cursorHandler.removeCallbacks(cursorRunnable);
                    cursorHandler.postDelayed(cursorRunnable, 500);
                }
            }
        });
    }

    private void getAtt(AttributeSet attrs) {
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.PayPasswordInputView);
        maxCount = a.getInt(R.styleable.PayPasswordInputView_maxCount, maxCount);
        bottomLineColor = a.getColor(R.styleable.PayPasswordInputView_bottomLineColor, bottomLineColor);
        // The default of 15 is taken as raw pixels, not scaled.
        codeTextSize = a.getDimensionPixelSize(R.styleable.PayPasswordInputView_codeTextSize, 15);
        a.recycle();
    }

    private void initPaint() {
        //下划线
        bottomLinePaint = getPaint(2, Paint.Style.FILL, bottomLineColor);
        //光标
        cursorPaint = getPaint(2, Paint.Style.FILL, Color.TRANSPARENT);
        //密码
        codeTextPaint = getCodeTextPaint();
    }

    private Paint getPaint(int width, Paint.Style style, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(width);
        paint.setStyle(style);
        paint.setColor(color);
        paint.setAntiAlias(true);
        return paint;
    }

    private Paint getCodeTextPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#2F67FF"));
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(codeTextSize);
        return paint;
    }

    /**
     * 设置控件大小
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.height = h;
        this.width = w;
        //起点坐标
        startX = this.width / maxCount / 2;
        startY = this.height / 2;
        //底部下划线的范围
        bottomLineLength = width / (maxCount + 2);

        rectF.set(0, 0, width, height);
    }

    /**
     * 绘画内容
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //绘画下划线
        drawBottomBorder(canvas);
        //绘画密码
        drawCodeText(canvas);
        //绘画光标
        drawCursor(canvas, textLength);
    }

    /**
     * 画底部下划线
     */
    private void drawBottomBorder(Canvas canvas) {
        //画下划线
        Paint.FontMetrics fontMetrics = codeTextPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // Offsetting by half of top plus bottom centres the glyphs vertically; drawCodeText reads
        // baseLineY, so onDraw must draw the underlines first.
        baseLineY = (int) (rectF.centerY() - top / 2 - bottom / 2);
        for (int i = 0; i < maxCount; i++) {
            cX = startX + i * 2 * startX;
            canvas.drawLine(cX - bottomLineLength / 2, height, cX + bottomLineLength / 2, height, bottomLinePaint);
        }
    }

    /**
     * 画 光标
     */
    private void drawCursor(Canvas canvas, int i) {
        int space = 2;
        // The cursor sits in the slot after the last character, with its vertical span centred on
        // the view. At textLength == maxCount it would fall past the last slot, which is why focus
        // and text changes hide it then.
        canvas.drawLine(startX + i * space * startX, (height - startY) / 2, startX + i * space * startX, (height - startY) / 2 + startY, cursorPaint);
    }

    /**
     * 画密码
     */
    private void drawCodeText(Canvas canvas) {
        String cs = getText().toString();
        char[] arr = cs.toCharArray();
        // Loops up to textLength, which onTextChanged keeps equal to the text length, so arr[i]
        // stays in range.
        for (int i = 0; i < textLength; i++) {
            String strPos = String.valueOf(arr[i]);
            canvas.drawText(strPos, startX + i * 2 * startX, baseLineY, codeTextPaint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        position = start + lengthAfter;
        // onDraw reads textLength both for the characters drawn and for the cursor slot.
        textLength = text.toString().length();
        // A text change shows or hides the cursor as a focus change does, so a full field has none.
        if (getOnFocusChangeListener() != null) {
            getOnFocusChangeListener().onFocusChange(this, hasFocus());
        }
        // The listener hears every change, not only completion; isComplete compares the untrimmed
        // length with maxCount, while the code passed is trimmed.
        if (mListener != null) {
            if (textLength == maxCount) {
                mListener.inputFinished(getInputString(), true);
            } else {
                mListener.inputFinished(getInputString(), false);
            }
        }
        postInvalidate();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Any tap or caret move that collapses the selection is pushed to the end, so typing and
        // deleting happen only at the last slot, matching the slot-by-slot drawing.
        if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }

    /**
     * 获取输入的字符串
     */
    public String getInputString() {
        return getText().toString().trim();
    }

    private onInputListener mListener;

    public void setCompareInput(onInputListener listener) {
        mListener = listener;
    }

    public interface onInputListener {
        void inputFinished(String code, boolean isComplete);
    }

    /**
     * Clearing the text fires onTextChanged, so the listener receives an empty, incomplete code;
     * clearFocus then stops the blink if the view had focus.
     */
    public void cleanInput() {
        setText("");
        clearFocus();
    }

    public void release() {
        if (cursorHandler != null) {
            cursorHandler.removeCallbacks(cursorRunnable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
