/*
 * Runs the app's main menu: it gates startup on a stored privacy-agreement flag, then loads ad
 * settings, wires the feature buttons and shows the timed prompts. Before any feature screen
 * opens, the user must pass a storage-permission check. Ad, quality and paid state live in static
 * Publicdata fields and in several SharedPreferences files that onCreate, init, the dialog
 * listeners and two OkHttp callbacks all read and write. The network callbacks run off the main
 * thread and post their UI and SDK work back through runOnUiThread. The isStartSplashActivity flag
 * makes the first caller the only one that opens a splash screen.
 */
package com.lanmeto.dttpzz;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lanmeto.dttpzz.cameragif.CameraGifActivity;
import com.lanmeto.dttpzz.guanggao.BannerActivity;
import com.lanmeto.dttpzz.guanggao.MySplashActivity;
import com.lanmeto.dttpzz.guanggao.SplashActivity;
import com.lanmeto.dttpzz.imageview.ImageGridActivity;
import com.lanmeto.dttpzz.jiawenzi.GudingJiawenziActivity;
import com.lanmeto.dttpzz.jiawenzi.JiawenziActivity;
import com.lanmeto.dttpzz.picturegif.PictureGifActivity;
import com.lanmeto.dttpzz.publics.IO;
import com.lanmeto.dttpzz.publics.ImageTextButton;
import com.lanmeto.dttpzz.publics.ListDialog;
import com.lanmeto.dttpzz.publics.MessageShowDialog;
import com.lanmeto.dttpzz.publics.Utils;
import com.lanmeto.dttpzz.setting.SettingActivity;
import com.lanmeto.dttpzz.videogif.VideoGifActivity;
import com.lanmeto.dttpzz.wxapi.PaynoatActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of BannerActivity, from which closeBanner and initBaner are called as ad state changes.
 * Each preference file and its editor are kept as fields, so the anonymous dialog and network
 * listeners can write through them long after the creating method has returned.
 */
public class MainActivity extends BannerActivity {
    /**
     * Agreement store. Key "bz" reads -1 until agreeAndStart writes 1; any other value counts as
     * agreed, both in onCreate and in init.
     */
    private SharedPreferences fsYindao = null;
    private SharedPreferences.Editor editorfsYindao = null;

    /**
     * Cached ad configuration: adtype, isshow, isshowmyad, isonlyone and "time", the last
     * successful fetch. Launches without network fall back to the last values stored here.
     */
    private SharedPreferences fsGuangGAO = null;
    private SharedPreferences.Editor editorfsGuangGAO = null;

    /**
     * Holds "ZhiLiang", which init copies into Publicdata.ZhiLiang, defaulting to 2.
     */
    private SharedPreferences fsSetting = null;
    private SharedPreferences.Editor editorfsSetting = null;

    /**
     * Support-prompt state: "firstTime" marks the first launch and "noShow" is set once the user
     * opts out.
     */
    private SharedPreferences fsDashang = null;
    private SharedPreferences.Editor editorfsDashang = null;

    /**
     * Rating-prompt state, opened under a file name that includes the version code, so each
     * installed version counts its own two days.
     */
    private SharedPreferences fsPingJia = null;
    private SharedPreferences.Editor editorfsPingJia = null;

    /**
     * Update-check state, also kept per version code: "noShowVersion", "checkTime" and
     * "yinsi_version".
     */
    private SharedPreferences fsupdate = null;
    private SharedPreferences.Editor editorfsupdate = null;



    /**
     * Set by startSplashActivity once a splash screen is launched. startMainLayout and the ad
     * callbacks test it so that only one splash opens per activity instance.
     */
    private boolean isStartSplashActivity = false;
    /**
     * One client serves both the ad-config request and the update request.
     */
    private OkHttpClient okHttpClient = new OkHttpClient.Builder().build();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The no-title feature has to be requested before setContentView adds content; Android
        // throws if the order is reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        fsYindao = getSharedPreferences("yindao", Activity.MODE_PRIVATE);
        // agree becomes true only when "bz" was stored by an earlier agreement. A first launch
        // leaves it false, and no ad request is sent until the user accepts.
        boolean agree = false; //标志是否同意

        if (fsYindao != null) {
            editorfsYindao = fsYindao.edit();
            if (editorfsYindao != null) {
                if (fsYindao.getInt("bz", -1) != -1) {
                    agree = true;
                }
            }
        }
        if (agree) {
            // Runs before the superclass's onCreate, so any Publicdata ad flags it sets from
            // preferences are already in place when that method runs.
            initGuangGAO();
            Log.e("ggao", "agree == true");
        } else {
            Log.e("ggao", "agree == false");
        }

        super.onCreate(savedInstanceState);

