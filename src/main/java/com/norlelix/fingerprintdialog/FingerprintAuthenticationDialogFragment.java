/*
 * Builds a small dialog in code with a prompt and a cancel button. The sensor is used only while
 * the dialog is resumed: onResume starts authentication with a fresh CancellationSignal and
 * onPause cancels it. setCryptoObject has to be called before the dialog resumes, since that
 * object goes to authenticate. On success the host, which must be a LoginActivity, gets onLogin
 * before the dialog closes.
 */
package com.norlelix.fingerprintdialog;

import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.main.LoginActivity;

/**
 * Asks for a fingerprint over the given CryptoObject: a recognised finger logs in again through
 * LoginActivity.onLogin(); a cancel or an error closes the dialog so the user types the password.
 */
public class FingerprintAuthenticationDialogFragment extends DialogFragment {

	private FingerprintManager.CryptoObject _cryptoObject;
	private CancellationSignal _cancellationSignal;

	public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
		_cryptoObject = cryptoObject;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle("Connexion par empreinte");
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(getActivity());
		text.setText("Posez votre doigt sur le capteur");
		layout.addView(text);
		Button cancel = new Button(getActivity());
		cancel.setText("Annuler");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layout.addView(cancel);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A cancelled signal stays cancelled, so each resume needs a new one.
		_cancellationSignal = new CancellationSignal();
		FingerprintManager manager = getActivity().getSystemService(FingerprintManager.class);
		manager.authenticate(_cryptoObject, _cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
			@Override
			public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
				((LoginActivity) getActivity()).onLogin();
				dismiss();
			}

			@Override
			public void onAuthenticationFailed() {
				// An unrecognised finger also dismisses, so one failed try ends the dialog.
				dismiss();
			}

			@Override
			public void onAuthenticationError(int errorCode, CharSequence errString) {
				dismiss();
			}
		}, null);
	}

	@Override
	public void onPause() {
		super.onPause();
		_cancellationSignal.cancel();
	}
}
