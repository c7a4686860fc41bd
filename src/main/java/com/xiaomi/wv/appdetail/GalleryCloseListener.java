/*
 * Closes the screenshot gallery when any item is tapped and shows the content again; taps on a
 * hidden gallery change nothing.
 */
package com.xiaomi.wv.appdetail;

import android.view.View;
import android.widget.AdapterView;

class GalleryCloseListener implements AdapterView.OnItemClickListener
{
  final AppDetailView owner;

  GalleryCloseListener(AppDetailView owner)
  {
    this.owner = owner;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    if (this.owner.gallery.getVisibility() == View.VISIBLE)
    {
      this.owner.gallery.setVisibility(View.GONE);
      this.owner.contentLayout.setVisibility(View.VISIBLE);
    }
  }
}
