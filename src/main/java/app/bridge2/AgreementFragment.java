/*
 * Shows a consent screen with four checkbox rows, a master row and an agree button, and answers
 * agreement requests from other code. onCreate must run before onCreateView, which builds the rows
 * and routes every click to AgreementClickListener with a code from 0 to 9. requestAgreement
 * answers at once when a stored preference exists; otherwise it keeps the key and callback and
 * reveals the hidden view. refreshAgreementState keeps the master row and the button in step with
 * the required rows.
 */
package app.bridge2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.internal.AgreementCheckRow;

import app.listeners.EventHandler;
import app.listeners.PrefsStore;
import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;
import vixr.bermuda.R;

public class AgreementFragment extends Fragment {
	public MainActivity activity;
	public View rootView;

	public AgreementCheckRow allCheckbox;
	public AgreementCheckRow termsCheckbox;
	public AgreementCheckRow privacyCheckbox;
	public AgreementCheckRow sensitiveCheckbox;
	public AgreementCheckRow extraCheckbox;
	public AppCompatButton agreeButton;
	public boolean buttonEnabled;

	public String pendingKey;
	public EventHandler pendingCallback;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast fails if the host is any activity other than MainActivity; later code relies on
		// this typed field for the status bar height and for finding views.
		activity = (MainActivity) getActivity();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// The container in the activity layout is made visible here, while the inflated content
		// itself starts invisible until requestAgreement shows it.
		FrameLayout frameLayout = activity.findViewById(R.id.fragment_agreement);
		frameLayout.setVisibility(View.VISIBLE);

		View view = inflater.inflate(R.layout.fragment_agreement, container, false);
		rootView = view;

		view.setVisibility(View.INVISIBLE);
		LinearLayout agreementView = view.findViewById(R.id.agreement_linearlayout);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) agreementView.getLayoutParams();
		// The top margin grows by the status bar height so the content sits below it. Each call
		// inflates a fresh view, so the offset is added once per view.
		lp.setMargins(lp.leftMargin, lp.topMargin + activity.getStatusBarHeight(), lp.rightMargin, lp.bottomMargin);
		agreementView.setLayoutParams(lp);

		ImageButton closeButton = view.findViewById(R.id.close_agreement_button);
		closeButton.setOnClickListener(new AgreementClickListener(this, 0));
		allCheckbox = new AgreementCheckRow(activity, view, R.id.all_agreement_imageview, R.id.all_agreement_textview);
		allCheckbox.setOnToggleListener(new AgreementClickListener(this, 1));
		termsCheckbox = new AgreementCheckRow(activity, view, R.id.accept_terms_imageview, R.id.accept_terms_textview);
		termsCheckbox.setOnToggleListener(new AgreementClickListener(this, 2));
		privacyCheckbox = new AgreementCheckRow(activity, view, R.id.accept_privacy_policy_imageview, R.id.accept_privacy_policy_textview);
		privacyCheckbox.setOnToggleListener(new AgreementClickListener(this, 3));
		sensitiveCheckbox = new AgreementCheckRow(activity, view, R.id.accept_sensitive_information_imageview, R.id.accept_sensitive_information_textview);
		sensitiveCheckbox.setOnToggleListener(new AgreementClickListener(this, 4));
		// Unlike the other four rows, this one is built without image or text view ids.
		extraCheckbox = new AgreementCheckRow(activity, view);
		extraCheckbox.setOnToggleListener(new AgreementClickListener(this, 5));
		agreeButton = view.findViewById(R.id.agreement_button);
		agreeButton.setOnClickListener(new AgreementClickListener(this, 6));
		ImageButton termsButton = view.findViewById(R.id.view_terms_button);
		termsButton.setOnClickListener(new AgreementClickListener(this, 7));
		ImageButton privacyButton = view.findViewById(R.id.view_privacy_policy_button);
		privacyButton.setOnClickListener(new AgreementClickListener(this, 8));
		ImageButton sensitiveButton = view.findViewById(R.id.view_sensitive_information_button);
		sensitiveButton.setOnClickListener(new AgreementClickListener(this, 9));
		return view;
	}

	public final void refreshAgreementState() {
		// Only the terms, privacy and sensitive rows gate the button; the extra row decides only
		// the master row. For example, all three checked with extra unchecked enables the button
		// but leaves the master row unchecked.
		if (termsCheckbox.checked && privacyCheckbox.checked
				&& sensitiveCheckbox.checked) {
			allCheckbox.setChecked(extraCheckbox.checked);
			setButtonEnabled(true);
		} else {
			allCheckbox.setChecked(false);
			setButtonEnabled(false);
		}
	}

	public final void requestAgreement(String key, EventHandler callback) {
		// -1 means the user has not answered yet
		SharedPreferences preferences = PrefsStore.getPreferences(activity);
		// A stored AGREEMENT_TERMS of -1, a missing value, null preferences or a read error all
		// count as unanswered. A stored 0 reports "false" and any other number reports "true".
		int agreed;
		if (preferences != null) {
			try {
				agreed = preferences.getInt("AGREEMENT_TERMS", -1);
			} catch (Throwable th) {
				agreed = -1;
			}
		} else {
			agreed = -1;
		}
		if (agreed != -1) {
			callback.onPair(key, String.valueOf(agreed != 0));
			return;
		}

		View view = rootView;
		// Before onCreateView has run there is no view to show, so the request is answered false
		// at once rather than left pending.
		if (view == null) {
			callback.onPair(key, String.valueOf(false));
			return;
		}

		// Only one request is held at a time; a second call while the screen is open replaces the
		// earlier key and callback without answering them.
		pendingKey = key;
		pendingCallback = callback;

		// All rows and the button are reset, so every request starts from an unanswered form even
		// if a previous request left boxes checked.
		allCheckbox.setChecked(false);
		termsCheckbox.setChecked(false);
		privacyCheckbox.setChecked(false);
		sensitiveCheckbox.setChecked(false);
		extraCheckbox.setChecked(false);
		setButtonEnabled(false);

		MyApplication.runOnMainThread(new StatusBarColorTask(activity, -1, 3));
		MyApplication.runOnMainThread(new StatusBarColorTask(activity, -16777216, 2));
		view.setVisibility(View.VISIBLE);
	}

	public final void setButtonEnabled(boolean enabled) {
		// Returning early when the flag already matches skips resetting the background. The flag
		// starts false, so a first call with false changes nothing.
		if (buttonEnabled == enabled) {
			return;
		}
		buttonEnabled = enabled;
		AppCompatButton button = agreeButton;
		if (enabled) {
			button.setBackgroundResource(R.drawable.round_border_enabled_button);
			return;
		}
		button.setBackgroundResource(R.drawable.round_border_disabled_button);
	}
}
