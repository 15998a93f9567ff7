/*
 * One page of the first-run guide, selected by an index stored in the fragment arguments. onCreate
 * reads the index, or -1 when there are no arguments, and onCreateView inflates a layout for pages
 * 1 to 3. Pages 1 and 2 show an image in the same layout. Page 3 has a button that opens
 * MainActivity. For any other index, view is not assigned and keeps its previous value.
 */
package com.garlaria.banyuetannews;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

@TargetApi(11)
public class GuideItemFragment extends Fragment {

	/**
	 * The index is passed in the arguments Bundle, so the framework restores it when it recreates
	 * the fragment.
	 */
	static GuideItemFragment getFragment(int index) {
		GuideItemFragment sf = new GuideItemFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		sf.setArguments(args);
		return sf;
	}

	Display display;
	int width;
	int height;
	float x;
	float y;
	int index;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		index = b != null ? b.getInt("index") : -1;
	}

	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		display = getActivity().getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		switch (index) {

		case 1:
			view = inflater.inflate(R.layout.lay5, container, false);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			img.setBackgroundResource(R.drawable.app);

			break;

		case 2:
			view = inflater.inflate(R.layout.lay5, container, false);
			ImageView img2 = (ImageView) view.findViewById(R.id.img);
			img2.setBackgroundResource(R.drawable.img1);
			break;

		case 3:
			view = inflater.inflate(R.layout.lay3, container, false);
			final RelativeLayout btn = (RelativeLayout) view
					.findViewById(R.id.sss_img);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), MainActivity.class);
					startActivity(intent);
					// The custom enter and exit animations replace the default transition. Calling
					// finish removes the guide's host activity, so pressing back from MainActivity
					// does not return to the guide.
					getActivity().overridePendingTransition(R.anim.base_anim,
							R.anim.base_anim_out);
					getActivity().finish();
				}
			});

			break;
		}
		return view;
	}

}
