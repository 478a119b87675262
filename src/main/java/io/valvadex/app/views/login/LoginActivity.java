/*
 * Shows the sign-in form, checks the entered email and password, and hands them to the shared
 * AccountManager. Results come back through a listener registered in onCreate and removed in
 * onDestroy. The is_popup extra keeps a successful login from opening MainActivity. The is_add_new
 * extra, which is also forced on when no account is stored and set by every submitted login, makes
 * results count whichever account is selected. A success finishes the screen, a failure refills
 * the fields and explains the error, and back cancels logins while the selected account is
 * connecting.
 */
package io.valvadex.app.views.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.crashlytics.android.Crashlytics;
import com.elbebex.lantern.RYLA;
import com.elbebex.lantern.dump.ActivityRenderData;

import io.fabric.sdk.android.Fabric;
import io.valvadex.app.R;
import io.valvadex.app.managers.MainApp;
import io.valvadex.app.models.AccountData;
import io.valvadex.app.network.Login;
import io.valvadex.app.utils.AccountManager;
import io.valvadex.app.utils.CommonUtils;
import io.valvadex.app.views.BaseActivity;
import io.valvadex.app.views.menu.MainActivity;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity {

    /**
     * These fields are nullable because the two layouts are bound optionally, and a view missing
     * from the layout leaves its field null.
     */
    @Nullable @BindView(R.id.editTextEmail) EditText editTextEmail;
    @Nullable @BindView(R.id.editTextPassword) EditText editTextPassword;
    @Nullable @BindView(R.id.buttonlayout) RelativeLayout loginLayout;
    @Nullable @BindView(R.id.imageViewLogo) View viewLogo;
    @Nullable @BindView(R.id.buttonCancel) Button btnCancle;
    @Nullable @BindView(R.id.buttonLogin) Button btnAddAccount;

    Context context;
    private AccountManager accountManager;
    private AccountManager.RequestLoginListener listener;
    /**
     * Read from is_popup; when it is true, a successful login only closes this screen.
     */
    private boolean isPopup;
    /**
     * When true, login results are handled even if they are not for the selected account.
     */
    private boolean isAddNew;
    private ArrayList<String> singleLoginInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // startRender and endRender with the same label bracket the body of onCreate, and the
        // other lifecycle methods do the same with their own labels.
        RYLA.getInstance()
                .setActivityContext(LoginActivity.this) // set Activity Context
                .startRender("onCreate");

        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        context = getApplicationContext();
        isPopup = getIntent().getBooleanExtra("is_popup", false);
        isAddNew = getIntent().getBooleanExtra("is_add_new", false);

        // Only a popup opened to add an account uses the add layout; every other combination of
        // extras uses the regular one.
        if(isPopup == true && isAddNew == true){
            setContentView(R.layout.activity_login_add);
        }else{
            setContentView(R.layout.activity_login);
        }

        ButterKnife.bind(this);

        singleLoginInfo = getIntent().getStringArrayListExtra("single_login");

        accountManager = ((MainApp) getApplication()).getAccountManager();
        // With no stored accounts, whether the list is null or empty, any login result is treated
        // as this screen's own.
        if (accountManager.getAllAccountData() == null || accountManager.getAllAccountData().size() <= 0) {
            isAddNew = true;
        }
        // The listener is registered here and removed in onDestroy, so the manager calls it only
        // while this activity exists.
        requestLoginListener();

        RYLA.getInstance()
                .setActivityContext(LoginActivity.this) // set Activity Context
                .endRender("onCreate");
    }

    private void requestLoginListener() {
        listener = new AccountManager.RequestLoginListener() {
            @Override
            public void onRequestSuccess(AccountData accountData) {
                if (!isFinishing()) {
                    // && binds tighter than ||, so this reads as (result for the selected account)
                    // or isAddNew; a result for another account is ignored unless isAddNew is set.
                    // The isFinishing check drops results that arrive while the screen is closing.
                    if (accountData != null && accountManager.getSelectedAccountData().equals(accountData) || isAddNew) {
                        // A popup returns to whatever opened it; otherwise MainActivity is started
                        // before this screen finishes.
                        if (!isPopup) {
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        }

                        finish();
                        // The slide transition is set right after finish so that it applies to
                        // this exit.
                        overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
                    }
                }
            }

            @Override
            public void onRequestFail(AccountData accountData, String email, String password, Login.ErrorType error) {
                if (!isFinishing()) {
                    // This uses the same filter as the success case.
                    if (accountData != null && accountManager.getSelectedAccountData().equals(accountData) || isAddNew) {
                        if (editTextEmail != null) {
                            // The returned credentials are written back into the fields so the
                            // user can correct them.
                            editTextEmail.setText(email);
                        }
                        if (editTextPassword != null) {
                            editTextPassword.setText(password);
                        }

                        String error_title;
                        String error_message;

                        // Only Incorrect gets the failed-login text, and every other error type is
                        // reported as a network error.
                        if (error == Login.ErrorType.Incorrect) {
                            error_title = getResources().getString(R.string.login_failed);
                            error_message = getResources().getString(R.string.login_failed_message);
                        } else {
                            error_title = getResources().getString(R.string.login_network_error);
                            error_message = getResources().getString(R.string.login_network_error_message);
                        }

                        AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                        alert.setTitle(error_title);
                        alert.setMessage(error_message);
                        // The handler is empty, so the button only closes the dialog.
                        alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        alert.show();
                    }
                }
            }

            @Override
            public void onRequestCancel(AccountData accountData) {
                if (!isFinishing()) {
                    // The toast uses the application context stored in onCreate.
                    Toast.makeText(context, getResources().getString(R.string.cancel), Toast.LENGTH_LONG).show();
                }
            }
        };

        accountManager.addRequestLoginListener(listener);
    }

    @Optional
    @OnClick({R.id.buttonLogin, R.id.buttonlayout})
    public void login() {
        AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
        String email = editTextEmail.getText().toString();
        String password = editTextPassword.getText().toString();

        if (!CommonUtils.isValidEmail(email)) {
            alert.setTitle(getResources().getString(R.string.login_valid_email_required));
            alert.setMessage(getResources().getString(R.string.login_valid_email_required_message));
            alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            alert.show();

            editTextEmail.requestFocus();
        } else if (password.isEmpty()) {
            alert.setTitle(getResources().getString(R.string.login_valid_password_required));
            alert.setMessage(getResources().getString(R.string.login_valid_password_required_message));
            alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            alert.show();

            editTextPassword.requestFocus();
        } else {
            // The last argument is false here, while SplashActivity passes true for single-login
            // credentials.
            accountManager.requestLogin(email, password, false);
            // After a submit, any result is handled here, whether or not it is for the selected
            // account.
            isAddNew = true;
        }
    }

    @Optional
    @OnClick({R.id.buttonCancel})
    public void cancle() {
        // Closes the screen without touching any login in progress.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the manager from calling back into a destroyed activity.
        accountManager.removeRequestLoginListener(listener);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the selected account is connecting, back cancels every pending login and keeps
        // this screen open; the screen closes only when nothing is connecting.
        if (accountManager.isSelectedAccountConnecting()) {
            accountManager.cancelRequestLoginAll();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        RYLA.getInstance()
                .setActivityContext(LoginActivity.this) // set Activity Context
                .startRender(ActivityRenderData.RESUMED);
        super.onResume();

        RYLA.getInstance()
                .setActivityContext(LoginActivity.this) // set Activity Context
                .endRender(ActivityRenderData.RESUMED);
    }

    @Override
    protected void onStart() {
        RYLA.getInstance()
                .setActivityContext(LoginActivity.this) // set Activity Context
                .startRender(ActivityRenderData.STARTED);
        super.onStart();

        RYLA.getInstance()
                .setActivityContext(LoginActivity.this) // set Activity Context
                .endRender(ActivityRenderData.STARTED);
    }
}
