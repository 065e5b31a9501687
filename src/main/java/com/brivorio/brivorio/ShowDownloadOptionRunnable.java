/*
 * Runnable that, when run, resets one database's row to its download option by calling the
 * activity's showDownloadOption with the stored DatabaseInfo.
 */
package com.brivorio.brivorio;

import unnamed.DatabaseInfo;

public final class ShowDownloadOptionRunnable implements Runnable {

    final DatabasesActivity activity;

    final DatabaseInfo info;

    public ShowDownloadOptionRunnable(DatabasesActivity activity, DatabaseInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void run() {
        activity.showDownloadOption(info);
    }
}
