package com.sysazo.app;

import android.app.Application;

/**
 * The application.
 */
public class TransferSysazoApplication extends Application {
}
