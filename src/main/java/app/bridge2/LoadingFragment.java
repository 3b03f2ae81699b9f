/*
 * Fragment that displays the loading overlay. On view creation it makes the activity's
 * fragment_loading container visible and inflates the loading layout over an opaque background
 * color. Once the view exists, it looks up the Lottie animation view.
 */
package app.bridge2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import vixr.bermuda.MainActivity;
import vixr.bermuda.R;

public class LoadingFragment extends Fragment {
	public MainActivity activity;
	public LottieAnimationView loadingAnimation;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because onCreateView uses it; a host that is not a MainActivity throws
		// ClassCastException.
		this.activity = (MainActivity)this.getActivity();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MainActivity activity2 = this.activity;
		((FrameLayout) activity2.findViewById(R.id.fragment_loading)).setVisibility(View.VISIBLE);
		View view = inflater.inflate(R.layout.activity_loading, container, false);
		view.setBackgroundColor(0xFF6200EE);
		return view;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Looked up in the activity's hierarchy rather than the inflated view, so it is null if
		// the activity layout has no such id.
		LottieAnimationView lottieAnimationView = (LottieAnimationView) this.activity.findViewById(R.id.loadingCircleLottieAnimationView);
		this.loadingAnimation = lottieAnimationView;
	}
}
