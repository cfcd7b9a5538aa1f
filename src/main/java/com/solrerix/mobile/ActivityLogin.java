/*
 * Runs the login screen: the user picks a REST client, enters a user name and password, and, when
 * needed, an activation code. A login click first fetches the server version, then either requests
 * an activation code or validates the credentials. Both calls are asynchronous and are bracketed
 * by `BeginLoading`/`DoneLoading`. The current client and user name are kept in `SessionVariables`
 * by the spinner and text listeners, and the later calls read them from there. A successful
 * validation stores the activation code, remembers the user and opens `ActivityHub` with request
 * code 0. `onActivityResult` then closes this screen, or refreshes the client list, depending on
 * which request returned.
 */
package com.solrerix.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.inject.Inject;
import com.solrerix.ClearableClientCache;
import com.solrerix.IDeviceNameProvider;
import com.solrerix.concurrency.FetchTaskResult;
import com.solrerix.concurrency.IFetchTaskResultHandler;
import com.solrerix.rest.ActivationService;
import com.solrerix.rest.RESTApplication;
import com.solrerix.rest.RESTClient;
import com.solrerix.rest.RESTClientList;
import com.solrerix.rest.RESTCommunicationException;
import com.solrerix.rest.RESTResponse;
import com.solrerix.rest.RESTVersion;
import com.solrerix.rest.RESTVersionFactory;
import com.solrerix.rest.UserService;

import roboguice.activity.RoboActivity;

public class ActivityLogin extends RoboActivity {

    /**
     * Request code used when opening the hub. A `RESULT_OK` under this code means the hub exited
     * or deactivated, so login finishes. Its value 0 is also compared against result codes in the
     * `NEED_CLIENTS_REQUEST_CODE` branch.
     */
    private static final int EXIT_REQUEST_CODE = 0;
    private static final int NEED_CLIENTS_REQUEST_CODE = 560;
    /**
     * Used when opening the client list from the menu.
     */
    private static final int REQUEST_MANAGECLIENTS = 570;
    @Inject RESTVersionFactory _RESTVersionProvider;

    @Inject RESTClientList _clientList;
    @Inject UserService _userService;
    @Inject ActivationService _activationService;
    @Inject IDeviceNameProvider _deviceName;
    @Inject ILastLoggedInUser _lastLoggedInUserProvider;

    /**
     * Keeps two codes per client. The "preliminary" code is what the user typed. The "stored" code
     * is kept once validation succeeds.
     */
    @Inject CurrentActivationCodeTracker _activationCodeStore;

    private Spinner _clientSelector;
    private TextView _clientSelectorLabel;
    private TextView _activationCodeLabel;
    private EditText _userNameInput;
    private EditText _passwordInput;
    private ProgressBar _loading;
    private EditText _activationCodeInput;
    private Button _loginButton;

    /**
     * Shared state the listeners write and the login flow reads: the current REST client and the
     * trimmed user name.
     */
    @Inject SessionVariables _sessionVariables;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        _loginButton = (Button) findViewById(R.id.login_btnLogin);
        _clientSelectorLabel = (TextView) findViewById(R.id.login_labelClients);
        _activationCodeLabel = (TextView) findViewById(R.id.login_labelActivationCode);
        _userNameInput = (EditText) findViewById(R.id.login_user);
        _passwordInput = (EditText) findViewById(R.id.login_pass);
        _loading = (ProgressBar) findViewById(R.id.Login_progress);
        _activationCodeInput = (EditText) findViewById(R.id.login_activationCode);
        _clientSelector = (Spinner) findViewById(R.id.login_clients);

        // Inputs are enabled here, before `PopulateClientList` runs. That order lets the
        // empty-list case disable them again.
        DoneLoading();
        HideActivationCode();

        _loginButton.setOnClickListener(login_Onclick);
        _clientSelector.setOnItemSelectedListener(clients_clientSelected);
        // The watcher is attached before `loadLastLoggedInUser` runs, so filling in the remembered
        // name also copies it into `SessionVariables`.
        _userNameInput.addTextChangedListener(input_textChanged);

