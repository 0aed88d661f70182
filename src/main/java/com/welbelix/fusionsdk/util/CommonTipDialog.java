/*
 * Inflates a tip layout and wires its confirm and cancel buttons, found by view tag, to an
 * ICommonTipDialogCallback. Setters change the content text, the confirm label and the title
 * visibility. Unless setAutoDismissDialog is called, taps run the callback but leave the dialog
 * open.
 */
package com.welbelix.fusionsdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.welbelix.fusionsdk.R;
import com.welbelix.fusionsdk.inf.ICommonTipDialogCallback;

/**
 * 通用提示弹窗：标题、内容、取消和确认按钮
 */
public class CommonTipDialog extends Dialog {

    private final View root;
    /**
     * False by default; when true, a button tap closes the dialog before the callback runs.
     */
    private boolean autoDismiss;

    public CommonTipDialog(Activity activity, boolean cancelable, final ICommonTipDialogCallback callback) {
        super(activity);
        root = getLayoutInflater().inflate(R.layout.mk_game_sdk_tip_dialog_layout, null);
        setContentView(root);
        setCancelable(cancelable);
        // The layout must contain views tagged confirm, cancel, content and title, otherwise
        // findViewWithTag returns null and these calls fail.
        root.findViewWithTag("confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIfAuto();
                callback.onConfirm();
            }
        });
        root.findViewWithTag("cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIfAuto();
                callback.onCancel();
            }
        });
    }

    private void dismissIfAuto() {
        if (autoDismiss) {
            dismiss();
        }
    }

    public void setContent(String content) {
        ((TextView) root.findViewWithTag("content")).setText(content);
    }

    public void setConfirmBtnTxt(String txt) {
        ((TextView) root.findViewWithTag("confirm")).setText(txt);
    }

    public void setTitleGone() {
        root.findViewWithTag("title").setVisibility(View.GONE);
    }

    /**
     * 点击按钮后自动关闭弹窗
     */
    public void setAutoDismissDialog() {
        autoDismiss = true;
    }
}
