/*
 * Draws a dimmed mask around a centred scan rectangle with white corner guides, and shows a focus
 * box that hides itself after an animation. Construction inflates the scanner layout into this
 * view and reads the scan area's declared width and height. onDraw uses those sizes once to centre
 * the frame on the canvas, then keeps scheduling its own redraws. startFocusAnimation shows the
 * focus box, the animation's end listener posts a delayed message, and the handler then hides the
 * box.
 */
package com.torlevia.cmarccompany.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torlevia.cmarccompany.R;

/**
 * 스캔 영역 주위에 마스크와 모서리 가이드를 그리는 뷰
 */
public final class QrCodeFinderView extends RelativeLayout {
    /**
     * Built lazily on the first draw from that canvas's size and never recomputed, so later size
     * changes keep the first frame position.
     */
    private Rect mFrameRect;

    /**
     * Interval in milliseconds between the redraws that onDraw schedules for itself.
     */
    private static final long ANIMATION_DELAY = 100L;
    private static final int OPAQUE = 0xff;

    // 레이아웃 관련
    FrameLayout aimLayout;       // 스캔영역
    ImageView iv_focus;          // 스캔 포커스 박스

    // 애니메이션 관련
    private Animation focusani;           // 스캔 애니메이션
    /**
     * Message code that the handler answers by hiding the focus box.
     */
    static final int REQUESTFOCUS=1;      // 핸들러 메시지

    // 사각형 스캔 관련
    private int mTargetLength = 330;  // 스캔 가이드라인 크기
    private int mTargetBlankSize = 100;  // 스캔 가이드라인 비움 사이즈

    private Paint mPaint;
    private int mMaskColor;
    /**
     * Thickness and arm length of the corner guides in pixels; each arm starts at a frame corner
     * and runs inward.
     */
    private int mAngleThick = 8;
    private int mAngleLength = 200;

    /**
     * 레이아웃 사이즈 수정을 위한 선언
     */
    private int width,height;

    public QrCodeFinderView(Context context) {
        this(context, null);
    }

