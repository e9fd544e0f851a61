/*
 * Shows the service or personal-information terms in a WebView, with either agree and disagree
 * buttons or a back control, and reports the user's choice to a TermsCheckListener. The
 * constructor loads the remote page for the given Type. The WebViewClient switches to a bundled
 * asset page for the device's country if the remote page has not finished within 4 seconds or
 * finishes with an unexpected title. Disagreeing, backing out and cancelling all report
 * onClickDisArgress. The listener is set through setListener after construction; while it is null,
 * the buttons report nothing.
 */
package com.torlevia.cmarccompany.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.util.LocationUtil;
import com.torlevia.cmarccompany.util.TermsUtil;

public class DialogTerms extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    Context mContext;
    /**
     * Selects both the remote URL and the local page. For NONEUSER, setDialogComponent leaves the
     * title and URL empty, while showLocalPage maps it to the same page as SERVICE.
     */
    Type type;
    TermsCheckListener listener;
    /**
     * Set by showLocalPage; once true, onPageFinished stops loading the local page again, so the
     * local page finishing does not start a reload loop.
     */
    boolean repeatTry;
    WebView wv_WebView;
    TextView tv_Title;
    TextView tv_ReAgreeTitle;
    TextView tv_RightBack;
    Button bt_Disagree;
    Button bt_Agree;
    LinearLayout ll_ButtonLaout;
    ImageView iv_Back;

    public enum Type {
        SERVICE,
        PERSONAL,
        NONEUSER
    }

    public interface TermsCheckListener {
        void onClickArgress(Type type);

        void onClickDisArgress(Type type);
    }

    /**
     * @param isButtonShow 버튼 레이아웃 보여줄건지 여부 (보이면 백버튼 숨김)
     * @param isReAgree 재동의 여부
     */
    public DialogTerms(Context context, Type type, boolean isButtonShow, boolean isReAgree) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_terms);

        //설정 배경 투명
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        // With cancelling disabled, the back key does nothing, so onCancel fires only when
        // cancel() is called from code.
        setCancelable(false);

        this.type = type;

        tv_Title = (TextView) findViewById(R.id.dialog_terms_TV_Title);
        wv_WebView = (WebView) findViewById(R.id.dialog_terms_WV_Webview);
        tv_ReAgreeTitle = (TextView) findViewById(R.id.dialog_terms_TV_ReAgree);
        tv_RightBack = (TextView) findViewById(R.id.dialog_terms_TV_RightBack);
        bt_Disagree = (Button) findViewById(R.id.dialog_terms_BT_Disagree);
        bt_Agree = (Button) findViewById(R.id.dialog_terms_BT_Agree);
        ll_ButtonLaout = (LinearLayout) findViewById(R.id.dialog_terms_LL_ButtonLayout);
        iv_Back = (ImageView) findViewById(R.id.dialog_terms_IV_Back);

        bt_Disagree.setOnClickListener(this);
        bt_Agree.setOnClickListener(this);
        iv_Back.setOnClickListener(this);
        tv_RightBack.setOnClickListener(this);

        setDialogComponent(type);
        setOnCancelListener(this);

        if (isButtonShow) {
            ll_ButtonLaout.setVisibility(View.VISIBLE);
            iv_Back.setVisibility(View.GONE);
        } else {
            ll_ButtonLaout.setVisibility(View.GONE);
            iv_Back.setVisibility(View.VISIBLE);
        }

        if (isReAgree) {
            tv_ReAgreeTitle.setVisibility(View.VISIBLE);
        } else {
            tv_ReAgreeTitle.setVisibility(View.GONE);
        }

        //오른손 왼손잡이 사용자 정보
        SharedPreferences sp = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // This block runs after the isButtonShow block and overrides the back controls. For
        // example, with buttons shown and "lefthand" true, both the buttons and iv_Back are
        // visible; otherwise tv_RightBack is shown instead.
        if (sp.getBoolean("lefthand", false)) {
            tv_RightBack.setVisibility(View.GONE);
            iv_Back.setVisibility(View.VISIBLE);
        } else {
            tv_RightBack.setVisibility(View.VISIBLE);
            iv_Back.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onClickDisArgress(type);
        }
    }

    private void setDialogComponent(Type type) {
        String title = "";
        String webview_url = "";

        switch (type) {
            case SERVICE:
                title = mContext.getResources().getString(R.string.operationTerms);
                webview_url = "https://dash.terms-host.example" + TermsUtil.getTermsURL(type, mContext);
                break;
            case PERSONAL:
                title = mContext.getResources().getString(R.string.personalInfoTerms);
                webview_url = "https://dash.terms-host.example" + TermsUtil.getTermsURL(type, mContext);
                break;
        }

        tv_Title.setText(title);

        WebSettings mSettings = wv_WebView.getSettings();
        // JavaScript and window.open are enabled for the terms page, and caching is off so each
        // show fetches it again.
        mSettings.setJavaScriptEnabled(true);
        mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);  //자바스크리트 window.open 허용
        mSettings.setLoadWithOverviewMode(true);
        mSettings.setUseWideViewPort(true);

        wv_WebView.setWebViewClient(webViewClient);
        wv_WebView.loadUrl(webview_url);
    }

    public void setListener(TermsCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        try {
            if (!((Activity) mContext).isFinishing()) {
                super.show();
            }
        } catch (Exception e) {}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_terms_BT_Disagree:
                if (listener != null) {
                    listener.onClickDisArgress(type);
                }
                break;

            case R.id.dialog_terms_BT_Agree:
                if (listener != null) {
                    listener.onClickArgress(type);
                }
                break;

            case R.id.dialog_terms_IV_Back:
            // Both back controls close the dialog before reporting disagreement, so the listener
            // sees the same result as the Disagree button.
            case R.id.dialog_terms_TV_RightBack:
                dismiss();

                if (listener != null) {
                    listener.onClickDisArgress(type);
                }
                break;
        }
    }
    
    WebViewClient webViewClient = new WebViewClient() {

        // Starts true and is cleared by the first page finish or the first timer to fire; nothing
        // sets it back, so only the first load can trigger the timeout fallback.
        boolean timeOut = true;
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // 4초 안에 로딩이 끝나지 않으면 로컬 페이지 표시
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (timeOut) {
                        timeOut = false;
                        showLocalPage();
                    }
                }
            }, 4000);
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //页面内跳转
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            timeOut = false;

            //加载本地服务协议或个人信息协议
            if (!"guanlian".equalsIgnoreCase(view.getTitle()) && !repeatTry) {
                showLocalPage();
            }

            try {
                // WebView databases are deleted after every page load; any failure is ignored.
                mContext.deleteDatabase("webview.db");
                mContext.deleteDatabase("webviewCache.db");
            } catch (Exception ignored) {
            }
        }
    };

    private void showLocalPage() {
        repeatTry = true;
        String url = "";
        switch (type) {
            case SERVICE:
            case NONEUSER:
                url = "file:///android_asset/" + LocationUtil.getCountryCode(mContext) + "/manage.html";
                break;
            case PERSONAL:
                url = "file:///android_asset/" + LocationUtil.getCountryCode(mContext) + "/personal.html";
                break;
        }
        wv_WebView.loadUrl(url);
    }
}
