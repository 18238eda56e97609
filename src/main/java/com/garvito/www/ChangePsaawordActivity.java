/*
 * Lets the current user change their password, and offers a link to ForgetPasswordActivity. A
 * click on the confirm view runs submit, which first calls validate to require all three trimmed
 * fields. It then rejects a mismatched confirmation, or a new password equal to the old one, by
 * clearing both new-password fields. Otherwise both passwords go through encode and are sent with
 * getCurrentUserCode to Api.changePassword; success closes the screen and errors appear as toasts.
 */
package com.garvito.www;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.api.Api;
import com.garvito.www.basic.BasicActivity;

/**
 * 修改密码
 */
public class ChangePsaawordActivity extends BasicActivity implements View.OnClickListener{
	private EditText editOldPassword;// 旧密码
	private EditText editNewPassword;// 创建新密码
	private EditText editMakesureNewPassword;// 确认新密码
	private TextView editUserInfo;// 确认修改密码

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_change_password;
	}

	@Override
	protected void findViews() {
		editOldPassword = (EditText) findViewById(R.id.edit_old_password);
		editNewPassword = (EditText) findViewById(R.id.edit_new_password);
		editMakesureNewPassword = (EditText) findViewById(R.id.edit_makesure_new_password);
		editUserInfo = (TextView) findViewById(R.id.tv_surechange);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		editUserInfo.setOnClickListener(this);
		findViewById(R.id.forgetps_login).setOnClickListener(this);
	}

	/************************* 加密方法 ****************************/
	private String encode(String pass) {
		// Both the old and new passwords pass through here before the request, so the server
		// receives the encoded form of each.
		return Md5Enctypt.Md5(pass);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_surechange:
			submit();
			break;
		case R.id.forgetps_login:
			Intent intent = new Intent(this , ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 提交数据
	private void submit() {
		if (validate()) {
			String oldPass = editOldPassword.getText().toString().trim();
			String newPass = editNewPassword.getText().toString().trim();
			String newPassTwo = editMakesureNewPassword.getText().toString().trim();
			// Inputs are trimmed before comparing, so " abc" and "abc" count as the same password.
			if (!newPass.equals(newPassTwo)) {
				// 2次输入的密码不一致，请重新输入
				Toast.makeText(this, "2次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
				editNewPassword.setText("");
				editMakesureNewPassword.setText("");
			} else {
				
				if(oldPass.equals(newPass)){
					toast("新旧密码不能一样，请重新输入");
					editNewPassword.setText("");
					editMakesureNewPassword.setText("");
				} else {
					Api.getInstance().changePassword(getCurrentUserCode(), encode(oldPass), encode(newPass),
							new VolleyCallBack<Void>(Void.class) {
						@Override
						public void onCallBack(JsonUtils.Result<Void> result) {
							if (result.errorCode == JsonUtils.Result.OK) {
								toast("修改成功");
								finish();
							} else {
								// The server's wrong username-or-password message is replaced by a
								// wrong-old-password hint; any other message is shown unchanged.
								if (result.errorMsg.equals("用户名或密码错误")) {
									toast("旧密码输入错误");
								} else {
									toast(result.errorMsg);
								}
							}
						}
					});
				}
				
			}
		}
	}

	// 验证数据是否为空
	private boolean validate() {
		// Stays false unless all three fields are non-empty. Only the first empty field, checked
		// in old, new, confirm order, gets a toast.
		boolean flag = false;
		String oldPass = editOldPassword.getText().toString().trim();
		String password = editNewPassword.getText().toString().trim();
		String editMakesurePassword = editMakesureNewPassword.getText()
				.toString().trim();

		if ("".equals(oldPass)) {
			Toast.makeText(this, "旧密码不能为空", Toast.LENGTH_SHORT).show();
		} else if ("".equals(password)) {
			Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
		} else if ("".equals(editMakesurePassword)) {
			Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}
}