        PopulateClientList();
        loadLastLoggedInUser();
    }

    private void loadLastLoggedInUser() {
        // Setting the text fires `afterTextChanged`, which updates the session user name and hides
        // the activation code field.
        _userNameInput.setText(_lastLoggedInUserProvider.getStoredValue());
    }

    TextWatcher input_textChanged = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // no-op
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // no-op
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit stores the trimmed name, so the login flow reads the session value, not
            // the field. Surrounding spaces typed in the field never reach validation.
            _sessionVariables.SetCurrentUserName(_userNameInput.getText().toString().trim());
            // Changing the user hides any activation code prompt left over from a previous
            // attempt.
            HideActivationCode();
        }
    };

    AdapterView.OnItemSelectedListener clients_clientSelected = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> a, View v, int which, long id) {
            // The selected item becomes the session's current client, which activation, validation
            // and the version check all use.
            _sessionVariables.SetCurrentRESTClient((RESTClient) _clientSelector.getSelectedItem());
            HideActivationCode();

            // Cached data belongs to the previous client, so it is dropped on every selection,
            // including the spinner's first automatic one.
            ClearableClientCache.ClearAllCaches();
            _userNameInput.setEnabled(true);
            _passwordInput.setEnabled(true);
            _activationCodeInput.setEnabled(true);
            _loginButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // With no selection there is no current client, so the inputs are disabled and the
            // login button is hidden.
            _sessionVariables.SetCurrentRESTClient(null);
            _userNameInput.setEnabled(false);
            _passwordInput.setEnabled(false);
            _activationCodeInput.setEnabled(false);
            _loginButton.setVisibility(View.INVISIBLE);
        }
    };

    View.OnClickListener login_Onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Inputs stay disabled until the version callback calls `DoneLoading`, which prevents
            // a second click while the request runs.
            BeginLoading();

            _RESTVersionProvider.GetVersionAsync(new IFetchTaskResultHandler<RESTVersion>() {

                @Override
                public void resultReceived(
                        FetchTaskResult<RESTVersion> result) {
                    DoneLoading();

                    // The login continues when there is no error, or when the error is a
                    // `RESTCommunicationException` with a response whose status is 404. For
                    // example, a 404 response continues, a 500 response or a communication error
                    // with no response shows a toast, and any other exception type also shows a
                    // toast.
                    if(result.Error != null && (!(result.Error instanceof RESTCommunicationException) || (((RESTCommunicationException)result.Error).Response == null || ((RESTCommunicationException)result.Error).Response.StatusCode != 404))) {
                        HelperMethods.LongToastShow(ActivityLogin.this, result.Error.toString());
                    }
                    else {
                        // The REST API application of the current client is initialized before any
                        // activation or validation call uses it.
                        _sessionVariables.GetCurrentRESTClient().Applications.get(RESTApplication.RESTAPI).Initialize();

                        String password = _passwordInput.getText().toString();

                        String activationCode = _activationCodeInput.getText().toString().trim();

                        // The password is not trimmed, while the user name is trimmed by the text
                        // watcher.
                        if (_sessionVariables.GetCurrentUserName() == null
                                || _sessionVariables.GetCurrentUserName().equals("")
                                || password == null || password.equals("")) {
                            HelperMethods.LongToastShow(ActivityLogin.this, "Username and Password Required");
                        } else {
                            // A non-null stored code means this client was already activated by an
                            // earlier successful validation.
                            String currentAcitvationCode = _activationCodeStore.getStoredActivationCodeForCurrentClient();

                            // A code typed into the visible field is saved as preliminary and then
                            // validated. If the field is hidden or empty and no code is stored, an
                            // activation request is made instead of validating.
                            if (_activationCodeInput.getVisibility() == View.VISIBLE
                                    && activationCode != null && !activationCode.equals("")) {
                                _activationCodeStore.setPreliminaryCodeActivationCodeForCurrentClient(activationCode);

                            } else if (currentAcitvationCode == null) {
                                // Returns early, because validation without any activation code
                                // cannot succeed. The user enters the emailed code and clicks
                                // login again.
                                Activate();
                                return;
                            }

                            AttemptValidate(_sessionVariables.GetCurrentUserName(), password);
                        }
                    }
                }
            });

        }
    };

    /**
     * Reverses `BeginLoading`. It re-enables every input even when the client list had disabled
     * them.
     */
    private void DoneLoading() {
        _loading.setVisibility(View.GONE);
        _userNameInput.setEnabled(true);
        _passwordInput.setEnabled(true);
        _activationCodeInput.setEnabled(true);
        _loginButton.setEnabled(true);
        _clientSelector.setEnabled(true);
    }

    private void BeginLoading() {
        _loading.setVisibility(View.VISIBLE);
        _userNameInput.setEnabled(false);
        _passwordInput.setEnabled(false);
        _activationCodeInput.setEnabled(false);
        _loginButton.setEnabled(false);
        _clientSelector.setEnabled(false);
    }

    /**
     * `_clientList` backs the adapter directly, so calling this again after returning from other
     * screens shows its current contents.
     */
    private void PopulateClientList() {
        ArrayAdapter<RESTClient> clientAdapter = new ArrayAdapter<RESTClient>(this,
                android.R.layout.simple_spinner_item, _clientList);
        clientAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _clientSelector.setAdapter(clientAdapter);

        // The current client is set here without waiting for the spinner listener. With an empty
        // list `getSelectedItem()` returns null, so the session client becomes null.
        _sessionVariables.SetCurrentRESTClient((RESTClient) _clientSelector.getSelectedItem());

        // With zero clients, login is impossible and the spinner is hidden. With one client the
        // spinner is hidden because there is nothing to choose. With two or more it is shown.
        switch (_clientList.size()) {
            case 0:
                _userNameInput.setEnabled(false);
                _passwordInput.setEnabled(false);
                _loginButton.setEnabled(false);
                _clientSelector.setVisibility(View.GONE);
                _clientSelectorLabel.setVisibility(View.GONE);
                break;
            case 1:
                _clientSelector.setVisibility(View.GONE);
                _clientSelectorLabel.setVisibility(View.GONE);
                _userNameInput.setEnabled(true);
                _passwordInput.setEnabled(true);
                _loginButton.setEnabled(true);
                break;
            default:
                _clientSelector.setVisibility(View.VISIBLE);
                _clientSelectorLabel.setVisibility(View.VISIBLE);
                _userNameInput.setEnabled(true);
                _passwordInput.setEnabled(true);
                _loginButton.setEnabled(true);

                break;
        }
    }


    private void AttemptValidate(final String userName, String password) {
        // The callback's `DoneLoading` undoes this whatever the outcome.
        BeginLoading();
        _userService.ValidateAsync(userName, password,
                new IFetchTaskResultHandler<RESTResponse>() {

                    @Override
                    public void resultReceived(FetchTaskResult<RESTResponse> result) {
                        DoneLoading();

                        // A `RESTCommunicationException` that carries a response is handled like a
                        // failed response, so the status code is shown. Other errors show only
                        // their text.
                        if (result.Error != null) {
                            if (result.Error instanceof RESTCommunicationException) {
                                RESTCommunicationException e = (RESTCommunicationException) result.Error;

                                if (e.Response != null) {
                                    HandleErroneousValidationWithRestResponse(e.Response);
                                    return;
                                }
                            }

                            HelperMethods.LongToastShow(ActivityLogin.this, result.Error.toString());
                        } else if (result.Value.Success) {
                            // On success the active code for this client is copied into the stored
                            // slot. Later logins then skip the activation step.
                            _activationCodeStore.setStoredActivationCodeForCurrentClient(_activationCodeStore.getActivationCodeForCurrentClient());

                            // `LaunchNextScreen` also saves the user name for the next start.
                            LaunchNextScreen();
                        } else {
                            HandleErroneousValidationWithRestResponse(result.Value);
                        }
                    }

                    // Custom errors show the server's text alone. Otherwise 401 and 404 add a hint
                    // about the likely cause.
                    private void HandleErroneousValidationWithRestResponse(RESTResponse response) {
                        String baseMessage = "Validation Error " + response.StatusCode + ": '" + response.Description + "'";

                        if(response.WasCustomError)
                            HelperMethods.LongToastShow(ActivityLogin.this, baseMessage);
                        else {
                            if (response.StatusCode == 401) {
                                HelperMethods.LongToastShow(ActivityLogin.this, baseMessage + " - This may be due to an invalid username or activation code.");

                                // After a 401 both codes are cleared and the field is shown. The
                                // next click then validates with a newly typed code, or requests
                                // activation if the field is left empty.
                                _activationCodeStore.setStoredActivationCodeForCurrentClient(null);
                                _activationCodeStore.setPreliminaryCodeActivationCodeForCurrentClient(null);
                                ShowActivationCode();
                            } else if (response.StatusCode == 404) {
                                HelperMethods.LongToastShow(ActivityLogin.this, baseMessage + " - This may be due to an invalid username or password.");
                            } else {
                                HelperMethods.LongToastShow(ActivityLogin.this, baseMessage);
                            }
                        }
                    }
                });
    }

    private void Activate() {
        BeginLoading();

        // `RETURN_RESPONSE_ON_FAILURE` is static, so setting it affects every REST request until
        // the callback restores the value saved here.
        final boolean originalValue = RESTApplication.RETURN_RESPONSE_ON_FAILURE;
        RESTApplication.RETURN_RESPONSE_ON_FAILURE = true;

        // Sends the device name, a fixed application identifier and the session user name.
        _activationService.ActivateAsync(_deviceName.getDeviceName(),
                "WorkOrdersAndroid", _sessionVariables.GetCurrentUserName(),
                new IFetchTaskResultHandler<RESTResponse>() {

                    @Override
                    public void resultReceived(
                            FetchTaskResult<RESTResponse> result) {
                        DoneLoading();
                        // The flag is restored before the result is handled, so it is already back
                        // even on the error path.
                        RESTApplication.RETURN_RESPONSE_ON_FAILURE = originalValue;

                        if (result.Error != null) {
                            HelperMethods.LongToastShow(ActivityLogin.this, result.Error.toString());
                        } else if (result.Value.Success) {
                            HelperMethods.LongToastShow(ActivityLogin.this, "An activation code has been sent to your email. Please enter it to continue.");
                            ShowActivationCode();
                        } else {
                            // A failed activation still shows the code field, so a user who
                            // already has a code can enter it.
                            ShowActivationCode();

                            HelperMethods.LongToastShow(ActivityLogin.this, result.Value.Description + " - If you are attempting to activate your device, you can provide an activation code now. You may also be receiving this message if an invalid user name was provided.");
                        }
                    }
                });
    }

    private void HideActivationCode() {
        _activationCodeInput.setVisibility(View.GONE);
        _activationCodeLabel.setVisibility(View.GONE);
    }

    private void ShowActivationCode() {
        _activationCodeInput.setVisibility(View.VISIBLE);
        _activationCodeLabel.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both Exit and a successful deactivation in the hub return `RESULT_OK` under request code
        // 0.
        if (resultCode == RESULT_OK && requestCode == EXIT_REQUEST_CODE) {
            resultCode = EXIT_REQUEST_CODE;
            finish();
        }

        // For this request, a result code of 0, which is also the value of `RESULT_CANCELED`,
        // closes login. Any other result code reloads the client list.
        if (requestCode == NEED_CLIENTS_REQUEST_CODE) {
            if (resultCode == EXIT_REQUEST_CODE)
                finish();
            else
                PopulateClientList();
        }

        // After the client list screen closes, login stays open only if `HasCustomClient()` is
        // true; otherwise the screen finishes.
        if (requestCode == REQUEST_MANAGECLIENTS) {
            if (_clientList.HasCustomClient())
                PopulateClientList();
            else
                finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login_menu, menu);
        return true;
    }

    /**
     * Returns true for every item, including ones with no case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_itemClientSettings:
                startActivityForResult(new Intent(ActivityLogin.this,
                        ActivityClientList.class), REQUEST_MANAGECLIENTS);
                break;

            case R.id.menu_itemAbout:
                startActivity(new Intent(ActivityLogin.this, ActivityAbout.class));
                break;

            case R.id.menu_itemLog:
                startActivity(new Intent(ActivityLogin.this, ActivityMessageLog.class));
                break;
        }

        return true;
    }

    /**
     * The user name is saved before the hub opens. The next `onCreate` then pre-fills it through
     * `loadLastLoggedInUser`.
     */
    private void LaunchNextScreen() {
        _lastLoggedInUserProvider.setStoredValue(_sessionVariables.GetCurrentUserName());
        startActivityForResult(new Intent(ActivityLogin.this, ActivityHub.class), EXIT_REQUEST_CODE);
    }

}
