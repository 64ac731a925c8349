// Stand-in for the ad SDK's listener of its confirm dialog.
package com.mbridge.msdk.widget.dialog;

public interface ConfirmDialogListener
{
    void onConfirm();

    void onCancel();

    void onClose();
}
