/*
 * Opens the address from the "outsideurl" extra in an embedded WebView with back, forward and
 * refresh buttons. Link clicks load in the same view. The hardware back key steps through page
 * history before it leaves the screen. The back and forward buttons are shown selected whenever
 * that direction of history is available. A progress bar follows page loading, and a load error
 * replaces the page body with a message.
 */
package cc.leme.jf.client.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.torverel.mxopen.client.R;
import com.torverel.mxopen.client.ui.LemiActivity;

public class OutsideActivity extends LemiActivity implements View.OnClickListener {
    private WebView mWebView;
    private String url;
    private ProgressBar pb;

    private ImageButton back;
    private ImageButton next;
    private ImageButton refresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopoutside);

        url = getIntent().getStringExtra("outsideurl");
        setBackEvent();
        initWebView();

        pb = (ProgressBar)findViewById(R.id.pb_loading);

        back = (ImageButton)findViewById(R.id.goBack);
        next = (ImageButton)findViewById(R.id.doNext);
        refresh = (ImageButton)findViewById(R.id.refresh);
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        refresh.setOnClickListener(this);
    }

    private void initWebView() {
        mWebView = (WebView)findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(true);
        // A cached copy is used whenever one exists, even an expired one; the network is used only
        // when nothing is cached.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new ShopWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading area is shown on every progress report and hidden only at 100, so a
                // load that never completes leaves it visible.
                OutsideActivity.this.findViewById(R.id.shop_loading).setVisibility(View.VISIBLE);
                pb.setProgress(newProgress);
                if(newProgress == 100) {
                    OutsideActivity.this.findViewById(R.id.shop_loading).setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
		});
    }

    private class ShopWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the new address in the same view and returning true keeps link navigation
            // inside this WebView instead of passing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after each page finishes so the button states follow the new history.
            changEvent();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            String data = "很抱歉，加载失败，请检测网络连接。";
            // Replaces the current document's body through a javascript: URL, so the message
            // appears in place of the page.
            view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
        }
    }


    @Override
    public void onClick(View v) {
        // Back and forward update the button states at once; refresh only reloads and leaves the
        // states to onPageFinished.
        switch(v.getId()) {
            case R.id.goBack:
                mWebView.goBack();
                changEvent();
                break;

            case R.id.doNext:
                mWebView.goForward();
                changEvent();
                break;

            case R.id.refresh:
                mWebView.reload();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // With no earlier page, the key falls through to the base class handling instead of
        // staying in the WebView.
        if(keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Each button's selected state mirrors whether the WebView can move in that direction.
     */
    public void changEvent() {
        if(mWebView.canGoBack()) {
            back.setSelected(true);
        } else {
            back.setSelected(false);
        }

        if(mWebView.canGoForward()) {
            next.setSelected(true);
        } else {
            next.setSelected(false);
        }
    }
}
