/*
 * A bottom-anchored dialog that hosts a caller-supplied view inside a ClosableSlidingLayout, and
 * dismisses itself when that layout reports it was slid closed. Builder keeps the context and an
 * optional dismiss listener, and show or create attaches itself to the new dialog. The builder
 * must be attached before onCreate, because init reads its listener there. onCreate inflates the
 * content and then sizes the window, and onDestroy cancels the dialog without firing the dismiss
 * listener.
 */
package com.prisaza.android.bottomsheet.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class BottomSheet extends Dialog implements DialogInterface, OnDestroyListener {
    /**
     * Set by Builder.show or create, and read by init during onCreate, so it must be non-null
     * before the dialog is first shown.
     */
    private Builder builder;
    private View content;

    /**
     * Only the theme differs, dim or no-dim; the content view is stored here and added to the
     * layout later, in init.
     */
    public static BottomSheet createBottomSheet(Context context, View content, boolean dimBackground) {
        return dimBackground
                ? new BottomSheet(context, content, R.style.BottomSheet_Dim)
                : new BottomSheet(context, content, R.style.BottomSheet_NoDim);
    }

    private BottomSheet(Context context, View content, int style) {
        super(context, style);
        this.content = content;
    }

    public static class Builder {
        private final Context context;
        private OnDismissListener dismissListener;

        public Builder(Context context){
            this.context = context;
        }

        public BottomSheet show(View content, boolean dimBackground) {
            BottomSheet dialog = BottomSheet.createBottomSheet(context, content, dimBackground);
            // Attached before show(), because show() runs onCreate, which reads the builder.
            dialog.builder = this;
            dialog.show();
            return dialog;
        }

        public BottomSheet create(View content, boolean dimBackground) {
            BottomSheet dialog = BottomSheet.createBottomSheet(context, content, dimBackground);
            // The dialog is returned unshown. The builder instance is shared, so a listener set on
            // it before show() still applies.
            dialog.builder = this;
            return dialog;
        }

        public Builder setOnDismissListener(OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }
    }


    private void init(final Context context) {
        setCanceledOnTouchOutside(true);


        // The inflated sliding layout wraps a ScrollView, and content is added to a LinearLayout
        // inside it.
        ClosableSlidingLayout mDialogView = (ClosableSlidingLayout) View.inflate(context, R.layout.bottom_sheet_dialog, null);
        ScrollView contentScrollView = (ScrollView) mDialogView.findViewById(R.id.content_scroll_view);
        LinearLayout contentLayout = (LinearLayout) mDialogView.findViewById(R.id.content_layout);
        // content must not already have a parent, or addView throws.
        contentLayout.addView(content);
        setContentView(mDialogView);

        mDialogView.mTarget = contentScrollView;

        mDialogView.setSlideListener(new ClosableSlidingLayout.SlideListener() {
            @Override
            public void onOpened() {
            }

            @Override
            public void onClosed() {
                // Sliding the sheet closed dismisses the dialog, which also fires any dismiss
                // listener set below.
                dismiss();
            }
        });

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

            }
        });

        // Read here, when the dialog is first created, rather than when the builder was set up.
        if(builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init(getContext());

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // Height wraps the content, and gravity pins the window to the bottom edge.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;

        //width
        final TypedArray a = getContext().obtainStyledAttributes(
                new int[] { android.R.attr.layout_width });
        try {
            // Width comes from the theme's layout_width; if the theme lacks it, MATCH_PARENT is
            // used and the sheet spans the full width.
            lp.width = a.getLayoutDimension(0, WindowManager.LayoutParams.MATCH_PARENT);
        } finally {
            // Recycled in finally, so the TypedArray is released even if the read throws.
            a.recycle();
        }
        getWindow().setAttributes(lp);
    }

    @Override
    public void onDestroy() {
        // The listener is cleared first because cancel() leads to dismiss, which would otherwise
        // invoke it.
        setOnDismissListener(null);
        cancel();
    }
}
