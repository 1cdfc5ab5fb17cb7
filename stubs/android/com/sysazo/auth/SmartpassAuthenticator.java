// Stand-in for the au Smartpass member authentication library, which no registry serves. Like
// every carrier sign-in stand-in it refuses: start() reports onStart, then onErrorWithDialog with
// an error whose only button closes the screen (toSplash false), and reaches no host.
package com.sysazo.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class SmartpassAuthenticator {

    public interface AuthCallback {
        void onStart();

        void onSuccess();

        void onErrorWithoutDialog(boolean toSplash);

        void onErrorWithDialog(AuthError error, boolean toSplash);
    }

    /**
     * The error the library asks the app to show: texts, button labels and an optional intent
     * that the positive button starts.
     */
    public static class AuthError {
        private final String title;
        private final String message;
        private final String positiveButtonText;
        private final String negativeButtonText;
        private final Intent intent;

        AuthError(String title, String message, String positiveButtonText, String negativeButtonText, Intent intent) {
            this.title = title;
            this.message = message;
            this.positiveButtonText = positiveButtonText;
            this.negativeButtonText = negativeButtonText;
            this.intent = intent;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getPositiveButtonText() {
            return positiveButtonText;
        }

        public String getNegativeButtonText() {
            return negativeButtonText;
        }

        public Intent getIntent() {
            return intent;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AuthCallback callback;
    private boolean cancelled;

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    public void start(Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled || callback == null) {
                    return;
                }
                callback.onStart();
                callback.onErrorWithDialog(new AuthError("認証エラー",
                        "auスマートパスの会員認証ができませんでした。", "閉じる", null, null), false);
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }
}
