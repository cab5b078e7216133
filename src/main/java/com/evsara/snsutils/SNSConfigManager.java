/*
 * Holds one process-wide manager that plug-ins reach through getConfigManager. init stores the
 * game's activity and SNSGameDataListener, and the other calls read them. getSystemInfoValue and
 * addGameResource forward straight to that listener, and showAlertDialog builds its dialog on the
 * activity's UI thread. Calls that use the listener or the activity before init throw a
 * NullPointerException.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Holds the game's activity and data listener for the plug-ins.
 */
public class SNSConfigManager {
    public static boolean DEBUG_MODE = false;

    private static SNSConfigManager sManager;

    private Activity context;
    private SNSGameDataListener gameDataListener;

    /**
     * Created on first use; the first caller must then call init before anything reads the context
     * or listener.
     */
    public static SNSConfigManager getConfigManager() {
        if (sManager == null) {
            sManager = new SNSConfigManager();
        }
        return sManager;
    }

    /**
     * A second call replaces both the activity and the listener for every later caller.
     */
    public void init(Activity activity, SNSGameDataListener listener) {
        context = activity;
        gameDataListener = listener;
    }

    public Activity getContext() {
        return context;
    }

    public SNSGameDataListener getGameDataListener() {
        return gameDataListener;
    }

    public String getSystemInfoValue(String key) {
        return gameDataListener.getSystemInfoValue(key);
    }

    public void addGameResource(int type, int amount) {
        gameDataListener.addGameResource(type, amount);
    }

    /** No string table ships: the text is returned as given. */
    public String getLocalizedString(String text) {
        return text;
    }

    /** Buttons 0, 1 and 2 are the positive, negative and neutral buttons. */
    public void showAlertDialog(final String title, final String message, final String[] buttons,
            final SNSDialogListener listener) {
        // Posted to the UI thread, so the call may come from any thread, such as the game's GL
        // thread, and returns before the dialog is shown.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
                // At most three buttons are added; any entries past index 2 are ignored. Example:
                // {"OK", "Cancel"} makes OK positive and Cancel negative, with no neutral button.
                for (int i = 0; i < buttons.length && i < 3; i++) {
                    // Copied to a final local so each click listener keeps its own index rather
                    // than the loop variable.
                    final int index = i;
                    DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reports the button's position in the given array, not Android's
                            // which value, and a null listener just lets the dialog close.
                            if (listener != null) listener.onButtonClick(index);
                        }
                    };
                    if (i == 0) {
                        builder.setPositiveButton(buttons[i], onClick);
                    } else if (i == 1) {
                        builder.setNegativeButton(buttons[i], onClick);
                    } else {
                        builder.setNeutralButton(buttons[i], onClick);
                    }
                }
                builder.show();
            }
        });
    }
}
