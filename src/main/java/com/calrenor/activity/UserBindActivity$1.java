package com.calrenor.activity;

import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Click listener for a dialog in UserBindActivity. It dismisses the dialog before finishing the
 * activity.
 */
class UserBindActivity$1
  implements View.OnClickListener
{
  AlertDialog val$dialog;
  UserBindActivity val$activity;

  @Override
  public void onClick(View paramView)
  {
    this.val$dialog.dismiss();
    this.val$activity.finish();
  }
}
