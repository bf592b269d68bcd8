/** Stand-in for the maker's view library's XHAlertDialog (not served by any registry): a message dialog built with android.app.AlertDialog. */
package com.xh.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class XHAlertDialog {

    /** Button actions; each gets the dialog. */
    public interface DialogActionListener {
        void onNegativeAction(Dialog dialog);

        void onPositiveAction(Dialog dialog);

        void onReportAction(Dialog dialog);
    }

    private final Context context;

    public XHAlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Shows a dialog without title: content as message, a negative and a positive button each
     * calling its action with the dialog; cancelable decides whether back / outside taps close it.
     */
    public void showNoTitleDialog(String content, String negativeText, String positiveText,
                                  final DialogActionListener listener, boolean cancelable) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(content)
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.onNegativeAction((Dialog) dialogInterface);
                        }
                    }
                })
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.onPositiveAction((Dialog) dialogInterface);
                        }
                    }
                })
                .setCancelable(cancelable)
                .create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }
}
