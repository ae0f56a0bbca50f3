/*
 * Collects a username and password and posts them to the login endpoint. On a result of 1, it
 * stores the returned identity in InfoConfig and closes. ActivityComment reads the stored
 * is_online, uid, name and usericon keys when posting, and ActivityNotice reads uid. Any other
 * result shows the server's msg text, and an unparsable reply shows the null-data message. The
 * fields keep their text for another try.
 */
package com.peldaro.campusheadlines.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peldaro.campusheadlines.R;
import com.peldaro.campusheadlines.bean.InfoConfig;
import com.peldaro.campusheadlines.bean.URLs;
import com.peldaro.campusheadlines.bean.UserInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 登录界面
 */
public class ActivityLogin extends BaseActivity implements View.OnClickListener {

    private EditText et_username;// 用户名
    private EditText et_pswd;// 密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        et_username = (EditText) findViewById(R.id.et_username);
        et_pswd = (EditText) findViewById(R.id.et_pswd);
        findViewById(R.id.ib_left).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left:// 返回
                finish();
                break;
            case R.id.btn_login:
                // The username is checked first, so when both fields are empty only the username
                // prompt appears.
                if (TextUtils.isEmpty(et_username.getText().toString())) {
                    showMessage(R.string.username_tip);
                } else if (TextUtils.isEmpty(et_pswd.getText().toString())) {
                    showMessage(R.string.pswd_tip);
                } else {
                    // Both values are read again from the fields and passed on without trimming.
                    login(et_username.getText().toString(), et_pswd.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    private void login(String username, String password) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", username);
        params.addBodyParameter("password", password);
        // Each tap sends a new request; nothing blocks a second tap while one is still pending.
        http.send(HttpRequest.HttpMethod.POST, URLs.USER_LOGIN, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                showMessage(R.string.network_unexpected);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("登录" + responseInfo.result);
                UserInfo userInfo = null;
                Gson gson = new Gson();
                try {
                    userInfo = gson.fromJson(responseInfo.result, UserInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // null means the body could not be parsed into UserInfo.
                if (userInfo == null) {
                    showMessage(R.string.null_data);
                } else if (userInfo.result == 1) {// 登录成功,保存用户信息
                    InfoConfig.setData(ActivityLogin.this, "is_online", true);
                    // This branch dereferences userInfo.info, so a reply with result 1 must
                    // include info.
                    InfoConfig.setData(ActivityLogin.this, "uid", userInfo.info.memberid);
                    InfoConfig.setData(ActivityLogin.this, "name",
                            TextUtils.isEmpty(userInfo.info.nick) ? userInfo.info.name : userInfo.info.nick);
                    InfoConfig.setData(ActivityLogin.this, "usericon", userInfo.info.headface);
                    // Each value was written with commit before this point, so the screen that
                    // opened login can read them as soon as it resumes.
                    finish();
                } else {// 返回错误信息
                    showMessage(userInfo.msg);
                }
            }
        });
    }
}
