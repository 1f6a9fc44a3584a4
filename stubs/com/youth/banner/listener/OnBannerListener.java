// Stand-in for the youth Banner's OnBannerListener (not served by any registry): a click on the image at a position.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
