/*
 * Main screen: a title bar with search input, a left menu, and a content area whose root page is
 * the search result list. A search comes from the title bar or from a scanner broadcast and goes
 * through the title listener to GlobalApiTask. The callback then either fills the list or, for a
 * single hit, pushes a detail fragment. Menu choices push history or buy-list pages on top of the
 * root, open dialogs, or launch web pages built from the item last opened in detail view. Every
 * pushed page clears the exit flag. The back-stack listener restores the home style and the exit
 * flag once the stack is empty again.
 */
package com.inventory.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.BuyItem;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.WaresItem;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.SearchWaresListTask;
import com.lansanix.logic.GlobalLogic;
import com.lansanix.logic.HistoryLogic;
import com.lansanix.utils.Logger;
import com.inventory.activity.fragment.AppMenuFragment;
import com.inventory.activity.fragment.BuyListFragment;
import com.inventory.activity.fragment.HistoryListFragment;
import com.inventory.activity.fragment.SearchListFragment;
import com.inventory.activity.fragment.WaresInfoFragment;
import com.inventory.activity.utils.UITools;
import com.inventory.activity.view.NaviItemView;
import com.inventory.activity.widget.TitleWidget;
import com.inventory.dialog.DialogInformation;
import com.inventory.dialog.ShippingDialog;
import com.dradelix.inventory.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class ContentActivity extends BaseSlidingFragmentActivity {

    /**
     * 接接收TE设备。
     */
    public static final String SM_BCAST_SCAN = "com.restock.serialmagic.gears.action.SCAN";
    public static final String SM_BCAST_STATE_QUERY = "com.restock.serialmagic.gears.action.STATEQUERY";
    public static final String SM_BCAST_STATE_REPLY = "com.restock.serialmagic.gears.action.STATEREPLY";
    public static final String SM_CONNECT_GLOBAL_EVENT = "com.restock.serialmagic.gears.action.CONNECT";
    // 焦点改变
    public static final String SM_BCAST_FOCUS = "com.restock.serialmagic.gears.action.FOCUS";
    // 连接状态改变
    public static final String SM_BCAST_CONNECTION = "com.restock.serialmagic.gears.action.CONNECTION";
    /**
     * 发送数据到TE设备
     */
    public static final String SM_BCAST_APP_STATE_REPLY = "com.restock.mobilelist.action.STATEREPLY";
    public static final String SM_BCAST_APP_STATE_QUERY = "com.restock.mobilelist.action.STATEQUERY";
    
    private static final String FRAGMENT_TAG_WARE_INFO = "";
    // UI
    private TitleWidget titleWidget;
    /**
     * Kept so onDestroy can unregister the same receiver that onCreate registered.
     */
    private BroadcastReceiver scanReceiver;
    
    // fragment
    private AppMenuFragment appMenu;
    private SearchListFragment searchListFragment;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_content);

        // Views and fragments are set up before the receiver is registered, so a scan that arrives
        // at once finds titleWidget already set.
        initViews();
        // 注册广播
        IntentFilter intentFilter = new IntentFilter(SM_BCAST_SCAN);
        // Six actions are accepted, but only the scan action is acted upon below.
        intentFilter.addAction(SM_BCAST_STATE_REPLY);
        intentFilter.addAction(SM_BCAST_APP_STATE_REPLY);
        intentFilter.addAction(SM_BCAST_APP_STATE_QUERY);
        intentFilter.addAction(SM_BCAST_FOCUS);
        intentFilter.addAction(SM_BCAST_CONNECTION);
        registerReceiver(scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String bcastAction = intent.getAction();
                if (bcastAction.equals(SM_BCAST_SCAN)) {
                    // The scanned code from the "scan" extra goes into the title input before
                    // search runs. search queries only when titleWidget.isInputTextValid() holds,
                    // and it clears the input afterwards.
                    String strTagID = intent.getStringExtra("scan");
                    if (titleWidget != null) {
                        titleWidget.setInputText(strTagID);
                    }
                    if (mTitleEventListener != null) {
                        mTitleEventListener.search(strTagID);
                    }
                    Logger.d("--->UN scan :" + strTagID);
                        
                }else if(bcastAction.equals(SM_BCAST_STATE_REPLY)){
                }else if(bcastAction.equals(SM_BCAST_FOCUS)){
                }else if(bcastAction.equals(SM_BCAST_CONNECTION)){
                }else if(bcastAction.equals(SM_BCAST_APP_STATE_REPLY)){
                }else if(bcastAction.equals(SM_BCAST_APP_STATE_QUERY)){
                }
            }
        }, intentFilter);
        
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(scanReceiver);
        super.onDestroy();
    }

    private void initViews() {
        // 标题部分
        titleWidget = (TitleWidget) findViewById(R.id.title);
        titleWidget.setStyle(TitleWidget.STYLE2);
        // mTitleEventListener is set by a field initialiser, so it is already assigned when
        // onCreate runs.
        titleWidget.setOnEventListener(mTitleEventListener);
        // The search list is committed without addToBackStack, so a count of zero means only the
        // root list is showing. At that point the home title style, menu swipe and double-back
        // exit come back.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            
            @Override
            public void onBackStackChanged() {
                FragmentManager fm = getSupportFragmentManager();
                int count = fm.getBackStackEntryCount();
                if(count == 0){
                    // 恢复默认样式
                    if (titleWidget != null) {
                        titleWidget.setStyle(TitleWidget.STYLE2);
                    }
                    setPageStyle(PAGE_HOME);
                    setExitFlag(true);
                }
            }
        });
        
        // --> 菜单
        appMenu = new AppMenuFragment();
        // The menu fragment is kept in appMenu, which later holds the current item's key and title
        // for the web links.
        appMenu.setOnEventListener(mAppMenuEventListener);
        setMenuFragment(appMenu);
        // --> 主要内容
        searchListFragment = new SearchListFragment();
        // The search list is the root content page. It stays referenced so search results and
        // onResume can refresh it.
        searchListFragment.setOnEventListener(mSearchEventListener);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_content, searchListFragment);
        ft.commitAllowingStateLoss();
    }

    private TitleWidget.OnEventListener mTitleEventListener = new TitleWidget.OnEventListener() {

        /**
         * 弹出菜单
         */
        @Override
        public void showMenu() {
            showSlidingMenu(true);
        }

        /**
         * 搜索
         */
        @Override
        public void search(String w) {
            // With no connection, only a toast appears. When connected but the input is invalid,
            // nothing is sent. Otherwise the progress dialog is shown, and mSearchTaskCallBack
            // hides it on every outcome.
            if(isNetworkAvailable()){
                if(titleWidget.isInputTextValid()){
                    Logger.i("--->UN 收到搜索请求. search:" + w);
                    showProgressDialog();
                    GlobalApiTask.i().search(w, mSearchTaskCallBack);
                }
            }else{
                Toast.makeText(ContentActivity.this, "Dradelix requires an Internet connection.", Toast.LENGTH_LONG).show();
            }
            // The input is cleared and reset on every path, including failed checks.
            titleWidget.clearInputText();
            titleWidget.setInputEvent();
        }
        
        // True as soon as any network reports CONNECTED; false when the service or its list is
        // missing or empty.
        private boolean isNetworkAvailable() {
            boolean isNetWorkAlive = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) ContentActivity.this.
                    getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if(null != connectivityManager){
                NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
                if(null != networkInfo && networkInfo.length>0){
                    for(int i=0; i<networkInfo.length; i++){
                        if(networkInfo[i].getState() ==  NetworkInfo.State.CONNECTED){
                            isNetWorkAlive = true;
                            break;
                        }
                    }
                }
            }
            return isNetWorkAlive;
        }

        @Override
        public void back() {
            FragmentManager fm = getSupportFragmentManager();
            // Pops one page. If that empties the stack, the back-stack listener restores the home
            // state.
            fm.popBackStack();
        }
    };

    private AppMenuFragment.OnEventListener mAppMenuEventListener = new AppMenuFragment.OnEventListener() {

        @Override
        public void changePage(View v) {
            // The menu is closed before any page change or dialog.
            showSlidingMenu(false);
            // 切换页面
            switch (v.getId()) {
            case R.id.menu_histroy:
                // -- 打开历史记录页
                popBackStack2Root();
                // Clearing to the root just before this keeps at most one menu page on the stack,
                // so back from History or Buy List always returns to the search list.
                setPageStyle(PAGE_PAGE_CONTENT);
                setExitFlag(false);
                titleWidget.setTitle("History");
                titleWidget.setStyle(TitleWidget.STYLE1);
                HistoryListFragment listFragment = new HistoryListFragment();
                listFragment.setOnEventListener(mHistoryListEventListener);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_content, listFragment);
                ft.addToBackStack("History");
                ft.commitAllowingStateLoss();
                break;
            case R.id.menu_buy:
                // -- 打开购买清单页
                popBackStack2Root();
                setExitFlag(false);
                setPageStyle(PAGE_PAGE_CONTENT);
                titleWidget.setTitle("Buy List");
                titleWidget.setStyle(TitleWidget.STYLE1);
                BuyListFragment buyListfragment = new BuyListFragment();
                buyListfragment.setOnEventListener(mBuyListEventListener);
                FragmentTransaction buyFt = getSupportFragmentManager().beginTransaction();
                buyFt.replace(R.id.fragment_content, buyListfragment);
                buyFt.addToBackStack("BuyList");
                buyFt.commitAllowingStateLoss();
                break;
            // Opens only a dialog; the back stack and the title stay unchanged.
            case R.id.menu_taxe:
                // show dialog
                ShippingDialog shippingDialog = new ShippingDialog(ContentActivity.this);
                shippingDialog.show();
                break;
            case R.id.menu_logout:
                DialogInformation dialog = new DialogInformation(ContentActivity.this);
                dialog.setData(getResources().getString(R.string.logoutwarn));
                dialog.setOnEventListener(mDialogInfoEventListener);
                dialog.show();
                break;
            // Every other menu id is treated as a web link. forwardWebActivity ignores views that
            // are not NaviItemView.
            default:
                // 启动html
                forwardWebActivity(v);
                break;
            }
        }
    };
    
    private DialogInformation.OnEventListener mDialogInfoEventListener = new DialogInformation.OnEventListener() {
        
        @Override
        public void result(boolean yes) {
            // Only a confirmed logout clears the session, opens the login screen and finishes this
            // activity; a no does nothing.
            if(yes){
                GlobalLogic.getInstance().logout();
                Intent i = new Intent(ContentActivity.this, LoginActivity.class);
                startActivity(i);
                finish();
            }
        }
    };
    
    private SearchListFragment.OnEventListener mSearchEventListener = new SearchListFragment.OnEventListener() {
        
        @Override
        public void clickItem(WaresItem itemWares) {
            // Items from the search list open with STYLE3; items from history and the buy list
            // open with STYLE1.
            forwardWareInfo(itemWares, TitleWidget.STYLE3);
        }
    };
    
    private WaresInfoFragment.OnEventListener mWaresInfoEventListener = new WaresInfoFragment.OnEventListener() {
        
        @Override
        public void showCustomMenu(boolean isShow) {
            appMenu.showCustomContentFlag(isShow);
        }
    };
    
    private HistoryListFragment.OnEventListener mHistoryListEventListener = new HistoryListFragment.OnEventListener() {
        
        @Override
        public void clickItem(WaresItem itemWares) {
            forwardWareInfo(itemWares, TitleWidget.STYLE1);
        }
    };
    
    private BuyListFragment.OnEventListener mBuyListEventListener = new BuyListFragment.OnEventListener() {
        
        @Override
        public void clickItem(BuyItem item) {
            forwardWareInfo(item.getWaresItem(), TitleWidget.STYLE1);
        }
    };
    
    private SearchWaresListTask.CallBack mSearchTaskCallBack = new SearchWaresListTask.CallBack() {
        
        @Override
        public void onSuccess(ApiTaskInfo taskInfo, PageBean<List<WaresItem>> info) {
            // Status 1 is success, with three outcomes. Null data resets the input and the list.
            // Exactly one item gets a queued pop, which runs before the detail transaction
            // committed next, so the detail replaces the current page. That item is then added to
            // history and opened. More items pop immediately and fill the list. Example: 3
            // matching wares refresh the list, while 1 opens its detail directly.
            if(info.getStatus()==1){
                if(info.getData() == null){
                    refreshUi(null);
                    hideProgressDialog();
                }else if(info.getData().size()==1){
                    // 只有一个结果，直接显示
                    getSupportFragmentManager().popBackStack();
                    WaresItem item = info.getData().get(0);
                    // In this activity, only single-hit search results are added to history.
                    HistoryLogic.getInstance().addItem(item);
                    forwardWareInfo(item, TitleWidget.STYLE3);
                    hideProgressDialog();
                }else{
                    // 列表
                    // The pop rebuilds the list's view, so it runs before refreshUi fills it.
                    getSupportFragmentManager().popBackStackImmediate();
                    refreshUi(info.getData());
                    hideProgressDialog();
                }
            }else{
                // Non-success status: the dialog is hidden, the input and list are reset, and the
                // returned error message is toasted.
                hideProgressDialog();
                refreshUi(null);
                UITools.showToast(ContentActivity.this, info.getErrorMsg());
            }
        }
        
        @Override
        public void onError(ApiTaskInfo taskInfo, CommonError error) {
            // Request failure: logged, the dialog hidden and the list reset, with no toast.
            Logger.e("--->UN 网络请求失败！taskInfo："+taskInfo+", error : "+error);
            hideProgressDialog();
            refreshUi(null);
        }
    };
    
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the root list each time the activity returns to the foreground, for example
        // after WebActivity closes.
        if(searchListFragment != null){
            searchListFragment.refreshListView();
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        // Back always passes through unchanged, as does every key before titleWidget exists. Enter
        // is consumed in both its down and up events but searches only on down, so one key press
        // gives exactly one doSearch.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK || titleWidget == null){
            ret = super.dispatchKeyEvent(event);
        }else{
            if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    titleWidget.doSearch();
                }
                ret = true;
            }else{
                ret = super.dispatchKeyEvent(event);
            }
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to titleWidget once the views exist.
        if(titleWidget != null){
            titleWidget.setActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Pops every entry at once (null name with POP_BACK_STACK_INCLUSIVE) and synchronously, so the
     * next transaction is built on the root list. It is skipped when the stack is empty.
     */
    private void popBackStack2Root(){
        if(getSupportFragmentManager().getBackStackEntryCount() > 0){
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Builds the address from the clicked menu item's id. The page title comes from the item's
     * text, and the key or title comes from what forwardWareInfo last stored in appMenu. Some
     * cases URL-encode the value as UTF-8; others append it raw.
     */
    private void forwardWebActivity(View v) {
        if (v instanceof NaviItemView) {
            NaviItemView navi = (NaviItemView) v;
            StringBuffer sb = new StringBuffer();
            String title = navi.getText().toString();
            switch (v.getId()) {
            case R.id.menu_keepa:
                sb.append("https://keepa.com/#product/1-");
                try {
                    sb.append(URLEncoder.encode(appMenu.getAsin(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this catch is not
                    // reached in practice.
                    e.printStackTrace();
                }
                break;
            case R.id.menu_restrictions:
                sb.append("https://sellercentral.amazon.com/productsearch?q=");
                try {
                    sb.append(URLEncoder.encode(appMenu.getAsin(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                sb.append("&ref_=xx_prodsrch_cont_prodsrch&");
                break;
            case R.id.menu_camel:
                sb.append("http://camelcamelcamel.com/product/");
                sb.append(appMenu.getAsin());
                break;

            case R.id.menu_book:
                sb.append("http://bookscouter.com/prices.php?isbn=");
                sb.append(appMenu.getAsin());
                break;
            case R.id.menu_prime:
                sb.append("http://www.amazon.com/gp/offer-listing/");
                sb.append(appMenu.getAsin());
                sb.append("/sr=/qid=/ref=olp_prime_new?ie=UTF8&colid=&coliid=&condition=new&me=&qid=&seller=&shipPromoFilter=1&sort=sip&sr=");
                break;
            case R.id.menu_ebay:
                sb.append("http://www.ebay.com/sch/i.html?_trksid=p2050601.m570.l1313&_nkw=");
                try {
                    sb.append(URLEncoder.encode(appMenu.getTitle(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                sb.append("&_sacat=0&_from=R40");
                break;
            case R.id.menu_google:
                sb.append("https://www.google.com/#q=");
                try {
                    sb.append(URLEncoder.encode(appMenu.getTitle(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
            // WebActivity receives the page under the "TITLE" and "URL" extras.
            Intent i = new Intent(this, WebActivity.class);
            i.putExtra("TITLE", title);
            i.putExtra("URL", sb.toString());
            startActivity(i);
        }
    }
    
    private void forwardWareInfo(WaresItem itemWares, int style){
        // Any detail page disables the double-back exit until the stack is empty again.
        setExitFlag(false);
        titleWidget.setStyle(style);
        WaresInfoFragment waresInfoFragment = new WaresInfoFragment();
        waresInfoFragment.setContext(this);
        waresInfoFragment.setOnEventListener(mWaresInfoEventListener);
        waresInfoFragment.setData(itemWares);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_content, waresInfoFragment);
        // Pushed onto the back stack, so back returns to the list or page beneath.
        ft.addToBackStack(FRAGMENT_TAG_WARE_INFO);
        ft.commitAllowingStateLoss();
        // Stores the item's key and title in the menu. forwardWebActivity reads them back to build
        // links, so links match the last opened detail.
        appMenu.setAsin(itemWares.getAsin(),itemWares.getTitle());
    }

    private void refreshUi(List<WaresItem> data){
        // Null or empty results also clear the title input. The data, null included, is always
        // handed to the list fragment.
        if(data==null || data.size()==0){
            titleWidget.clearInputText();
        }
        searchListFragment.refreshUi(data);
    }
}
