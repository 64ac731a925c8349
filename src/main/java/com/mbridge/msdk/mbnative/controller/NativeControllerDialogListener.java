/*
 * Connects a confirmation dialog to a native ad controller. On confirm, it reports the held
 * campaign as a click and then hands that campaign back to the controller. Cancelling or closing
 * the dialog does nothing.
 */
package com.mbridge.msdk.mbnative.controller;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.widget.dialog.ConfirmDialogListener;

final class NativeControllerDialogListener implements ConfirmDialogListener {
    final CampaignEx campaign;

    final NativeController controller;

    NativeControllerDialogListener(NativeController nativeController, CampaignEx campaignEx) {
        this.controller = nativeController;
        this.campaign = campaignEx;
    }

    @Override
    public void onConfirm() {
        // The click is reported before handleConfirmedCampaign runs. The controller's clickContext
        // is read at confirm time, not when this listener is built.
        this.controller.clickHandler.onCampaignClick(this.campaign, this.controller.clickContext);
        this.controller.handleConfirmedCampaign(this.campaign);
    }

    /**
     * A cancelled or closed dialog records no click and leaves the campaign unhandled.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onClose() {
    }
}
