package com.barcodescanner;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the camera barcode scanner (a device that can't be had here). In place of the
 * camera's reading it takes the code a person types, and hands it on when Scan is pressed.
 */
public class BarcodeScannerView extends LinearLayout {

    public interface OnScanListener {
        void didScan(String code);
    }

    private final EditText mCode;
    private OnScanListener mListener;

    public BarcodeScannerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        TextView hint = new TextView(context);
        hint.setText("Camera stand-in: type the barcode");
        addView(hint);
        mCode = new EditText(context);
        mCode.setSingleLine();
        addView(mCode, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Button scan = new Button(context);
        scan.setText("Scan");
        scan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = mCode.getText().toString().trim();
                if (!TextUtils.isEmpty(code) && mListener != null) {
                    mListener.didScan(code);
                }
            }
        });
        addView(scan);
    }

    public void setOnScanListener(OnScanListener listener) {
        mListener = listener;
    }
}
