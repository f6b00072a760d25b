/*
 * Wraps an AlertDialog built from the dialog_tips layout and TipsDialog style, and outside touches
 * do not cancel it. The cancel button forwards clicks to whatever listener is set at that moment,
 * so setCancelClickListener may run after construction. The button does not dismiss the dialog
 * itself, so a listener has to call dismiss.
 */
package com.fenredor.gamemgr.nativemodule.biometric;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import android.app.AlertDialog;

import com.fenredor.gamemgr.R;

public class TipsDialog {
    private final AlertDialog dialog;

    private View.OnClickListener cancelClickListener;

    public TipsDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.TipsDialog);
        View contentView = View.inflate(context, R.layout.dialog_tips, null);
        builder.setView(contentView);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setCancelClickListener is called the click is ignored.
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(v);
                }
            }
        });
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setCancelClickListener(View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    /**
     * The dismiss listener fires on any dismissal, including one made through dismiss() here.
     */
    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        if (dialog != null) {
            dialog.setOnDismissListener(dismissListener);
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
