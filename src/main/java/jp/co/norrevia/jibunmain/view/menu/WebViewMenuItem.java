/*
 * Menu entry that promotes its key and then passes its URL to the host activity's openUrlInAnyApp.
 */
package jp.co.norrevia.jibunmain.view.menu;

import jp.co.norrevia.jibunmain.R;

public class WebViewMenuItem extends BaseMenuItem {
    private String url;
    public WebViewMenuItem(MenuHost host, String key, String title, String subtitle,int position, String url) {
        super(host, WEBVIEW, key, title, subtitle,position);
        this.iconResId = R.drawable.cmn_webview_transition_icon;
        this.url = url;
    }
    @Override
    public void open() {
        super.open();
        // The host's activity must be non-null here.
        host.getActivity().openUrlInAnyApp(url);
    }
}
