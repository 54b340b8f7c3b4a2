/*
 * Builds the left menu from frag_menu_left and turns taps on its entries into WapWebActivity
 * launches, each carrying a URL under KEY_URL. A single shared listener switches on the view id.
 * The comment and complaint entries are also highlighted through onClickChange, which resets both
 * before marking the tapped one. initView must run from onCreateView before any click, because the
 * listener and onClickChange use the fields it fills.
 */
package com.jw.webapp.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jw.webapp.R;
import com.jw.webapp.activity.WapWebActivity;
import com.jw.webapp.consts.AuthCenterConsts;

@SuppressLint("NewApi")
public class LeftMenuFragment extends Fragment
{
	private LinearLayout layout_login;
	private TextView txt_login;
	private LinearLayout layout_comment;
	private ImageView img_comment;
	private TextView txt_comment;
	private LinearLayout layout_complaint;
	private ImageView img_complaint;
	private TextView txt_complaint;

	private ImageView img_ismerchant;
	private TextView txt_ismerchant;
	private LinearLayout layout_ismerchant;
	private TextView txt_about;// 关于我们

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.frag_menu_left, container, false);
		initView(view);
		return view;
	}

	private void initView(View view)
	{
		layout_login = (LinearLayout) view.findViewById(R.id.frag_leftmenu_layout_login);
		txt_login = (TextView) view.findViewById(R.id.frag_leftmenu_txt_login);
		layout_comment = (LinearLayout) view.findViewById(R.id.frag_leftmenu_layout_comment);
		img_comment = (ImageView) view.findViewById(R.id.frag_leftmenu_img_comment);
		txt_comment = (TextView) view.findViewById(R.id.frag_leftmenu_txt_comment);
		layout_complaint = (LinearLayout) view.findViewById(R.id.frag_leftmenu_layout_complaint);
		img_complaint = (ImageView) view.findViewById(R.id.frag_leftmenu_img_complaint);
		txt_complaint = (TextView) view.findViewById(R.id.frag_leftmenu_txt_complaint);
		txt_about = (TextView) view.findViewById(R.id.frag_leftmenu_txt_about);

		//登陆页
		layout_login.setOnClickListener(listener);
		//我要评论
		layout_comment.setOnClickListener(listener);
		//我要投诉
		layout_complaint.setOnClickListener(listener);
		//关于我们
		txt_about.setOnClickListener(listener);
	}

	/**
	 * Created as a field initializer with the fragment, so it already exists when initView
	 * registers it on the four entries.
	 */
	private android.view.View.OnClickListener listener = new android.view.View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Each case sets its own URL; an id not listed starts nothing.
			String urlAddress = "";
			switch (v.getId())
			{
			case R.id.frag_leftmenu_layout_login:
				urlAddress = AuthCenterConsts.WebRootUrlConfig + AuthCenterConsts.LoginUrl;
				startWebActivity(urlAddress);
				break;
			// The comment and complaint entries both open EquipmentCheckIndexUrl and differ only
			// in which entry gets highlighted.
			case R.id.frag_leftmenu_layout_comment:
				onClickChange(layout_comment, img_comment, R.drawable.left_menu_comment_selected_icon, txt_comment);
				urlAddress = AuthCenterConsts.EquipmentCheckIndexUrl;
				startWebActivity(urlAddress);
				break;
			case R.id.frag_leftmenu_layout_complaint:
				onClickChange(layout_complaint, img_complaint, R.drawable.left_menu_complaint_selected_icon, txt_complaint);
				urlAddress = AuthCenterConsts.EquipmentCheckIndexUrl;
				startWebActivity(urlAddress);
				break;
			case R.id.frag_leftmenu_txt_about:
				//关于我们
				urlAddress = AuthCenterConsts.WebRootUrlConfig + AuthCenterConsts.AboutUrl;
				startWebActivity(urlAddress);
				break;
			}
		}
	};

	/**
	 * Resets both entries to a white background, default icon and color_black_59 text, then gives
	 * the tapped layout a green background, the selected icon and white text. For example, tapping
	 * complaint after comment un-highlights comment and highlights complaint.
	 */
	private void onClickChange(LinearLayout layout, ImageView imgView, int imgRes, TextView txtView)
	{
		layout_comment.setBackgroundColor(getResources().getColor(R.color.color_white));
		img_comment.setImageResource(R.drawable.left_menu_comment_default_icon);
		txt_comment.setTextColor(getResources().getColor(R.color.color_black_59));

		layout_complaint.setBackgroundColor(getResources().getColor(R.color.color_white));
		img_complaint.setImageResource(R.drawable.left_menu_complaint_default_icon);
		txt_complaint.setTextColor(getResources().getColor(R.color.color_black_59));

		layout.setBackgroundColor(getResources().getColor(R.color.color_green));
		imgView.setImageResource(imgRes);
		txtView.setTextColor(getResources().getColor(R.color.color_white));
	}

	/**
	 * 启动网页Activity
	 * @param url 网址
	 */
	private void startWebActivity(String url)
	{
		// The URL travels under KEY_URL, which WapWebActivity.onCreate reads, and an empty value
		// falls back to IndexUrl there.
		Intent intent = new Intent(getActivity(), WapWebActivity.class);
		intent.putExtra(WapWebActivity.KEY_URL, url);
		startActivity(intent);
	}




}
