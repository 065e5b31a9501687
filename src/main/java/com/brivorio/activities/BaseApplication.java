package com.brivorio.activities;

import android.app.Application;

/**
 * The application class that the text-receiving activities cast to.
 */
public class BaseApplication extends Application {
}
