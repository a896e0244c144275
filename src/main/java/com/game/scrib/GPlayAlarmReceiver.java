/*
 * Broadcast receiver that, for each intent it receives, asks the expansion downloader library to
 * start its download service if needed, naming itself as the alarm receiver class; a
 * missing-package exception only prints a stack trace.
 */
package com.game.scrib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class GPlayAlarmReceiver extends BroadcastReceiver
{
  public void onReceive(Context context, Intent intent)
  {
    try
    {
      DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, GPlayAlarmReceiver.class);

      return;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }
}
