package com.brabevio.update;

/** What an update check found: the newest version's code, file and notes; empty when none. */
public class UpdateInfo extends AppUpdateInfo {
}
