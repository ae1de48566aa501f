/*
 * Shows the About Us screen and acts on taps on its link row and its agreement row. When
 * ControlUtils reports isSH, the link row opens the phone dialer with a fixed number. Otherwise it
 * opens the site address from Config in a viewer app. The agreement row opens UserGuideActivity
 * with the policy page address, zoom enabled and a title.
 */
package com.fenbetia.common.diff;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.ui.other.UserGuideActivity;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.talkypenlibrary.constants.Constant;
import com.common.Config;

/*******************************************************************************
*
*类作用描述 关于我们界面
*
 *******************************************************************************/

public class AboutMeActivity2 extends BaseActivity {
	 
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_about_me2);
			setBack();
			setTitle(getResources().getString(R.string.about_us));
			// Passing this as the listener routes both rows to onClick below.
			findViewById(R.id.url_tv).setOnClickListener(this);
			findViewById(R.id.Layoutxy).setOnClickListener(this);

		}
	   
	   @Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.url_tv) {

				// This branch returns after dialing, so the web address is never opened in this
				// mode. ACTION_DIAL only fills in the dialer and does not place the call.
				if(ControlUtils.getInstance().isSH()){
					try {
						Intent intent=new Intent(Intent.ACTION_DIAL);
						Uri data = Uri.parse("tel:4000000000");
						intent.setData(data);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(Config.WWW_HTTP_PATH);
				intent.setData(content_url);
				// The exception is caught, so a device with no app for the address just logs it
				// and does nothing.
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (id == R.id.btn_back) {
				finish();
			} else if (id == R.id.Layoutxy) {//协议
				Intent userintent=new Intent(mContext, UserGuideActivity.class);
				userintent.putExtra("adurl", "http://sites.example/peninfo/");
				// Constant.ZOOM set to true is read by UserGuideActivity along with the adurl and
				// title extras.
				userintent.putExtra(Constant.ZOOM, true);
				userintent.putExtra("title","示例点读笔用户个人信息保护政策");
				startActivity(userintent);
			}

		}
   }
