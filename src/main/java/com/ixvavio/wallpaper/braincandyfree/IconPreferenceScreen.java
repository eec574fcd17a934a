/*
 * Dialog preference whose row shows an icon to the left of the standard preference view and can
 * open a link when clicked. The two-argument constructor reads the optional unnamespaced "icon"
 * and "url" attributes. onCreateView wraps the default view in a centred horizontal layout with a
 * 60 by 60 image view, loads the icon resource and, if a url is set, registers itself as its own
 * click listener. onBindView then puts the stored drawable into that image view. onClick is
 * overridden with an empty body, so a click does not show the dialog.
 */
package com.ixvavio.wallpaper.braincandyfree;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IconPreferenceScreen extends DialogPreference implements
		Preference.OnPreferenceClickListener {

	ImageView mImageView;
	private Drawable Icon;
	int iconResId = -1;
	String URL;

	Context mContext;

	public IconPreferenceScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		
	}

	public IconPreferenceScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// -1 means "no icon"; the three-argument constructor leaves iconResId at -1 and URL null.
		iconResId = attrs.getAttributeResourceValue(null, "icon", -1);
		URL = attrs.getAttributeValue(null, "url");
	}

	@Override
	public View onCreateView(ViewGroup parent) {
		View org_layout = super.onCreateView(parent);
		
		LinearLayout layout = new LinearLayout(mContext);
		layout.setGravity(Gravity.CENTER);
		
		mImageView = new ImageView(mContext);
		LinearLayout.LayoutParams iconLayout = new LinearLayout.LayoutParams(
				60, 60);
		// Sizes and margins are raw pixels and are not scaled for screen density.
		iconLayout.setMargins(10, 10, 0, 10);

		layout.addView(mImageView, iconLayout);
		layout.addView(org_layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		
		if (iconResId != -1) {
			Icon = mContext.getResources().getDrawable(iconResId);
		}

		if (URL != null) {
			setOnPreferenceClickListener(this);
		}
		return layout;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returning false leaves the click unhandled when no url was given.
		if (URL == null)
			return false;

		Uri uri = Uri.parse(URL);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(intent);
		return true;
	}

	@Override
	public void onClick() {
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		if (mImageView != null && Icon != null) {
			mImageView.setImageDrawable(Icon);
		}
	}

	@Override
	public void setIcon(int resId) {
		Icon = mContext.getResources().getDrawable(resId);
		notifyChanged();
	}

	@Override
	public void setIcon(Drawable icon) {
		// The icon is replaced and observers notified only on a real change: null over a non-null
		// icon, or a non-null icon not equal to the current one. Setting null over null does
		// nothing.
		if (((icon == null) && (Icon != null))
				|| ((icon != null) && (!icon.equals(Icon)))) {
			Icon = icon;
			notifyChanged();
		}
	}

	@Override
	public Drawable getIcon() {
		return Icon;
	}

}