        // init builds the rest of the screen and, if "bz" is still absent, shows the agreement
        // dialog.
        init();
    }

    /**
     * Loads ad state in two stages. First it copies the cached preference values into Publicdata
     * synchronously. Then, at most once per 30 minutes, it fetches fresh values and applies the
     * differences on the UI thread. A paid user skips both stages and has the banner closed
     * instead.
     */
    private void initGuangGAO() {
        // The paid flag is refreshed here and nowhere else in this class, so the later checks in
        // init, startSplashActivity and onResume read the value set by this call.
        Publicdata.isPayNoadvertisement = isPayNoadvertisement();
        if (!Publicdata.isPayNoadvertisement) {
            fsGuangGAO = getSharedPreferences("GuangGao", Activity.MODE_PRIVATE);
            if (fsGuangGAO != null) {

                // An adtype other than "gdt" or "csj", including the default "", leaves
                // Publicdata.adtype at whatever it already held.
                if (fsGuangGAO.getString("adtype", "").equals("gdt")) {
                    Publicdata.adtype = "gdt";
                } else if (fsGuangGAO.getString("adtype", "").equals("csj")) {
                    Publicdata.adtype = "csj";
                }

                Publicdata.isShowAd = fsGuangGAO.getBoolean("isshow", false);
                Publicdata.isShowMyAd = fsGuangGAO.getBoolean("isshowmyad", false);
                Log.e("fsGuangGAO", "isshow  = " + Publicdata.isShowAd);
                Publicdata.isOnlyOneAd = fsGuangGAO.getBoolean("isonlyone", false);

                editorfsGuangGAO = fsGuangGAO.edit();
                if (editorfsGuangGAO != null) {

                    // Fetches when no time is stored or the last fetch is over 30 * 60 * 1000 =
                    // 1,800,000 ms old. For example, with a stored time T, launches at T + 20 min
                    // use the cache only, and a launch at T + 31 min fetches again.
                    if (fsGuangGAO.getLong("time", -1) == -1 || System.currentTimeMillis() > fsGuangGAO.getLong("time", 0) + 30 * 60 * 1000) {
                        Log.e("ggao", "开始获取状态");
                        String url = "http://app.example/guanggao/guanggao.php?channel=" + Publicdata.channel;
                        Request request = new Request.Builder()
                                .url(url)
                                .build();
                        // OkHttp calls onResponse and onFailure on a background thread. For that
                        // reason every view change and SDK init below is wrapped in runOnUiThread,
                        // while preference writes and Publicdata assignments happen directly on
                        // that thread.
                        okHttpClient.newCall(request).enqueue(new Callback() {     //使用异步队列进行http请求，防止阻塞主进程
                            @Override
                            public void onFailure(Call call, IOException e) {
                                //处理请求失败的情况
                                Log.e("ggao", "onFailure_onFailure_请求失败");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.isSuccessful()) {
                                    try {
                                        // string() reads and closes the body. Every getString or
                                        // getInt below throws JSONException when its key is
                                        // missing, which jumps to the catch and skips all later
                                        // updates, including the time stamp.
                                        JSONObject jsonObject = new JSONObject(response.body().string());
                                        Log.i("ggao", jsonObject.toString());
                                        String adtype = jsonObject.getString("adtype");
                                        Log.e("ggao", "adtype = " + adtype);
                                        String isonlyone = jsonObject.getString("isonlyone");
                                        Log.e("ggao", "isOnlyOneAd = " + isonlyone);
                                        String isshow = jsonObject.getString("isshow");
                                        Log.e("ggao", "isShow = " + isshow);
                                        String isshowmyad = jsonObject.getString("isshowmyad");
                                        int new_versioncode = jsonObject.getInt("versioncode");
                                        Log.e("ggao", "new_versioncode = " + new_versioncode);

                                        // Values other than "gdt" and "csj" are ignored, so the
                                        // previously stored type stays in effect.
                                        if (adtype.equals("gdt")) {
                                            Publicdata.adtype = "gdt";
                                            editorfsGuangGAO.putString("adtype", "gdt");
                                            editorfsGuangGAO.commit();
                                        } else if (adtype.equals("csj")) {
                                            Publicdata.adtype = "csj";
                                            editorfsGuangGAO.putString("adtype", "csj");
                                            editorfsGuangGAO.commit();
                                        }

                                        if (isonlyone.equals("yes")) {
                                            // "yes" only flags single-ad mode for this run and for
                                            // later launches. It does not re-initialise anything.
                                            Publicdata.isOnlyOneAd = true;
                                            editorfsGuangGAO.putBoolean("isonlyone", true);
                                            editorfsGuangGAO.commit();
                                        } else if (isonlyone.equals("no")) {
                                            editorfsGuangGAO.putBoolean("isonlyone", false);
                                            editorfsGuangGAO.commit();
                                            // Publicdata.isOnlyOneAd still holds the cached value
                                            // here. So the SDK is re-initialised only when ads are
                                            // already on and the previous config was single-ad
                                            // mode; the flag is cleared inside that runnable.
                                            if (Publicdata.isShowAd && Publicdata.isOnlyOneAd) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        App app = (App) getApplication();
                                                        app.initSdk();
                                                        Publicdata.isOnlyOneAd = false;
                                                    }
                                                });
                                            }
                                        }

                                        int nowVersioncode = IO.getVersionCode(MainActivity.this);
                                        // Ads are switched on either by "yes" or by a newer server
                                        // versioncode. For example, installed code 10 and server
                                        // code 11 turn ads on even when isshow is "no", because
                                        // the "no" branch is an else-if and is never reached.
                                        if (isshow.equals("yes") || new_versioncode > nowVersioncode) {
                                            // Acts only on a change from off to on, so an already
                                            // running session is not re-initialised or sent to the
                                            // splash screen a second time.
                                            if (!Publicdata.isShowAd) {
                                                Publicdata.isShowAd = true;
                                                editorfsGuangGAO.putBoolean("isshow", true);
                                                editorfsGuangGAO.commit();
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Log.e("ggao", "runOnUiThread");
                                                        App app = (App) getApplication();
                                                        app.initSdk();
                                                        // Skipped when startMainLayout has already opened a
                                                        // splash during this session.
                                                        if (!isStartSplashActivity) {
                                                            startSplashActivity();
                                                        }
                                                        initBaner();
                                                        initDsqggButton();
                                                    }
                                                });
                                            }
                                        } else if (isshow.equals("no")) {
                                            if (Publicdata.isShowAd) {
                                                Publicdata.isShowAd = false;
                                                editorfsGuangGAO.putBoolean("isshow", false);
                                                editorfsGuangGAO.commit();
                                                closeBanner();
                                            }
                                        }

                                        // Own-ad mode refreshes the support button. When main ads
                                        // are off, it also starts the SDK, the splash and the
                                        // banner, because the launch splash needs that init.
                                        if (isshowmyad.equals("yes")) {
                                            Publicdata.isShowMyAd = true;
                                            editorfsGuangGAO.putBoolean("isshowmyad", true);
                                            editorfsGuangGAO.commit();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    initDsqggButton();
                                                    if (!Publicdata.isShowAd) {
                                                        App app = (App) getApplication();
                                                        app.initSdk(); //主屏开屏广告需要初始化
                                                        if (!isStartSplashActivity) {
                                                            startSplashActivity();
                                                        }
                                                        initBaner();
                                                    }
                                                }
                                            });
                                        } else if (isshowmyad.equals("no")) {
                                            Publicdata.isShowMyAd = false;
                                            editorfsGuangGAO.putBoolean("isshowmyad", false);
                                            editorfsGuangGAO.commit();
                                        }

                                        // Written only after every field parsed, so a partial or
                                        // malformed reply leaves the 30-minute window open for the
                                        // next launch.
                                        editorfsGuangGAO.putLong("time", System.currentTimeMillis());
                                        editorfsGuangGAO.commit();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.e("ggao", "onResponse_JSONException_请求失败");
                                    }
                                } else {
                                    Log.e("ggao", "onResponse_请求失败");
                                    // An unsuccessful reply is closed without reading the body.
                                    // The successful path closes through string() instead.
                                    response.close();
                                }
                            }
                        });
                    }
                } else {
                    Log.e("ggao", "editorfsGuangGAO == null");
                }
            } else {
                Log.e("ggao", "fsGuangGAO == null");
            }
        } else {
            closeBanner();
        }
    }

    /**
     * Called from startMainLayout and from the ad callbacks, so the listener is set again on each
     * call. Visibility is recomputed from the current flags: the button shows when either kind of
     * ad is enabled.
     */
    private void initDsqggButton() {
        final TextView button1 = (TextView) findViewById(R.id.dsqgg);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PaynoatActivity.class);
                startActivity(intent);
            }
        });

        if (Publicdata.isShowAd || Publicdata.isShowMyAd) {
            button1.setVisibility(View.VISIBLE);
        } else {
            button1.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the settings entry and six menu buttons, then runs the startup prompts in a fixed
     * order: quality default, support prompt, rating prompt, agreement check and finally the
     * update check. Their dialogs may appear together on one launch.
     */
    private void init() {
        TextView setting = (TextView) findViewById(R.id.setting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SettingActivity receives this activity through a static field before it starts,
                // giving that screen a reference back to the menu.
                SettingActivity.mainActivity = MainActivity.this;
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, SettingActivity.class);
                startActivityForResult(intent, Activity.RESULT_CANCELED);//跳转页面
            }
        });

        final ImageTextButton gif1 = (ImageTextButton) findViewById(R.id.tb1);
        final ImageTextButton gif2 = (ImageTextButton) findViewById(R.id.tb2);
        final ImageTextButton gif3 = (ImageTextButton) findViewById(R.id.tb3);
        final ImageTextButton gif4 = (ImageTextButton) findViewById(R.id.tb4);
        final ImageTextButton gif5 = (ImageTextButton) findViewById(R.id.tb5);
        final ImageTextButton gif6 = (ImageTextButton) findViewById(R.id.tb6);

        // Buttons 1 to 5 share one gate. isPermission must report both storage permissions
        // granted, and Utils.isFastClick(1000) must return false, before the target screen opens.
        // A tap that fails the permission check is dropped, and the user taps again after
        // granting.
        gif1.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                if (isPermission()) {
                    if (!Utils.isFastClick(1000)){
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, PictureGifActivity.class);//跳转页面
                        startActivityForResult(intent, Activity.RESULT_CANCELED);//跳转页面
                    }
                }
            }
        });

        gif2.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                if (isPermission()) {
                    if (!Utils.isFastClick(1000)) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, CameraGifActivity.class);//跳转页面
                        startActivityForResult(intent, Activity.RESULT_CANCELED);//跳转页面
                    }
                }
            }
        });

        gif3.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                if (isPermission()) {
                    if (!Utils.isFastClick(1000)) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, VideoGifActivity.class);//跳转页面
                        startActivityForResult(intent, Activity.RESULT_CANCELED);//跳转页面
                    }
                }
            }
        });

        gif4.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                if (isPermission()) {
                    if (!Utils.isFastClick(1000)) {
                        // Adding text offers two modes. Position 0 opens GudingJiawenziActivity
                        // and position 1 opens JiawenziActivity; each has its static bz reset to 0
                        // before launch.
                        final ListDialog listDialog = new ListDialog(MainActivity.this, ListDialog.LinearLayoutType, 0);
                        listDialog.setTitle("请选择添加模式"); //对话框标题
                        listDialog.setButtonCancelName("取消");
                        List<String> datas = new ArrayList<String>();
                        datas.add("添加固定不变的文字");
                        datas.add("选择帧图添加不同的文字");

                        listDialog.setDatas(datas);

                        listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
                            @Override
                            public void onListDialogSelect(int position) {
                                if (position == 0) {
                                    GudingJiawenziActivity.bz = 0;
                                    Intent intent = new Intent();
                                    intent.setClass(MainActivity.this, GudingJiawenziActivity.class);//跳转页面
                                    startActivityForResult(intent, Activity.RESULT_CANCELED);//跳转页面
                                } else if (position == 1) {
                                    JiawenziActivity.bz = 0;
                                    Intent intent = new Intent();
                                    intent.setClass(MainActivity.this, JiawenziActivity.class);//跳转页面
                                    startActivityForResult(intent, Activity.RESULT_CANCELED);//跳转页面
                                }
                                // Dismissed after any list selection, including positions other
                                // than 0 and 1.
                                listDialog.dismiss();
                            }

                            @Override
                            public void onButtonCancel() {
                                listDialog.dismiss();
                            }
                        });
                        listDialog.show(); //显示对话框
                    }
                }
            }
        });

        gif5.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                if (isPermission()) {
                    if (!Utils.isFastClick(1000)) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, ImageGridActivity.class);//跳转页面
                        startActivityForResult(intent, Activity.RESULT_CANCELED);//跳转页面
                    }
                }
            }
        });

        gif6.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                // The last button finishes this activity rather than opening a screen.
                finish();//退出程序
            }
        });

        // Output quality defaults to 2. A first launch writes 2 to preferences; a stored value is
        // loaded into Publicdata; and a missing preference file or editor falls back to 2 without
        // saving.
        fsSetting = getSharedPreferences("Setting", Activity.MODE_PRIVATE);
        if (fsSetting != null) {
            editorfsSetting = fsSetting.edit();
            if (editorfsSetting != null) {
                if (fsSetting.getInt("ZhiLiang", -1) == -1) {
                    editorfsSetting.putInt("ZhiLiang", 2);
                    editorfsSetting.commit();
                    Publicdata.ZhiLiang = 2;
                } else {
                    Publicdata.ZhiLiang = fsSetting.getInt("ZhiLiang", 2);
                }
            } else {
                Publicdata.ZhiLiang = 2;
            }
        } else {
            Publicdata.ZhiLiang = 2;
        }

        // Publicdata.isPayNoadvertisement is refreshed only through initGuangGAO, which onCreate
        // calls only after agreement. Before agreement, this test reads whatever value the field
        // already holds.
        if (!Publicdata.isPayNoadvertisement) {
            fsDashang = getSharedPreferences("Dashang", Activity.MODE_PRIVATE);
            if (fsDashang != null) {
                editorfsDashang = fsDashang.edit();
                if (editorfsDashang != null) {
                    // On first run, firstTime is set to now and noShow to false. Later launches
                    // find firstTime >= 0 and skip this block.
                    if (fsDashang.getLong("firstTime", -1) < 0) {
                        editorfsDashang.putLong("firstTime", System.currentTimeMillis());
                        editorfsDashang.commit();
                        editorfsDashang.putBoolean("noShow", false);
                        editorfsDashang.commit();
                    }

                    // The prompt appears on every launch once a day (86,400,000 ms) has passed
                    // since firstTime, until the user presses the opt-out button. For example,
                    // with firstTime T, a launch at T + 25 h shows it.
                    if (!fsDashang.getBoolean("noShow", true) && fsDashang.getLong("firstTime", 0) > 0 && System.currentTimeMillis() > fsDashang.getLong("firstTime", 0) + 24 * 60 * 60 * 1000) {
                        final MessageShowDialog messageShowDialog = new MessageShowDialog(MainActivity.this);
                        messageShowDialog.setTitle("打赏去广告");
                        messageShowDialog.setMessage("打赏即可去掉广告，您的支持是我们最大的动力！若你打赏过，登录你的微信就可继续去广告");
                        messageShowDialog.setButton1Name("不再提示");
                        messageShowDialog.setButton2Name("打赏去广告");
                        messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                            @Override
                            public void onButton1Click() {
                                editorfsDashang.putBoolean("noShow", true);
                                editorfsDashang.commit();
                                messageShowDialog.dismiss();
                            }

                            @Override
                            public void onButton2Click() {
                                // Opening the support screen does not set noShow, so the prompt
                                // returns on the next launch unless the user opts out.
                                Intent intent = new Intent(MainActivity.this, PaynoatActivity.class);
                                startActivity(intent);
                                messageShowDialog.dismiss();
                            }
                        });
                        messageShowDialog.show();
                    }
                }
            }
        }

        int v = IO.getVersionCode(this);
        // Because the version code is part of the file name, updating the app starts a fresh
        // rating cycle with its own firstTime and noShow.
        fsPingJia = getSharedPreferences("PingjiaV" + v, Activity.MODE_PRIVATE);
        if (fsPingJia != null) {
            editorfsPingJia = fsPingJia.edit();
            if (editorfsPingJia != null) {
                if (fsPingJia.getLong("firstTime", -1) < 0) {
                    editorfsPingJia.putLong("firstTime", System.currentTimeMillis());
                    editorfsPingJia.commit();
                    editorfsPingJia.putBoolean("noShow", false);
                    editorfsPingJia.commit();
                }

                // Same rule as the support prompt but with a two-day wait: 2 * 86,400,000 =
                // 172,800,000 ms, which still fits in an int.
                if (!fsPingJia.getBoolean("noShow", true) && fsPingJia.getLong("firstTime", 0) > 0 && System.currentTimeMillis() > fsPingJia.getLong("firstTime", 0) + 2 * 24 * 60 * 60 * 1000) {
                    final MessageShowDialog messageShowDialog = new MessageShowDialog(MainActivity.this);
                    messageShowDialog.setTitle("提示");
                    messageShowDialog.setMessage("亲给个五星好评吧！您的支持是我们优化应用的最大的动力！");
                    messageShowDialog.setButton1Name("不再提示");
                    messageShowDialog.setButton2Name("去评价");
                    messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                        @Override
                        public void onButton1Click() {
                            editorfsPingJia.putBoolean("noShow", true);
                            editorfsPingJia.commit();
                            messageShowDialog.dismiss();
                        }

                        @Override
                        public void onButton2Click() {
                            // When no app handles the market URI, startActivity throws. The catch
                            // shows a toast instead, and the dialog is dismissed either way.
                            try {
                                //跳转到应用商店
                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(MainActivity.this, "到手机应用商店搜索本应用就可以评价了，谢谢支持！", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            messageShowDialog.dismiss();
                        }
                    });
                    messageShowDialog.show();
                }
            }
        }

        // isStart becomes true only when agreement was stored on an earlier launch. An agreement
        // given in this launch's dialog leaves it false, so the update check first runs on the
        // next launch.
        boolean isStart = false;
        if (fsYindao != null) {
            editorfsYindao = fsYindao.edit();
            if (editorfsYindao != null) {
                if (fsYindao.getInt("bz", -1) != -1) {
                    startMainLayout();
                    isStart = true;
                } else {
                    // The agreement dialog cannot be cancelled. Declining opens a second, also
                    // non-cancellable dialog that leaves only two ways out: finishing the activity
                    // or agreeing through agreeAndStart.
                    final MessageShowDialog messageShowDialog = new MessageShowDialog(MainActivity.this);
                    messageShowDialog.setCancelable(false);
                    messageShowDialog.setTitle("隐私政策和用户协议");
                    messageShowDialog.setHtmlMessage("欢迎使用动态图片制作。在您使用本应用前，请仔细阅读并理解<a href='http://app.example/privacy.html'>《隐私政策》</a> 和 <a href='http://app.example/yhxy.html'>《用户协议》</a>。点击“同意并继续”按钮代表您同意前述协议以及下述约定。" +
                            "<br>为提供基本功能，在使用过程中的相关场景里，会通过弹窗向您申请如下权限：<br> 1.读写储存空间（用于读取图片、视频以提供图片、视频转动态图片，用于保存图片，用于下载和缓存相关文件）<br>" +
                            "2.相机拍摄（用于视频录制以提供视频转动态图片，用于拍摄照片以提供为图片编辑的功能）<br>");
                    messageShowDialog.setButton1Name("不同意");
                    messageShowDialog.setButton2Name("同意并继续");
                    messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                        @Override
                        public void onButton1Click() {
                            final MessageShowDialog reminderDialog = new MessageShowDialog(MainActivity.this);
                            reminderDialog.setCancelable(false);
                            reminderDialog.setTitle("温馨提示");
                            reminderDialog.setHtmlMessage("需同意<a href='http://app.example/privacy.html'>《隐私政策》</a> 和 <a href='http://app.example/yhxy.html'>《用户协议》</a>后我们才能继续为你提供服务");
                            reminderDialog.setButton1Name("放弃使用");
                            reminderDialog.setButton2Name("同意并继续");
                            reminderDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                                @Override
                                public void onButton1Click() {
                                    finish();
                                }

                                @Override
                                public void onButton2Click() {
                                    agreeAndStart();
                                    reminderDialog.dismiss();
                                }
                            });
                            reminderDialog.show();
                            messageShowDialog.dismiss();
                        }

                        @Override
                        public void onButton2Click() {
                            agreeAndStart();
                            messageShowDialog.dismiss();
                        }
                    });
                    messageShowDialog.show();
                }
            } else {
                // If the editor or the preference file cannot be obtained, the menu starts without
                // asking for agreement and without running the update check.
                startMainLayout();
            }
        } else {
            startMainLayout();
        }

        if (isStart) {
            fsupdate = getSharedPreferences("updateCheckV" + IO.getVersionCode(this), Activity.MODE_PRIVATE);
            if (fsupdate != null) {
                editorfsupdate = fsupdate.edit();
                if (editorfsupdate != null) {
                    // The first check records the installed version code as the baseline, so only
                    // a server version above it can prompt.
                    if (fsupdate.getInt("noShowVersion", 0) == 0) {
                        editorfsupdate.putInt("noShowVersion", IO.getVersionCode(this));
                        editorfsupdate.commit();
                    }

                    // The request is sent when no check time is stored, or the stored one is over
                    // a day old. Otherwise, the log line at the end records that no request was
                    // sent.
                    if (fsupdate.getLong("checkTime", 0) == 0 || System.currentTimeMillis() > fsupdate.getLong("checkTime", 0) + 24 * 60 * 60 * 1000) {
                        Request request = new Request.Builder()
                                .url("http://app.example/update/update.php")
                                .build();
                        okHttpClient.newCall(request).enqueue(new Callback() {     //使用异步队列进行http请求，防止阻塞主进程
                            @Override
                            public void onFailure(Call call, IOException e) {
                                //处理请求失败的情况
                                Log.i("TAG", "onFailure_请求失败");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.isSuccessful()) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.body().string());
                                        Log.i("TAG", jsonObject.toString());
                                        // All four fields are required. Any missing one throws
                                        // JSONException, and no dialog is shown.
                                        final int versioncode = jsonObject.getInt("versioncode");
                                        final String versionname = jsonObject.getString("versionname");
                                        final int isforceupdate = jsonObject.getInt("isforceupdate");
                                        final int yinsi_version = jsonObject.getInt("yinsi_version");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // This put is not committed here. The getLong on the
                                                // next condition still reads 0, so the one-day wait
                                                // passes at once on the first check. The value is
                                                // saved by the next commit on this editor, such as
                                                // the yinsi_version commit below.
                                                if (fsupdate.getLong("checkTime", 0) == 0) {
                                                    editorfsupdate.putLong("checkTime", System.currentTimeMillis());
                                                }

                                                // Shown when the server version exceeds
                                                // noShowVersion and a day has passed since
                                                // checkTime. For example, with installed 10,
                                                // baseline 10, server 11 and no stored checkTime,
                                                // the dialog appears on the first check.
                                                if (versioncode > fsupdate.getInt("noShowVersion", 0) && System.currentTimeMillis() > fsupdate.getLong("checkTime", 0) + 24 * 60 * 60 * 1000) {
                                                    final MessageShowDialog dialog = new MessageShowDialog(MainActivity.this);
                                                    dialog.setTitle("版本更新");
                                                    dialog.setButton2Name("应用商店更新");
                                                    // isforceupdate 0 makes the update optional and the
                                                    // dialog cancellable. Any other value blocks the
                                                    // user: the first button finishes the activity, and
                                                    // the store button leaves the dialog open.
                                                    if (isforceupdate == 0) {
                                                        dialog.setCancelable(true);
                                                        dialog.setMessage("发现新版本：" + versionname + "，建议更新");
                                                        dialog.setButton1Name("不再提示");
                                                    } else {
                                                        dialog.setCancelable(false);
                                                        dialog.setMessage("发现新版本：" + versionname + "，必须更新才能继续使用");
                                                        dialog.setButton1Name("退出");
                                                    }

                                                    dialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                                                        @Override
                                                        public void onButton1Click() {
                                                            if (isforceupdate == 0) {
                                                                // Opting out records the offered version as the new
                                                                // baseline, so this version no longer prompts; a
                                                                // later, higher version still can.
                                                                editorfsupdate.putLong("checkTime", System.currentTimeMillis());
                                                                editorfsupdate.commit();
                                                                editorfsupdate.putInt("noShowVersion", versioncode);
                                                                editorfsupdate.commit();
                                                                dialog.dismiss();
                                                            } else {
                                                                finish();
                                                            }
                                                        }

                                                        @Override
                                                        public void onButton2Click() {
                                                            try {
                                                                //跳转到应用商店
                                                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                startActivity(intent);
                                                            } catch (Exception e) {
                                                                Toast.makeText(MainActivity.this, "应用商店搜索动态图片制作下载", Toast.LENGTH_LONG).show();
                                                                e.printStackTrace();
                                                            }
                                                            // Without braces this if governs only the dismiss. A
                                                            // forced update keeps the dialog up after the store
                                                            // opens.
                                                            if (isforceupdate == 0)
                                                                dialog.dismiss();
                                                        }
                                                    });
                                                    dialog.show();
                                                }
                                                int yinsi = fsupdate.getInt("yinsi_version", 0);
                                                // The first reply only stores the terms version as a
                                                // baseline. A later reply with a higher number shows
                                                // a non-cancellable dialog that the user must accept
                                                // or leave by finishing the activity.
                                                if (yinsi == 0) {
                                                    editorfsupdate.putInt("yinsi_version", yinsi_version);
                                                    editorfsupdate.commit();
                                                } else if (yinsi_version > yinsi) {
                                                    final MessageShowDialog dialog = new MessageShowDialog(MainActivity.this);
                                                    dialog.setCancelable(false);
                                                    dialog.setTitle("隐私政策和用户协议更新提示");
                                                    dialog.setHtmlMessage("我们已经更新<a href='http://app.example/privacy.html'>《隐私政策》</a> 和 <a href='http://app.example/yhxy.html'>《用户协议》</a>。");
                                                    dialog.setButton1Name("退出");
                                                    dialog.setButton2Name("同意并继续");
                                                    dialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                                                        @Override
                                                        public void onButton1Click() {
                                                            finish();
                                                        }

                                                        @Override
                                                        public void onButton2Click() {
                                                            // Accepting stores the new terms version and resets
                                                            // checkTime to now, all in one commit.
                                                            editorfsupdate.putLong("checkTime", System.currentTimeMillis());
                                                            editorfsupdate.putInt("yinsi_version", yinsi_version);
                                                            editorfsupdate.commit();
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    dialog.show();
                                                }
                                            }
                                        });

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Log.i("TAG", "onResponse_请求失败");
                                    response.close();
                                }
                            }
                        });
                    } else {
                        Log.e("TAG", "gengxin不到时间先不请求");
                    }
                }
            }
            Log.e("gengxin", "agree == true");
        } else {
            Log.e("gengxin", "agree == false");
        }
    }

    /**
     * Completes first-time agreement in this order: ad state and its fetch, then picture-selector
     * init, then the menu and splash. Only after that is "bz" = 1 persisted, which lets later
     * launches skip the dialog and run the update check. If fsYindao is null, nothing is stored
     * and the dialog returns next launch.
     */
    private void agreeAndStart() {
        App app = (App) getApplication();
        initGuangGAO();
        app.initPictureSelector();
        startMainLayout();
        if (fsYindao != null) {
            editorfsYindao = fsYindao.edit();
            editorfsYindao.putInt("bz", 1);
            editorfsYindao.commit();
        }
    }

    /**
     * Returns true only when both storage permissions are already granted; in that case, it also
     * prepares the storage directories through makedirs. Otherwise, it shows an explanation dialog
     * and returns false at once. Granting happens asynchronously through requestPermission, and
     * its result arrives in onRequestPermissionsResult.
     */
    private boolean isPermission() {
        //检测是否有写入sd的权限
        boolean ret = false;
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//没有相关权限
            final MessageShowDialog messageShowDialog = new MessageShowDialog(MainActivity.this);
            messageShowDialog.setTitle("提示");
            messageShowDialog.setMessage("该功能需要开启读写储存空间权限才能正常使用，否则本应用就不能获得手机相册图片、视频来进行制作和保存。\n\n" +
                    "读写储存空间（用于获取手机相册图片、视频来进行制作编辑和保存）");
            messageShowDialog.setButton1Name("取消授权");
            messageShowDialog.setButton2Name("开始授权");
            messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                @Override
                public void onButton1Click() {
                    messageShowDialog.dismiss();
                }

                @Override
                public void onButton2Click() {
                    requestPermission();
                    messageShowDialog.dismiss();
                }
            });
            messageShowDialog.show();
        } else {
            ret = true;
            makedirs();
        }
        return ret;
    }

    /**
     * A single denied entry makes the whole result false. An empty array passes the loop and
     * counts as fully granted.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) { //判断是否获取权限
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denial, or a result for any request code other than 1024, leads to the settings
        // dialog. Full grant for 1024 prepares the directories instead.
        if (requestCode != 1024 || !hasAllPermissionsGranted(grantResults)) { //未获得授权时弹窗提示用户去设置中打开权限
            Permissiondialog();
        } else {
            makedirs();
        }
    }

    /**
     * Shown after a denial. Its second button opens this app's system settings page, where the
     * permissions can be switched on by hand.
     */
    private void Permissiondialog() {
        final MessageShowDialog messageShowDialog = new MessageShowDialog(this);
        messageShowDialog.setTitle("提示");
        messageShowDialog.setMessage("你已关闭了本应用的读写储存空间权限，需要去手机设置对本应用打开读写储存空间权限才能正常使用该功能\n\n" +
                "读写储存空间（用于获取手机相册图片和视频来进行制作编辑和保存）");
        messageShowDialog.setButton1Name("取消");
        messageShowDialog.setButton2Name("打开权限");
        messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
            @Override
            public void onButton1Click() {
                messageShowDialog.dismiss();
            }

            @Override
            public void onButton2Click() {
                Toast.makeText(MainActivity.this, "请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                messageShowDialog.dismiss();
            }
        });
        messageShowDialog.show();
    }

    /**
     * Requests only the permissions still missing, under request code 1024, which
     * onRequestPermissionsResult checks for.
     */
    private void requestPermission() {
        List<String> list = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        String[] permissions = new String[list.size()];
        list.toArray(permissions);
        requestPermissions(permissions, 1024);
    }

    /**
     * Prepares storage directories. On Android 10 (Q) and later, the app-specific cache directory
     * under Publicdata.HUAUN_CUN_androidQ is deleted with everything in it. On earlier versions,
     * the PIC_FILE_PATH directory is created if absent, and the HUAUN_CUN cache directory under
     * external storage is deleted and then recreated empty.
     */
    private void makedirs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File dir = this.getExternalFilesDir(Publicdata.HUAUN_CUN_androidQ);
            if (dir.exists()) {
                deleteFiles(dir);
            }
        } else {
            String path = Environment.getExternalStorageDirectory().getPath();
            if (path != null && !path.equals("")) {
                File dir1 = new File(path + Publicdata.PIC_FILE_PATH);
                if (!dir1.exists()) {
                    dir1.mkdirs();
                }

                File dir2 = new File(path + Publicdata.HUAUN_CUN);
                if (dir2.exists()) {
                    deleteFiles(dir2);
                }

                // Same path as dir2. Recreating it after deleteFiles leaves an empty cache
                // directory on each call.
                File dir3 = new File(path + Publicdata.HUAUN_CUN);
                if (!dir3.exists()) {
                    dir3.mkdirs();
                }
            }
        }
    }

    /**
     * Builds the visible menu state. Storage directories are prepared only when both permissions
     * are already granted; the support button is refreshed; and a splash screen opens unless one
     * already has.
     */
    private void startMainLayout() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            makedirs();
        }

        initDsqggButton();

        if (!isStartSplashActivity) {
            startSplashActivity();
        }
    }

    /**
     * Paid users never get a splash. Otherwise, the main-ad splash takes priority, and the own-ad
     * splash is used only when main ads are off. With both flags off, nothing opens and
     * isStartSplashActivity stays false, so a later ad callback can still open a splash.
     */
    private void startSplashActivity() {
        if (!Publicdata.isPayNoadvertisement) {
            if (Publicdata.isShowAd) {
                isStartSplashActivity = true;
                // The static isChangeAd on SplashActivity is reset to false before each launch
                // from this screen.
                SplashActivity.isChangeAd = false;
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, SplashActivity.class);
                startActivityForResult(intent, Activity.RESULT_CANCELED);//跳转页面
            } else if (Publicdata.isShowMyAd) {
                if (System.currentTimeMillis() > -1) {
                    isStartSplashActivity = true;
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, MySplashActivity.class);
                    startActivityForResult(intent, Activity.RESULT_CANCELED);//跳转页面
                }
            }
        }
    }

    /**
     * Reads the paid flag from the "userInfo" preferences; it defaults to false when the key or
     * the file is missing.
     */
    private boolean isPayNoadvertisement() {
        SharedPreferences fsPay = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        if (fsPay != null) {
            return fsPay.getBoolean("isPayNoadvertisement", false);
        }
        return false;
    }


    /**
     * Deletes depth first: a directory's children go before the directory itself. If listFiles
     * returns null, the directory and its contents are left in place; delete results are not
     * checked.
     */
    private void deleteFiles(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        this.deleteFiles(files[i]);
                    }
                    file.delete();
                }
            }
        }
    }

    /**
     * Paid state can change while another screen, such as PaynoatActivity, is in front. Each
     * return to this screen closes the banner when the static paid flag is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Publicdata.isPayNoadvertisement) {
            closeBanner();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
