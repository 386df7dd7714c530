package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.FrontEndTool;
import rs.brivirio.tiger.WebMainActivity;

/**
 * Keeps every page of the local front end inside the WebView. Once a page has loaded, it is told
 * the network state and the screen saver timer is armed.
 */
public final class MainWebViewClient extends WebViewClient {
    public final WebMainActivity activity;

    public MainWebViewClient(WebMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        AppLogger.debug("WebMainActivity", "Page loaded: %s", url);
        FrontEndTool.setOnlineFlag(view, App.isOnline());
        activity.setupScreenSaver();
    }
}
