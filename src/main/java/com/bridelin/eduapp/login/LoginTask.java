/*
 * Runs one login attempt off the main thread: doInBackground calls UserService.validateUser and
 * turns the response into either a UserAccount or an error message, then onPostExecute hands the
 * outcome to a LoginCallback. Results travel through the fields exception, token, errorMessage,
 * errorCode and paymentUrl, which the background step fills and onPostExecute reads. A successful
 * response yields a token and a user saved through UserAccount.createUser; a rejected or malformed
 * one yields a localized message.
 */
package com.bridelin.eduapp.login;

import static com.bridelin.eduapp.config.Constants.*;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.AsyncTask;

import com.bridelin.eduapp.R;
import com.bridelin.eduapp.config.Constants;
import com.bridelin.eduapp.model.user.UserAccount;
import com.bridelin.eduapp.service.UserService;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class LoginTask extends AsyncTask<Void, Void, Boolean> {

  private final Context context;
  private final String username;
  private final String password;
  private final boolean stayLoggedIn;
  private final LoginCallback callback;
  /**
   * Set only when parsing or authentication throws; it stays null after a plain rejected login.
   */
  private Exception exception;
  private String token;
  private String errorMessage;
  private String errorCode;
  private String paymentUrl;
  private static final String TAG = LoginTask.class.getSimpleName();

  public LoginTask(Context context, String username, String password,
      boolean stayLoggedIn, LoginCallback callback) {
    this.context = context;
    this.username = username;
    this.password = password;
    this.stayLoggedIn = stayLoggedIn;
    this.callback = callback;
  }

  private UserAccount authenticate() {
    Account account = new Account(username.toLowerCase(),
        Constants.ACCOUNT_TYPE);
    AccountManager am = (AccountManager) context
        .getSystemService(Context.ACCOUNT_SERVICE);
    return validateCredentials(am, account);
  }

  private UserAccount validateCredentials(AccountManager am, Account account) {
    JSONObject response = UserService.validateUser(username, password, stayLoggedIn);
    boolean result = response.optBoolean("result", false);

    // Read before result is checked, so a success still reports errorCode and paymentUrl, as empty
    // strings when absent.
    errorCode = response.optString("error", "");
    paymentUrl = response.optString("paymentUrl", "");
    // Each known code picks a string resource; for example "userNotFound" gives
    // error_user_not_found, and the method returns null without reading any user data.
    if (!result) {
      if (VALIDATE_ERROR_USERPASS.equals(errorCode)) {
        errorMessage = context.getString(R.string.error_invalid_credentials);
      } else if (VALIDATE_ERROR_ACTIVE_SESSION_EXISTS.equals(errorCode)) {
        errorMessage = context.getString(R.string.error_active_session_exists);
      } else if (VALIDATE_ERROR_NO_ACTIVE_GRADES.equals(errorCode)) {
        errorMessage = context.getString(R.string.error_no_active_grades);
      } else if (VALIDATE_ERROR_ORG_INACTIVE.equals(errorCode)) {
        errorMessage = context.getString(R.string.error_org_inactive);
      } else if (VALIDATE_ERROR_NO_ACTIVE_SUBJECTS.equals(errorCode)) {
        errorMessage = context.getString(R.string.error_no_active_subjects);
      } else if (VALIDATE_ERROR_USER_NOT_ACTIVE.equals(errorCode)) {
        errorMessage = context.getString(R.string.error_user_not_active);
      } else if (VALIDATE_ERROR_USER_NOT_FOUND.equals(errorCode)) {
        errorMessage = context.getString(R.string.error_user_not_found);
      } else if (VALIDATE_ERROR_USER_NOT_REGISTERED.equals(errorCode)) {
        errorMessage = context.getString(R.string.error_user_not_registered);
      } else if (VALIDATE_ERROR_TGSB_PAYMNET_NOT_RECEIVED.equals(errorCode)) {
        errorMessage = context.getString(R.string.error_user_tgsb_unpaid);
      } else {
        // An empty or unrecognized code ends up here and is logged.
        errorMessage = context.getString(R.string.error_login_unknown);
        Timber.e("Unknown login error: %s", errorCode);
      }
      return null;
    }

    try {
      JSONObject userInfo;
      String subdomain;
      int roleId;

      // Two response shapes are accepted: without a "userInfo" object the data sits under "value"
      // with a flat roleId; with it, the role id comes from the first entry of "roles".
      if (response.optJSONObject("userInfo") == null) {
        userInfo = response.getJSONObject("value");
        this.token = userInfo.optString("token", "");
        roleId = userInfo.optInt("roleId", 0);
      } else {
        userInfo = response.getJSONObject("userInfo");
        token = userInfo.optString("token", "");
        JSONArray rolesArr = userInfo.optJSONArray("roles");
        // A missing or empty roles array throws here and ends in the catch below with the generic
        // message.
        roleId = ((JSONObject) rolesArr.get(0)).optInt("id", 0);
      }
      // Defaults to "branding" when the field is absent.
      subdomain = userInfo.optString("subdomain", "branding");

      // The value of Constants.baseUrl at this moment becomes the stored service host.
      return UserAccount.createUser(username, password, roleId, subdomain,
          Constants.baseUrl);
    } catch (Exception e) {
      Timber.e(e.getMessage());
      exception = e;
      errorMessage = context.getString(R.string.error_login_unknown);
    }
    return null;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    UserAccount authResult = null;
    try {
      authResult = authenticate();
    } catch (Exception e) {
      exception = e;
    }

    // True only when a UserAccount was built; every error path leaves authResult null.
    return authResult != null;
  }

  @Override
  protected void onPostExecute(final Boolean result) {
    // Token stays null when the login was rejected, and errorMessage stays null on success.
    callback.onLoginResult(result, token, errorCode, errorMessage, exception,
        paymentUrl);
  }

  @Override
  protected void onCancelled() {
    // Runs instead of onPostExecute when the task is cancelled, so the callback receives no
    // result.
    callback.onLoginCancelled();
  }

  public interface LoginCallback {

    void onLoginResult(boolean loginSuccess, String token, String errorCode,
        String errorMessage, Exception e, String paymentUrl);

    void onLoginCancelled();
  }
}
