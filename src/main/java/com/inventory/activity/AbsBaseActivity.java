/*
 * Base activity that keeps a static list of live activities. It hides the soft keyboard when a
 * touch lands outside the focused text field. When only one activity remains and exit is allowed,
 * the back key becomes a double-press exit. Subclasses call setExitFlag to block that exit while a
 * sub-page is shown. Around background work they use the progress-dialog helpers, which share one
 * lazily created dialog per activity.
 */
package com.inventory.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dradelix.inventory.R;
import com.lansanix.LansanixCoreManager;
import com.inventory.activity.utils.UITools;
import com.inventory.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class AbsBaseActivity extends FragmentActivity{

    /**
     * Shared by every instance of every subclass. Each activity adds itself in onCreate and
     * removes itself in onDestroy, so the size counts live activities and a size of one means this
     * is the last.
     */
    public static List<Activity> activitys = new ArrayList<Activity>();
    /**
     * Starts true. Subclasses clear it while a sub-page is showing, so back navigates instead of
     * exiting.
     */
    private boolean canExitFlag = true;
    private ProgressDialog progressDialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activitys.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activitys.remove(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN looks at the keyboard. Other actions go to the window first and then to
        // onTouchEvent, the same steps Activity's default dispatch takes for them.
        boolean ret = false;
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if(isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if(imm != null){  
                    // v is non-null here because isShouldHideInput returns true only for an
                    // EditText.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
                }  
            }  
            ret = super.dispatchTouchEvent(ev);  
        }else{  
            if(getWindow().superDispatchTouchEvent(ev)){  
                ret = true;  
            }else{  
                ret = onTouchEvent(ev);  
            }  
        } 
        return ret;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is taken over only when this is the last live activity and exit is allowed; in
        // every other case the normal back handling runs.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && needFinish()){
            endApp();
            ret = true;
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    private boolean needFinish(){
        return activitys.size() == 1 && canExitFlag;
    }
    
    protected void setExitFlag(boolean canBeExitFlg){
        canExitFlag = canBeExitFlg;
    }
    
    /**
     * 0 means no recent back press; 1 means one was seen within the last 800 ms.
     */
    private int quitCount = 0;
    private void endApp(){
        // Example: back at t=0 shows the toast and arms the counter. Another back at t=500 ms
        // exits. One at t=900 ms finds the counter reset and only shows the toast again.
        if (quitCount == 0) {
            Toast.makeText(this, "\nPlease double click to close the APP.\n", Toast.LENGTH_SHORT).show();
            quitCount = 1;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    quitCount = 0;
                }
            }, 800);
        }else {
            // Releases the core manager and finishes, then ends the process outright.
            LansanixCoreManager.unInit(getApplicationContext());
            finish();
            System.exit(0);
        }
    }
    
    /**
     * Bounds come from getLocationInWindow plus the view size, and the comparisons are strict, so
     * a touch exactly on an edge counts as outside. Example: a field at (20,100) sized 200x50
     * spans x 20..220 and y 100..150. A touch at (100,120) keeps the keyboard; one at (100,200)
     * hides it. With no focus, or focus on something other than an EditText, the keyboard is never
     * hidden.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {  
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};  
            //获取输入框当前的location位置  
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];  
            int top = leftTop[1];  
            int bottom = top + v.getHeight();  
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            }else{  
                return true;  
            }
        }
        return false;
    }
    
    /**
     * Creates the dialog on first use and reuses it afterwards; nothing is shown once the activity
     * is finishing.
     */
    protected void showProgressDialog() {
        if(!isFinishing()){
            if(progressDialog==null){
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.show();
        }
    }

    /**
     * While finishing, any dialog is dismissed and dropped whether it is showing or not. Otherwise
     * only a visible dialog is dismissed, and a hidden one is kept for reuse.
     */
    protected void hideProgressDialog() {
        if (isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }else{
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Ends the progress dialog first, then reports errorMsg in a toast.
     */
    protected void autoHideErrorProgressDialog(String errorMsg) {
        hideProgressDialog();
        UITools.showToast(this, errorMsg);
    }

    /**
     * An empty or malformed address toasts nullEmail or errorEmail and gives false.
     */
    protected boolean checkEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            UITools.showToast(this, getString(R.string.nullEmail));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            UITools.showToast(this, getString(R.string.errorEmail));
        } else {
            return true;
        }
        return false;
    }
    
}
