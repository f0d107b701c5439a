/*
 * Full-screen barcode scanner whose only job is to hand the first code it reads back to the
 * activity that started it.
 */
package com.inventory.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.barcodescanner.BarcodeScannerView;

/**
 * The barcode scanner TitleWidget starts for a result: it finishes with RESULT_OK and the code in
 * extra "result", or RESULT_CANCELED when left with back.
 */
public class ScanditActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarcodeScannerView scannerView = new BarcodeScannerView(this);
        scannerView.setOnScanListener(new BarcodeScannerView.OnScanListener() {
            @Override
            public void didScan(String code) {
                // Finishing on the first scan means a caller gets at most one code per launch.
                Intent data = new Intent();
                data.putExtra("result", code);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(scannerView);
    }
}
