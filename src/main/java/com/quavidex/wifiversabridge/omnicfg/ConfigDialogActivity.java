/*
 * Runs the device Wi-Fi configuration flow as a series of fragments in one container,
 * R.id.lay_content. onCreate shows ConfigWifiFragment as the base screen. Each replace method
 * swaps in the next screen, passes its ssid, password or IP through argument keys, and pushes the
 * change onto the back stack. The back stack therefore records the path taken, and onBackPressed
 * uses it to decide how far to unwind, or leaves for MainActivity after a success.
 */
package com.quavidex.wifiversabridge.omnicfg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.quavidex.wifiversabridge.DossEGoAplication;
import com.quavidex.wifiversabridge.R;
import com.quavidex.wifiversabridge.activity.MainActivity;

public class ConfigDialogActivity extends AppCompatActivity {

    private static final String TAG = ConfigDialogActivity.class.getSimpleName();

    /**
     * Holds the fragment last created by one of the methods below; onBackPressed re-reads the
     * container, because popping the back stack does not update this field.
     */
    private Fragment nowFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        addNativeFragment();
        DossEGoAplication.getInstance().setAllowNoWifi(true);
    }

    public void addNativeFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        nowFragment = new ConfigWifiFragment();
        // Added without addToBackStack, so this base screen leaves the back-stack count at 0.
        // getTag() on a fragment that is not yet added returns null, so the tag is null.
        ft.add(R.id.lay_content, nowFragment,nowFragment.getTag());
        // Commits even after the activity state has been saved; such a commit can be lost if the
        // activity is later restored.
        ft.commitAllowingStateLoss();
    }

    public void replaceTipFragment(String ssid, String pwd) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        nowFragment = new ConfigTipFragment();
        Bundle bundle = new Bundle();
        // Same keys that ConfigConFragment reads from its arguments.
        bundle.putString("com.quavidex.wifiaudio.intent.ssid", ssid);
        bundle.putString("com.quavidex.wifiaudio.intent.pwd", pwd);
        nowFragment.setArguments(bundle);
        ft.replace(R.id.lay_content, nowFragment,nowFragment.getTag());
        // Every screen after the base one is a back-stack entry, so getCount() equals the number
        // of screens pushed.
        ft.addToBackStack(nowFragment.getTag());
        ft.commitAllowingStateLoss();
    }

    /** 进入开始配网页面OmniCfg **/
    public void replaceConFragment(String ssid, String pwd) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        nowFragment = new ConfigConFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.quavidex.wifiaudio.intent.ssid", ssid);
        bundle.putString("com.quavidex.wifiaudio.intent.pwd", pwd);
        nowFragment.setArguments(bundle);
        ft.replace(R.id.lay_content, nowFragment,nowFragment.getTag());
        ft.addToBackStack(nowFragment.getTag());
        ft.commitAllowingStateLoss();
    }

    /** 配网成功界面 **/
    public void replaceSuccessFragment(String ip) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        nowFragment = new ConfigSuccessFragment();
        Bundle bundle = new Bundle();
        // The device IP is handed over under this key; replaceNetFragment and
        // replaceDirectTipFragment use the same key.
        bundle.putString("com.quavidex.wifiaudio.ipaddress", ip);
        nowFragment.setArguments(bundle);
        ft.replace(R.id.lay_content, nowFragment,nowFragment.getTag());
        ft.addToBackStack(nowFragment.getTag());
        ft.commitAllowingStateLoss();
    }

    /** 配网失败界面 **/
    public void replaceFailFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        nowFragment = new ConfigFailFragment();
        ft.replace(R.id.lay_content, nowFragment,nowFragment.getTag());
        ft.addToBackStack(nowFragment.getTag());
        ft.commitAllowingStateLoss();
    }

    /** 直连AP配网失败界面 **/
    public void replaceDirectFailFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        nowFragment = new ConfigDirectFailFragment();
        ft.replace(R.id.lay_content, nowFragment,nowFragment.getTag());
        ft.addToBackStack(nowFragment.getTag());
        ft.commitAllowingStateLoss();
    }

    /** 直连AP配网界面 **/
    public void replaceDirectFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        nowFragment = new ConfigDirectFragment();
        ft.replace(R.id.lay_content, nowFragment,nowFragment.getTag());
        ft.addToBackStack(nowFragment.getTag());
        ft.commitAllowingStateLoss();
    }

    public void replaceNetFragment(String ip) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        nowFragment = new DirectStepTwoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.quavidex.wifiaudio.ipaddress", ip);
        nowFragment.setArguments(bundle);
        ft.replace(R.id.lay_content, nowFragment,nowFragment.getTag());
        ft.addToBackStack(nowFragment.getTag());
        ft.commitAllowingStateLoss();
    }

    public void replaceDirectTipFragment(String ip,String ssid,String pwd){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        nowFragment = new ConfigDirectTipFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.quavidex.wifiaudio.ipaddress", ip);
        bundle.putString("com.quavidex.wifiaudio.intent.ssid", ssid);
        bundle.putString("com.quavidex.wifiaudio.intent.pwd", pwd);
        nowFragment.setArguments(bundle);
        ft.replace(R.id.lay_content, nowFragment,nowFragment.getTag());
        ft.addToBackStack(nowFragment.getTag());
        ft.commitAllowingStateLoss();
    }

    /** 正在直连配网界面 **/
    public void replaceDirectConFragment(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        nowFragment = new DirectConFragment();
        ft.replace(R.id.lay_content, nowFragment,nowFragment.getTag());
        ft.addToBackStack(nowFragment.getTag());
        ft.commitAllowingStateLoss();
    }


    /**
     * 0 means only the base ConfigWifiFragment is showing.
     */
    public int getCount() {
        FragmentManager fm = getSupportFragmentManager();
        return fm.getBackStackEntryCount();
    }

    public boolean popStackBack() {
        FragmentManager fm = getSupportFragmentManager();
        // Pops synchronously and returns false when the back stack is already empty.
        return fm.popBackStackImmediate();
    }

    public boolean popStackEnd() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, returning to the base
        // ConfigWifiFragment.
        return getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** 连续返回四个界面 **/
    public void popStackDirect(){
        // Pops up to four entries; if fewer exist, the remaining calls find an empty stack and
        // return false without effect.
        for (int i=0;i<4;i++){
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    public void logShow(String log){
        Log.e(TAG,log);
    }

    @Override
    public void onBackPressed() {
        // the screen shown now: the pop buttons of the screens do not update nowFragment
        nowFragment = getSupportFragmentManager().findFragmentById(R.id.lay_content);
        logShow("nowFragment: "+nowFragment.getClass().getSimpleName());
        // Nothing is left to pop, so back closes the activity.
        if (getCount() == 0) {
            finish();
        } else if(nowFragment instanceof ConfigFailFragment){
            // From the failure screen, back unwinds the whole flow to the first screen instead of
            // returning to the configuring screen.
            popStackEnd();
        }else if(nowFragment instanceof ConfigDirectFragment){
            popStackEnd();
        } else if (nowFragment instanceof ConfigSuccessFragment) {
            //直接跳转主页
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes this activity, so back from MainActivity does not return to the
            // configuration flow.
            finish();
        } else if(nowFragment instanceof ConfigDirectFailFragment){
            // The direct-mode failure screen unwinds four screens at once.
            popStackDirect();
        } else{
            // All other screens pop one back-stack entry.
            super.onBackPressed();
        }
    }
}
