/*
 * Runs a two-step login. The entered email is sent to UserHandler.requestAuthToken on a background
 * task. Result 1 logs in at once. An error message containing "UserNotFoundException" puts the
 * form back. Any other error is taken to mean a one-time code was sent: two shared-preference keys
 * are stored and the code form is shown. Because those keys persist, a recreated view reopens the
 * code form. A code typed in, passed to setAuthCode, or pending in _authCode is checked by
 * AsyncUserOTPValidator. On success the keys are cleared and loginUser stores the token.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.classes.AlertDialog;
import za.co.cyrivel.bookingapp.classes.ProgressDialog;
import za.co.cyrivel.bookingapp.classes.Toast;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.users.AuthTokenResponse;
import za.co.cyrivel.bookingapp.servicelib.users.User;
import za.co.cyrivel.bookingapp.servicelib.users.UserHandler;

public class LoginFragment extends BaseFragment {

	/**
	 * Set when AsyncUserOTPValidator creates its dialog and cleared when it finishes;
	 * authFromUrlSchema checks it so a second check is not started during one already running.
	 */
	private boolean isAuthing = false;

	/**
	 * Non-null only while a code-check dialog is showing; onPreExecute skips creating another
	 * while it is set.
	 */
	private ProgressDialog _progress;

	private RelativeLayout containerAuth;
	private Button btnLogin;
	/**
	 * Kept so that a code received through setAuthCode is applied again in onActivityCreated.
	 */
	private String _authCode;

	private SharedPreferences prefs;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,	Bundle bundle) {
		_v = inflater.inflate(R.layout.fragment_login, parent, false);

		_fragController.getSherlockActionBar().hide();
		_fragController.getTabBar().hide();

		containerAuth = (RelativeLayout) _v.findViewById(R.id.container_login_auth);
		btnLogin = (Button) _v.findViewById(R.id.button_login_submit);
		prefs = Functions.getSharedPreferences(getActivity());


		final EditText emailInput = (EditText) _v.findViewById(R.id.edittext_login_email);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AsyncUserAuthenticator().execute(emailInput.getText().toString());
			}
		});

		Functions.writeLog("LOGIN", "CREATING VIEW");

		// The flag survives view recreation, so a user who was already sent a code returns
		// straight to the code form.
		if(prefs.getBoolean("KEY_LOGIN_OTP_REQUESTED", false)){
			showOTPAuth();
		}


		return _v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Functions.writeLog("LOGIN", "ACTIVITY CREATED");


		if(_authCode !=null){
			authFromUrlSchema();
		}
	}

	public void authFromUrlSchema() {
		EditText otpInput = (EditText) _v.findViewById(R.id.edittext_login_otp);
		// When the layout has no code field, the code is stored but nothing is sent.
		if(otpInput !=null){
			otpInput.setText(_authCode);
			if(!isAuthing){
				new AsyncUserOTPValidator().execute(_authCode);
			}
		}
	}

	public void setAuthCode(String authCode) {
		_authCode = authCode;
		authFromUrlSchema();
	}

	private void showOTPAuth(){

		final EditText emailInput = (EditText) _v.findViewById(R.id.edittext_login_email);
		final EditText otpInput = (EditText) _v.findViewById(R.id.edittext_login_otp);
		emailInput.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.input_success), null);
		// Restores the email the code was requested for, or an empty string if none was stored.
		emailInput.setText(prefs.getString("KEY_LOGIN_OTP_REQUESTED_EMAIL", ""));
		emailInput.setEnabled(false);
		btnLogin.setVisibility(View.INVISIBLE);
		containerAuth.setVisibility(View.VISIBLE);

		Button btnAuth = (Button) _v.findViewById(R.id.button_login_auth_otp);
		Button btnAuthCancel = (Button) _v.findViewById(R.id.button_login_auth_otp_cancel);
		btnAuth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AsyncUserOTPValidator().execute(otpInput.getText().toString());
			}
		});
		btnAuthCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelOTPAuth();
			}
		});
		Functions.writeLog("LOGIN", "SHOWING AUTH");
	}
	
	private void cancelOTPAuth(){
		// Removing both keys means the next onCreateView shows the email form again.
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove("KEY_LOGIN_OTP_REQUESTED");
		edit.remove("KEY_LOGIN_OTP_REQUESTED_EMAIL");
		edit.commit();
		
		EditText emailInput = (EditText) _v.findViewById(R.id.edittext_login_email);
		emailInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		emailInput.setEnabled(true);
		btnLogin.setVisibility(View.VISIBLE);
		containerAuth.setVisibility(View.INVISIBLE);
	}

	/**
	 * commit writes synchronously, so the token, email, corporate flag and authed flag are all
	 * saved before onAuthenticationChanged runs. Pressing OK on the dialog pops the back stack.
	 * The title and message are set after show().
	 */
	private void loginUser(User user) {
		SharedPreferences prefs = Functions.getSharedPreferences(getActivity());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("USER_AUTH_TOKEN", user.authToken);
		editor.putBoolean("USER_IS_CORPORATE", true);
		editor.putBoolean("USER_IS_AUTHED", true);
		editor.putString("USER_AUTH_EMAIL", user.emailAddress);
		
		editor.commit();

		_fragController.onAuthenticationChanged();

		AlertDialog loginDialog = new AlertDialog(getActivity());
		loginDialog.setPositiveButton("OK", new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				_fragController.popBackStack();
			}
		});
		loginDialog.show();
		loginDialog.setTitle(getResources().getString(R.string.login_title));
		loginDialog.setMessage(getResources().getString(R.string.login_successful));
	}

	public void onAuthenticatedChanged(){
		_fragController.onAuthenticationChanged();
		// Pops back to the entry named by MainFragment's simple class name.
		_fragController.popBackStack(MainFragment.class.getSimpleName());
	}
	
	class AsyncUserAuthenticator extends AsyncTask<String, Integer, AuthTokenResponse> {
		
		ProgressBar progress;
		
		@Override
		protected void onPreExecute() {
			progress = (ProgressBar) _v.findViewById(R.id.progress_login);
			EditText emailInput = (EditText) _v.findViewById(R.id.edittext_login_email);
			progress.setVisibility(View.VISIBLE);
			emailInput.setEnabled(false);
			btnLogin.setVisibility(View.INVISIBLE);
		}
		
		@Override
		protected AuthTokenResponse doInBackground(String... params) {
			UserHandler handler = new UserHandler(getActivity());
			return handler.requestAuthToken(params[0]);
		}
		
		@Override
		protected void onPostExecute(AuthTokenResponse result) {
			// Back may have left this screen while the email was checked.
			if(getActivity() == null){
				return;
			}
			if(result !=null){
				EditText emailInput = (EditText) _v.findViewById(R.id.edittext_login_email);
				// Result 1 uses the token at once. In this path loginUser runs and then
				// onAuthenticatedChanged, so the controller is told twice and the back stack is
				// popped to MainFragment.
				if(result.Result == 1){
					User user = new User();
					user.emailAddress = emailInput.getText().toString();
					user.authToken = result.AuthToken;
					loginUser(user);
					onAuthenticatedChanged();
				}else{
					// Only this substring brings back the email form; any other error message
					// moves the user to the code step.
					if(result.ErrorMessage.contains("UserNotFoundException")){
						progress.setVisibility(View.INVISIBLE);
						emailInput.setEnabled(true);
						btnLogin.setVisibility(View.VISIBLE);
						Toast.makeText(getActivity(), getResources().getString(R.string.toast_user_not_found), Toast.LENGTH_SHORT, Toast.TYPE_WARNING, Toast.POSITION_TOP_NOACTIONBAR).show();
					}else{
						SharedPreferences.Editor edit = prefs.edit();
						edit.putBoolean("KEY_LOGIN_OTP_REQUESTED", true);
						edit.putString("KEY_LOGIN_OTP_REQUESTED_EMAIL", emailInput.getText().toString());
						edit.commit();
						showOTPAuth();
					}
				}
				// The progress bar is hidden after each non-null result, including after
				// showOTPAuth.
				if (progress != null) {
					progress.setVisibility(View.INVISIBLE);
				}
			}else{
				// No answer (a network error): the email form comes back for another try.
				EditText emailInput = (EditText) _v.findViewById(R.id.edittext_login_email);
				progress.setVisibility(View.INVISIBLE);
				emailInput.setEnabled(true);
				btnLogin.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), getResources().getString(R.string.toast_error), Toast.LENGTH_SHORT, Toast.TYPE_WARNING, Toast.POSITION_TOP_NOACTIONBAR).show();
			}
		}
	}
	
	class AsyncUserOTPValidator extends AsyncTask<String, Integer, AuthTokenResponse> {

		@Override
		protected void onPreExecute() {
			// isAuthing is set only when a new dialog is created here; onPostExecute clears it in
			// every path.
			if(_progress ==null){
				isAuthing = true;
				_progress = new ProgressDialog(getActivity(), getResources().getString(R.string.toast_login_authorizing));
				_progress.show();
			}
		}

		@Override
		protected AuthTokenResponse doInBackground(String... params) {
			UserHandler handler = new UserHandler(getActivity());
			return handler.checkOTP(params[0]);
		}

		@Override
		protected void onPostExecute(AuthTokenResponse result) {
			if (_progress != null) {
				_progress.dismiss();
				_progress = null;
			}
			// Back may have left this screen while the code was checked.
			if (getActivity() == null) {
				return;
			}
			// A null result or any Result other than 1 shows the invalid-code toast and leaves the
			// code form open.
			if (result != null && result.Result == 1){
				User user = new User();
				// The email comes from preferences rather than the field, since it is the one the
				// code was requested for.
				user.emailAddress = prefs.getString("KEY_LOGIN_OTP_REQUESTED_EMAIL", "");
				user.authToken = result.AuthToken;
				
				SharedPreferences.Editor edit = prefs.edit();
				edit.remove("KEY_LOGIN_OTP_REQUESTED");
				edit.remove("KEY_LOGIN_OTP_REQUESTED_EMAIL");
				edit.commit();
				
				loginUser(user);
			}else{
				Toast.makeText(getActivity(), getResources().getString(R.string.toast_login_invalid_authorization), Toast.LENGTH_SHORT, Toast.TYPE_WARNING, Toast.POSITION_TOP_NOACTIONBAR).show();
			}
			isAuthing = false;
		}
	}
}
