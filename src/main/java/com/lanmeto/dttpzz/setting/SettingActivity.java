/*
 * Builds a settings screen as a vertical list of text rows and sends each tap, matched by the
 * row's label, to another screen, a dialog, the app store, the system app-details page or an HTTP
 * request. onCreate fills the label list, hands it to the inner adapter and installs a single
 * click listener on the activity; the adapter forwards each row click through that listener with
 * the row's current position. The network calls run on OkHttp's background threads. The update
 * check returns to the main thread with runOnUiThread, while feedback submission reports back
 * through a Handler using the codes 0 and -1.
 */
package com.lanmeto.dttpzz.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.guanggao.BannerActivity;
import com.lanmeto.dttpzz.publics.IO;
import com.lanmeto.dttpzz.publics.MessageShowDialog;
import com.lanmeto.dttpzz.publics.MyTitleBar;
import com.lanmeto.dttpzz.publics.ProgressDialog;
import com.lanmeto.dttpzz.publics.TextInputDialog;
import com.lanmeto.dttpzz.publics.Utils;
import com.lanmeto.dttpzz.wxapi.PaynoatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends BannerActivity {

    /**
     * Static reference to another activity, finished together with this one when the
     * privacy-revoke action runs, provided it is set and not already finishing. Nothing in this
     * class assigns it.
     */
    public static Activity mainActivity;

    /**
     * Set to this in onCreate. Dialogs and toasts use it, and the network callbacks cast it back
     * to Activity to reach runOnUiThread.
     */
    private Context context;

    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private MyAdapter mMyAdapter;
    /**
     * Row labels, which are also the keys for click dispatch. Each label must match the string
     * compared in the click listener exactly, or the row shows but does nothing when tapped.
     */
    private List<String> datas;
    /**
     * Shared by the help and rating dialogs; each tap replaces the previous reference with a new
     * dialog.
     */
    private MessageShowDialog messageShowDialog;
    /**
     * Kept as a field because the handler dismisses it after a successful submission, long after
     * the listener that created it has returned.
     */
    private TextInputDialog textInputDialog;

    /**
     * Text shown by the usage-help dialog.
     */
    private String help = "使用时请注意：分享动态图片到某些地方（例如朋友圈）后，显示的动图是不会动的，因为当前版本的微信朋友圈不支持显示动图，所以这并不是图片的问题；设置图片大小时请注意：保存图片过大可能导致保存过程特别慢，也可能使应用因占用太多内存而闪退，若不能忍受，就请降低图片大小再去制作。";

    /**
     * One client shared by the update check and feedback submission. A connect taking longer than
     * 10 s, or a read or write stalling past 20 s, ends in onFailure.
     */
    private OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // isChangeAd makes BannerActivity load the banner again each time this screen comes back;
        // the banner itself is added in onPostCreate, after this layout is in place.
        setContentView(R.layout.activity_setting);
        isChangeAd = true;
        super.onCreate(savedInstanceState);
        context = this;
        MyTitleBar myTitleBar = (MyTitleBar) findViewById(R.id.activity_setting_mytitlebar);
        myTitleBar.setTitle("设置");
        myTitleBar.setBttonName("");

        recyclerView = (RecyclerView) findViewById(R.id.setting_recyclerView);
        datas = new ArrayList<>();
        // The ad-removal row is added only when either ad flag is set, so every later row moves
        // down one index between the two cases. The click listener compares labels rather than
        // positions, so it works either way.
        if (Publicdata.isShowAd || Publicdata.isShowMyAd) {
            datas.add("去广告管理");
        }
        datas.add("图片大小设置");
        datas.add("使用帮助");
        datas.add("检查更新");
        datas.add("去评分");
        datas.add("意见反馈");
        datas.add("隐私政策");
        datas.add("用户协议");
        datas.add("撤销个人隐私");
        datas.add("联系我们");

        // The adapter keeps this same list instance, not a copy.
        mMyAdapter = new MyAdapter(datas);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mMyAdapter);

        // The adapter reads mOnItemClickListener at click time, not at bind time, so registering
        // it after setAdapter still works as long as it happens before any tap.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // When Utils.isFastClick(1000) returns true, the tap is dropped before any label
                // is compared.
                if (Utils.isFastClick(1000)) {
                    return;
                }
                // A separate if rather than part of the else-if chain; since all labels differ, at
                // most one branch still runs per tap.
                if (datas.get(i).equals("去广告管理")) {
                    Intent intent = new Intent(SettingActivity.this, PaynoatActivity.class);
                    startActivity(intent);
                }
                // Opens GifSettingActivity with request code 0.
                if (datas.get(i).equals("图片大小设置")) {
                    Intent intent = new Intent();
                    intent.setClass(SettingActivity.this, GifSettingActivity.class);
                    SettingActivity.this.startActivityForResult(intent, 0);
                } else if (datas.get(i).equals("使用帮助")) {
                    // Both buttons of the help dialog only dismiss it.
                    messageShowDialog = new MessageShowDialog(context);
                    messageShowDialog.setTitle("使用帮助");
                    messageShowDialog.setMessage(help);
                    messageShowDialog.setButton1Name("取消");
                    messageShowDialog.setButton2Name("确定");
                    messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {

                        @Override
                        public void onButton1Click() {
                            messageShowDialog.dismiss();
                        }

                        @Override
                        public void onButton2Click() {
                            messageShowDialog.dismiss();
                        }

                    });
                    messageShowDialog.show();
                } else if (datas.get(i).equals("检查更新")) {
                    final ProgressDialog progressDialog = new ProgressDialog(context);
                    // The progress dialog is cancelable, so the user can close it while the
                    // request is still running; the callbacks call dismiss on it again when they
                    // finish.
                    progressDialog.setCancelable(true);
                    progressDialog.setTitle("正在检查更新......");
                    progressDialog.show();
                    Request request = new Request.Builder().url("http://app.example/update/update.php").build();
                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.i("TAG", "onFailure_请求失败");
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    Toast.makeText(context, "检查更新失败", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // isSuccessful means a 2xx status. Any other status falls to the else
                            // branch and gets the same failure toast.
                            if (response.isSuccessful()) {
                                try {
                                    // The body must be a JSON object with an int "versioncode" and
                                    // a string "versionname". A missing key or a wrong type throws
                                    // JSONException, which is reported as a failed check, as is an
                                    // error reading the body.
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    Log.i("TAG", jsonObject.toString());
                                    final int versionCode = jsonObject.getInt("versioncode");
                                    final String versionname = jsonObject.getString("versionname");

                                    // Compares the server's code with the installed one. For
                                    // example, a server code of 12 against an installed 11 shows
                                    // the update dialog, while 11 or lower shows the "already
                                    // latest" toast.
                                    if (versionCode > IO.getVersionCode(context)) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                                // A local final dialog that shadows the field, so
                                                // its listener always dismisses this exact dialog.
                                                final MessageShowDialog messageShowDialog = new MessageShowDialog(context);
                                                messageShowDialog.setTitle("版本更新");
                                                messageShowDialog.setCancelable(true);
                                                messageShowDialog.setMessage("发现新版本：" + versionname + "，建议更新");
                                                messageShowDialog.setButton1Name("取消");
                                                messageShowDialog.setButton2Name("应用商店更新");
                                                messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                                                    @Override
                                                    public void onButton1Click() {
                                                        messageShowDialog.dismiss();
                                                    }

                                                    @Override
                                                    public void onButton2Click() {

                                                        // If no app can handle the market: URI,
                                                        // startActivity throws. The catch then shows a toast
                                                        // asking the user to search the store instead.
                                                        try {
                                                            Uri uri = Uri.parse("market://details?id="
                                                                    + getPackageName());
                                                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                                                    uri);
                                                            // FLAG_ACTIVITY_NEW_TASK opens the store app in its
                                                            // own task rather than stacking it on top of this
                                                            // screen.
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(intent);
                                                        } catch (Exception e) {
                                                            Toast.makeText(context, "应用商店搜索动态图片制作下载", Toast.LENGTH_LONG).show();
                                                            e.printStackTrace();
                                                        }
                                                        // Dismissal runs whether or not the store could be
                                                        // opened.
                                                        messageShowDialog.dismiss();
                                                    }
                                                });
                                                messageShowDialog.show();
                                            }
                                        });
                                    } else {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                                Toast.makeText(context, "当前已是最新版本！", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                } catch (JSONException | IOException e) {
                                    e.printStackTrace();
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            Toast.makeText(context, "检查更新失败", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } else {
                                Log.i("TAG", "onResponse_请求失败");
                                // Closing releases the connection on a non-2xx reply. On the
                                // success path, body().string() reads the body fully and closes
                                // it.
                                response.close();
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        Toast.makeText(context, "检查更新失败", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    });

                } else if (datas.get(i).equals("去评分")) {
                    // The rating dialog uses the same store intent and fallback as the update
                    // dialog, with its own toast text.
                    messageShowDialog = new MessageShowDialog(context);
                    messageShowDialog.setTitle("评价");
                    messageShowDialog.setMessage("亲给个五星好评吧！您的支持是我们最大的动力！");
                    messageShowDialog.setButton1Name("不");
                    messageShowDialog.setButton2Name("去评价");
                    messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {

                        @Override
                        public void onButton1Click() {
                            messageShowDialog.dismiss();
                        }

                        @Override
                        public void onButton2Click() {
                            try {
                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(context, "到应用商店搜索本应用就可以评价了，谢谢支持！", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            messageShowDialog.dismiss();
                        }

                    });
                    messageShowDialog.show();
                } else if (datas.get(i).equals("意见反馈")) {
                    // The feedback dialog stays open until the handler reports success, so the
                    // typed text survives a rejected or failed submission.
                    textInputDialog = new TextInputDialog(context);
                    textInputDialog.setTitle("意见反馈。如需回复，请和意见内容一起写下你的邮箱");
                    textInputDialog.setButton1Name("取消");
                    textInputDialog.setButton2Name("提交");
                    textInputDialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {
                        @Override
                        public void onButton1Click(String s) {
                            textInputDialog.dismiss();
                        }

                        @Override
                        public void onButton2Click(String s) {
                            // Input is checked in order: empty text asks for content, more than
                            // 1000 characters is rejected as too long, and anything else is sent.
                            // For example, exactly 1000 characters is sent and 1001 is refused,
                            // and the dialog stays open in both refusal cases.
                            if (!s.equals("")) {
                                if (s.length() > 1000) {
                                    Toast.makeText(context, "内容过长", Toast.LENGTH_SHORT).show();
                                } else {
                                    fankui(s);
                                }
                            } else {
                                Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
                            }


                        }
                    });
                    textInputDialog.show();
                } else if (datas.get(i).equals("隐私政策")) {
                    // PrivacyActivity reads this static url, so it has to be assigned before the
                    // intent starts; the user-agreement row uses the same pattern with a different
                    // page.
                    PrivacyActivity.url = "http://app.example/privacy.html";
                    Intent intent = new Intent();
                    intent.setClass(context, PrivacyActivity.class);
                    SettingActivity.this.startActivityForResult(intent, 0);
                } else if (datas.get(i).equals("用户协议")) {
                    PrivacyActivity.url = "http://app.example/yhxy.html";
                    Intent intent = new Intent();
                    intent.setClass(context, PrivacyActivity.class);
                    SettingActivity.this.startActivityForResult(intent, 0);
                } else if (datas.get(i).equals("撤销个人隐私")) {
                    //就是跳转到设置界面，关闭权限
                    final MessageShowDialog messageShowDialog = new MessageShowDialog(SettingActivity.this);
                    messageShowDialog.setTitle("提示");
                    messageShowDialog.setMessage("你确定要关闭权限和撤销个人隐私吗");
                    messageShowDialog.setButton1Name("取消");
                    messageShowDialog.setButton2Name("去关闭权限并撤销个人隐私");
                    messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                        @Override
                        public void onButton1Click() {
                            messageShowDialog.dismiss();
                        }

                        @Override
                        public void onButton2Click() {
                            // Opens the system details page for this package, stores -1 under key
                            // "bz" in the "yindao" preferences, then finishes this screen and
                            // mainActivity. commit writes synchronously, so the value is saved
                            // before either activity finishes.
                            Toast.makeText(SettingActivity.this, "请点击\"权限\"，关闭权限。", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + getPackageName());
                            intent.setData(uri);
                            startActivity(intent);
                            SharedPreferences sharedPreferences = getSharedPreferences("yindao", Context.MODE_PRIVATE);
                            if (sharedPreferences != null) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putInt("bz", -1);
                                editor.commit();
                            }
                            finish();
                            if (mainActivity != null && !mainActivity.isFinishing()) {
                                mainActivity.finish();
                            }
                            messageShowDialog.dismiss();
                        }
                    });
                    messageShowDialog.show();
                } else if (datas.get(i).equals("联系我们")) {
                    // Both buttons only dismiss this dialog.
                    final MessageShowDialog messageShowDialog = new MessageShowDialog(SettingActivity.this);
                    messageShowDialog.setTitle("提示");
                    messageShowDialog.setMessage("如有问题请发送问题至邮箱feedback@mail.example");
                    messageShowDialog.setButton1Name("取消");
                    messageShowDialog.setButton2Name("确定");
                    messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                        @Override
                        public void onButton1Click() {
                            messageShowDialog.dismiss();
                        }

                        @Override
                        public void onButton2Click() {
                            messageShowDialog.dismiss();
                        }
                    });
                    messageShowDialog.show();
                }
            }
        });
    }


    /**
     * Sends the feedback text as a GET query parameter and reports back through handler: 0 for a
     * 2xx reply, and -1 for a network failure or any other status. For example, "a b&c" is sent as
     * "a%20b%26c".
     */
    private void fankui(final String fankuixinxi) {
        // 反馈内容作为查询参数，需编码以免 & # 等字符截断内容
        String fankui = "http://app.example/fankui/fankui.php?fankui=" + Uri.encode(fankuixinxi);
        Request request = new Request.Builder().url(fankui).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is never read. Closing it first is harmless because isSuccessful only
                // checks the status code, which stays available after close.
                response.close();
                if (response.isSuccessful()) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(-1);
                }
            }
        });
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and can
     * touch dialogs and toasts even though the messages come from OkHttp threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Only success closes the input dialog; on -1 it stays open so the user can retry
                // with the same text.
                textInputDialog.dismiss();
                Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
            } else if (msg.what == -1) {
                Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a change to Publicdata.isPayNoadvertisement made on another
        // screen, such as the one opened by the ad-removal row, takes effect when the user returns
        // here.
        if (Publicdata.isPayNoadvertisement) {
            closeBanner();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Shows each label in a settinglistitem row and passes taps to the activity's single
     * OnItemClickListener.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private List<String> mList;

        public MyAdapter(List<String> list) {
            mList = list;
        }

        @Override
        public int getItemCount() {
            // The row count follows the shared datas list, so it is 9 or 10 depending on the ad
            // flags.
            return mList.size();
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settinglistitem, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyAdapter.ViewHolder holder, final int position) {
            // position is used here only for the text; the click handler below reads the holder's
            // position again at click time.
            holder.mView.setText(mList.get(position));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getLayoutPosition();//方法取得的是当前item真实的position
                    // A null listener means taps are ignored without any error.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, position);
                    }
                }
            });
        }

        /**
         * Looks up setting_item_name once per holder, so later binds only set the text.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {
            public TextView mView;

            public ViewHolder(View view) {
                super(view);
                mView = (TextView) view.findViewById(R.id.setting_item_name);
            }

        }
    }

    //设置监听接口
    public interface OnItemClickListener {
        /**
         * position is an index into datas and is used by the activity to read the tapped row's
         * label.
         */
        void onItemClick(View view, int position);
    }

    /**
     * The single receiver of row taps, replaced on each setOnItemClickListener call; onCreate sets
     * it once.
     */
    public OnItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
