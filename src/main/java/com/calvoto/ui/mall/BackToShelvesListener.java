/*
 * Title-bar back action used when a mall page has no history: it starts ShelvesActivity from the
 * mall activity with flag 131072, which is Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing
 * shelves instance is brought forward instead of a new one being stacked.
 */
package com.calvoto.ui.mall;

import android.content.Intent;
import android.view.View;

import renmelio.calvoto.ui.activity.BookMallActivity;
import renmelio.calvoto.ui.activity.ShelvesActivity;

final class BackToShelvesListener implements View.OnClickListener
{
  private BookMallPage page;
  private final BookMallActivity activity;

  BackToShelvesListener(BookMallPage paramBookMallPage, BookMallActivity paramActivity)
  {
    this.page = paramBookMallPage;
    this.activity = paramActivity;
  }

  public final void onClick(View paramView)
  {
    Intent localIntent = new Intent(this.activity, ShelvesActivity.class);
    localIntent.addFlags(131072);
    this.activity.startActivity(localIntent);
  }
}
