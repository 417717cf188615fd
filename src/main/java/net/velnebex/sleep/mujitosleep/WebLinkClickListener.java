/*
 * Opens the URL from the web_url string resource with an ACTION_VIEW intent, letting the system
 * pick the app that handles it.
 */
package net.velnebex.sleep.mujitosleep;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the web page in the browser.
 */
final class WebLinkClickListener implements View.OnClickListener {

    final InfoSettingFragment fragment;

    WebLinkClickListener(InfoSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The fragment must still be attached to its activity when the click arrives.
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.web_url))));
    }
}
