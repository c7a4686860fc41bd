package com.xiaomi.wv.appdetail;

import android.view.View;
import android.widget.AdapterView;

/**
 * Closes the full-screen gallery when any of its items is tapped.
 */
class GalleryCloseListener implements AdapterView.OnItemClickListener
{
  final AppDetailView owner;

  GalleryCloseListener(AppDetailView paramAppDetailView)
  {
    this.owner = paramAppDetailView;
  }

  @Override
  public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    if (this.owner.gallery.getVisibility() == View.VISIBLE)
    {
      this.owner.gallery.setVisibility(View.GONE);
      this.owner.contentLayout.setVisibility(View.VISIBLE);
    }
  }
}