    public QrCodeFinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QrCodeFinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mMaskColor = getResources().getColor(R.color.viewfinder_mask);
        init(context);
    }

    /**
     * 레이아웃 세팅 초기화
     */
    private void init(Context context) {
        // In the layout editor nothing is inflated and these fields stay unset, so the frame is
        // sized with zero width and height.
        if (!isInEditMode()) {
            // A RelativeLayout is a view group, and view groups skip their own onDraw by default;
            // clearing the flag lets the mask and corners be painted.
            setWillNotDraw(false);
            LayoutInflater li = LayoutInflater.from(context);
            // With this view as the root, the inflated children are attached here and the returned
            // layout is this view itself.
            RelativeLayout rl = (RelativeLayout) li.inflate(R.layout.layout_qrcamera, this);
            aimLayout=(FrameLayout)rl.findViewById(R.id.layout_qrcamera_fl_scanner);//스캔 사각형 선언

            iv_focus = (ImageView) findViewById(R.id.layout_qrcamera_focus);  //스캔 포커스

            LayoutParams params = (LayoutParams) aimLayout.getLayoutParams();
            // These are the scan area's declared pixel sizes, read before any measuring; onDraw
            // centres the frame with them.
            width=params.width;
            height=params.height;

            // 애니매이션 Load
            focusani = AnimationUtils.loadAnimation(context, R.anim.focus);
            focusani.setAnimationListener(focustAnimationListener);
        }
    }

    /**
     * 스캔 레이아웃에 접근하기위한 메서드
     */
    public FrameLayout getAimLayout() {
        return aimLayout;
    }

    /**
     * Each call repaints the mask and corners and then posts a delayed invalidate covering only
     * the frame area, so drawing repeats every 100 ms while the view is shown.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (mFrameRect == null) { //프레임체크
            mFrameRect = new Rect();
            // Centres the frame: for a 1080 by 1920 canvas and a 600 by 600 scan area, left is
            // 240, top 660, right 840 and bottom 1260.
            mFrameRect.left  = ((canvas.getWidth() - width) / 2);
            mFrameRect.top   = ((canvas.getHeight() - height) / 2);
            mFrameRect.right  = mFrameRect.left + width;
            mFrameRect.bottom = mFrameRect.top + height;
        }

        if (!isInEditMode()) {
            Rect frame = mFrameRect;

            if (frame == null) {
                return;
            }
            int width = canvas.getWidth();
            int height = canvas.getHeight();

            // 1. 스캔 레이아웃 주위로 그림자효과
            mPaint.setColor(mMaskColor);
            // Four bands cover everything outside the frame: full-width strips above and below it,
            // and side strips between them. The +1 offsets keep the frame's right and bottom edges
            // unmasked.
            canvas.drawRect(0, 0, width, frame.top, mPaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, mPaint);
            canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, mPaint);
            canvas.drawRect(0, frame.bottom + 1, width, height, mPaint);

            // 2. 모서리 가이드 그리기
            drawAngle(canvas,frame);

            // 다시 그려주기 위한 delay 설정
            postInvalidateDelayed(ANIMATION_DELAY,
                    frame.left,
                    frame.top,
                    frame.right,
                    frame.bottom);

        }
    }

    /**
     * Draws each corner as one horizontal and one vertical filled bar, both inside the frame; with
     * thickness 8 and length 200, the top-left pair spans ll to ll+200 by tt to tt+8, and ll to
     * ll+8 by tt to tt+200.
     */
    private void drawAngle(Canvas canvas, Rect rect) {
        mPaint.setColor(Color.parseColor("#ffffff"));
        // Alpha is set after setColor, because setColor replaces the alpha as well.
        mPaint.setAlpha(OPAQUE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(mAngleThick);

        int ll = rect.left;
        int tt = rect.top;
        int rr = rect.right;
        int bb = rect.bottom;

        //사각형 좌측위
        canvas.drawRect(ll, tt, ll + mAngleLength, tt + mAngleThick, mPaint);
        canvas.drawRect(ll, tt, ll + mAngleThick, tt + mAngleLength, mPaint);
        //사각형 우측위
        canvas.drawRect(rr - mAngleLength, tt, rr, tt + mAngleThick, mPaint);
        canvas.drawRect(rr - mAngleThick, tt, rr, tt + mAngleLength, mPaint);
        //사각형 좌측아래
        canvas.drawRect(ll, bb - mAngleLength, ll + mAngleThick, bb, mPaint);
        canvas.drawRect(ll, bb - mAngleThick, ll + mAngleLength, bb, mPaint);
        //사각형 우측아래
        canvas.drawRect(rr - mAngleLength, bb - mAngleThick, rr, bb, mPaint);
        canvas.drawRect(rr - mAngleThick, bb - mAngleLength, rr, bb, mPaint);
    }
    private void drawTarget(Canvas canvas, Rect rect) {
        mPaint.setColor(Color.parseColor("#ffffff"));
        mPaint.setAlpha(OPAQUE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(mAngleThick);

        // 중앙 위
        canvas.drawLine( canvas.getWidth()/2, canvas.getHeight()/2 - mTargetBlankSize,canvas.getWidth()/2, canvas.getHeight()/2 - mTargetLength, mPaint);
        // 중앙 좌측
        canvas.drawLine(canvas.getWidth()/2-mTargetBlankSize, canvas.getHeight()/2,canvas.getWidth()/2-mTargetLength, canvas.getHeight()/2, mPaint);
        // 중앙 아래
        canvas.drawLine( canvas.getWidth()/2, canvas.getHeight()/2 + mTargetBlankSize,canvas.getWidth()/2, canvas.getHeight()/2 + mTargetLength, mPaint);
        // 중앙 우측
        canvas.drawLine(canvas.getWidth()/2+mTargetBlankSize, canvas.getHeight()/2,canvas.getWidth()/2+mTargetLength, canvas.getHeight()/2, mPaint);
    }


    /*************************************************애니메이션 설정*****************************************************************************/

    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Any message code other than REQUESTFOCUS is ignored.
            switch(msg.what) {
                case REQUESTFOCUS:
                    iv_focus.setVisibility(View.GONE);
                    break;
            }
        }
    };
    Animation.AnimationListener focustAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }
        @Override
        public void onAnimationRepeat(Animation animation) {

        }
        @Override
        public void onAnimationEnd(Animation animation) {
            handler.sendMessageDelayed(Message.obtain(handler, REQUESTFOCUS), 500/*500ms 후 포커스 박스 숨김*/);
        }
    };

    /**
     * Requires a view built outside edit mode, because only init assigns the focus box and its
     * animation.
     */
    public void startFocusAnimation() {
        iv_focus.setVisibility(View.VISIBLE);//포커스 박스 표시
        iv_focus.startAnimation(focusani);//进行聚焦动画
    }
}
