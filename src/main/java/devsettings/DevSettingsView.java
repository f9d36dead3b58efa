/*
 * Builds the developer settings panel inside a fragment and wires each control to preferences or
 * AppConfig. bindView inflates the layout, fills the fields from current settings and attaches
 * listeners. URL edits and preset choices are confirmed in a dialog and then handled by
 * PresetClickListener, which writes preferences and calls reloadSession to log out and back in.
 * The environment spinner starts with the production preset, and more presets are requested from a
 * JSON address. The view fields are set in bindView and read later by the listeners, so bindView
 * must run before any of them fires.
 */
package devsettings;

import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.biometric.DismissClickListener;
import androidx.fragment.app.FragmentActivity;

import app.api.model.ApiException;
import app.session.AppConfig;
import app.filelist.BaseGallatorFragment;
import app.http.BaseRequest;
import app.http.JsonApiRequest;
import app.ui.DialogUtils;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import cz.gallator.app.R;
import cz.gallator.app.login.LoginSessionManager;
import cz.gallator.app.utils.prefs.PrefsUtils;

import app.log.Logger;

import menu.MenuSelectListener;

import java.util.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import listeners.NoOpListener;

import tokens.PushTokenListener;

public class DevSettingsView {
    /**
     * The adapter wraps the environments list itself, so the spinner shows whatever that list
     * holds.
     */
    public ArrayAdapter<ServerConfig> envAdapter;
    public EditText apiServerUrlEdit;
    public Callback callback;

    public EditText freeDownloadDelayEdit;
    public EditText serverUrlEdit;
    public CheckBox sslCheckBox;
    public CheckBox captchaCheckBox;
    /**
     * A position in this list matches the spinner position, which onItemSelected uses to pick the
     * chosen preset.
     */
    public final List<ServerConfig> environments = new ArrayList<>();
    public Spinner devEnvSpinner;

    public View rootView;
    // the first selection event of the spinner is ignored
    public boolean suppressSelection = true;

    public interface Callback {}

    public final String withTrailingSlash(String url) {
        return url != null && url.length() > 0 && !url.endsWith("/") ? url + "/" : url;
    }

    /**
     * Callers store the new URLs in preferences first, so the login that follows the logout runs
     * with them. If no session manager exists for the activity, nothing happens. A failed login is
     * logged, and the user is shown a message to check the address and connection.
     */
    public final void reloadSession(BaseGallatorFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        LoginSessionManager sessionManager = LoginSessionManager.getSessionManager(activity);
        if (sessionManager != null) {
            sessionManager.logout(activity, new NoOpListener(), true);
            sessionManager.login(activity, new NoOpListener() {
                @Override
                public void onError(ApiException error) {
                    Logger.log("FileHostAPP", "Failed to refresh session - invalid url?");
                    DialogUtils.showMessage(activity, "Nastala chyba při změně nastavení serveru. Zkontrolujte zadanou adresu a připojení k serveru.", DismissClickListener.J);
                }
            }, true);
        }
    }

    /**
     * Returns the first preset whose web URL and API URL both equal the current AppConfig values,
     * compared null-safely, or empty when none matches.
     */
    public Optional<ServerConfig> findMatchingEnvironment() {
        for (ServerConfig environment : environments) {
            String configuredApiServerUrl = AppConfig.getApiServerUrl();
            if (Objects.equals(AppConfig.getServerUrl(), environment.webUrl) && Objects.equals(configuredApiServerUrl, environment.apiServerUrl)) {
                return Optional.of(environment);
            }
        }
        return Optional.empty();
    }

    public void bindView(BaseGallatorFragment fragment, ViewGroup rootView) {
        FragmentActivity activity = fragment.getActivity();
        // A detached fragment has no activity; the panel is then left unbuilt and all view fields
        // stay null.
        if (activity == null) {
            return;
        }
        this.rootView = LayoutInflater.from(activity).inflate(R.layout.v3_fragment_settings_dev, rootView);

        // The panel is bound fully either way; dev mode only decides whether it is shown.
        int visibility = AppConfig.isDevModeEnabled() ? View.VISIBLE : View.GONE;
        if (this.rootView != null) {
            this.rootView.setVisibility(visibility);
        }

        this.serverUrlEdit = this.rootView.findViewById(R.id.serverUrl);
        this.serverUrlEdit.setText(AppConfig.getServerUrl());
        // Kind 0 handles the web server URL field and kind 1 the API server URL field; both act
        // only on the Done key.
        this.serverUrlEdit.setOnEditorActionListener(new SettingEditorActionListener(this, activity, fragment, 0));

        this.apiServerUrlEdit = this.rootView.findViewById(R.id.apiServerUrl);
        this.apiServerUrlEdit.setText(AppConfig.getApiServerUrl());
        this.apiServerUrlEdit.setOnEditorActionListener(new SettingEditorActionListener(this, activity, fragment, 1));

        this.sslCheckBox = this.rootView.findViewById(R.id.disableSSLValidation);
        this.sslCheckBox.setChecked(AppConfig.isSslValidationDisabled(activity));
        // The checkbox still saves its preference even though its wrapper is hidden on the next
        // line.
        this.sslCheckBox.setOnCheckedChangeListener(new SettingCheckedListener(activity, 0));
        this.rootView.findViewById(R.id.disableSSLValidationWrapper).setVisibility(View.GONE);

        // the delay is kept bit-reversed
        this.freeDownloadDelayEdit = this.rootView.findViewById(R.id.free_download_delay);
        // Example: entering 5 (binary 101) stores Integer.reverse(5), which is 0xA0000000 or
        // -1610612736. The field then shows that value reversed back, 5.
        this.freeDownloadDelayEdit.setText(String.valueOf(Integer.reverse(AppConfig.initFlags)));
        this.freeDownloadDelayEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.freeDownloadDelayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    int reversedValue;
                    String text = freeDownloadDelayEdit.getText().toString();
                    // Empty text and values that reverse to the current setting are ignored. Text
                    // that does not parse as an int throws and lands in the catch below, leaving
                    // the setting unchanged.
                    if (text.length() > 0 && (reversedValue = Integer.reverse(Integer.parseInt(text))) != AppConfig.initFlags) {
                        String apiServerUrl = AppConfig.getApiServerUrl();

                        Uri configuredUri;
                        Uri defaultUri;
                        boolean shouldRequestDifferentServer;
                        // The change is accepted only when the configured API URL has a host
                        // different from the production default. With no API URL, or with the
                        // default host, a message asks the user to point the API server URL at the
                        // development environment first.
                        if (apiServerUrl != null) {
                            configuredUri = Uri.parse(apiServerUrl);
                            defaultUri = Uri.parse("https://api.filehost.example/");
                            shouldRequestDifferentServer = defaultUri != null
                                && !configuredUri.getHost().equals(defaultUri.getHost());
                        } else {
                            shouldRequestDifferentServer = false;
                        }
                        if (shouldRequestDifferentServer) {
                            AppConfig.initFlags = reversedValue;
                        } else {
                            DialogUtils.showMessageSafe(activity, "Pro změnu je nutné nastavit API Server URL na vývojové prostředí.", null);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });

        this.captchaCheckBox = this.rootView.findViewById(R.id.enforce_upload_captcha);
        // Reads the stored captcha preference, which is false when it was never set.
        this.captchaCheckBox.setChecked(PrefsUtils.getBoolean(activity, "Gallator_enforceUploadCaptcha", false));
        this.captchaCheckBox.setOnCheckedChangeListener(new SettingCheckedListener(activity, 1));

        TextView push_token_view = this.rootView.findViewById(R.id.push_token);
        push_token_view.setOnClickListener(new CopyIdClickListener(activity, 0));

        // The token arrives asynchronously; its task completion goes to PushTokenListener, which
        // is given the view.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new PushTokenListener(push_token_view));

        TextView installationIdView = this.rootView.findViewById(R.id.instance_id);
        // The installation ID result is delivered on the main thread to MenuSelectListener, which
        // is given the view.
        FirebaseInstallations.getInstance().getId().addOnSuccessListener(TaskExecutors.MAIN_THREAD, new MenuSelectListener(installationIdView));
        installationIdView.setOnClickListener(new CopyIdClickListener(activity, 1));

        // Uses the shared kind-0 instance of InvalidateTokenClickListener.
        this.rootView.findViewById(R.id.invalidate_token).setOnClickListener(InvalidateTokenClickListener.invalidateTokenListener);

        this.envAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, environments);
        this.envAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.devEnvSpinner = this.rootView.findViewById(R.id.dev_env_spinner);
        this.devEnvSpinner.setAdapter(envAdapter);
        this.devEnvSpinner.setOnItemSelectedListener(new PresetSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DevSettingsView view2 = DevSettingsView.this;
                if (view2.suppressSelection) {
                    view2.suppressSelection = false;
                } else {
                    ServerConfig selectedEnv = environments.get(position);
                    FragmentActivity activity = fragment.getActivity();
                    // The environment changes only if the user confirms; PresetClickListener in
                    // preset mode then calls applyConfig on this listener.
                    DialogUtils.showYesNo(activity, "Změna prostředí způsobí odhlášení uživatele. Opravdu chcete pokračovat?", DismissClickListener.I, new PresetClickListener(this, selectedEnv, activity, fragment));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The production preset is added before the presets request starts, and getInstance hands
        // out the same shared object each time.
        this.environments.add(ServerConfig.getInstance());
        // The preset list is fetched from a fixed JSON address, and PresetsCallback is given this
        // view to handle the reply.
        BaseRequest environmentRequest = new JsonApiRequest("https://static.filehost.example/content/apk/dev-presets.json", fragment.getActivity(), new PresetsCallback(this));
        environmentRequest.appendSlash = false;
        environmentRequest.startThread();
    }

    /**
     * Declared abstract so the spinner listener in bindView can be an anonymous subclass that
     * inherits applyConfig.
     */
    public abstract class PresetSelectedListener implements AdapterView.OnItemSelectedListener {
        // writes the chosen preset into the views and preferences, then refreshes the session
        public void applyConfig(ServerConfig config, FragmentActivity activity, BaseGallatorFragment fragment) {
            String webUrl = config.webUrl;
            serverUrlEdit.setText(webUrl);
            String configApiServerUrl = AppConfig.apiServerUrl;
            PrefsUtils.putString(activity, "Gallator_serverURLKey", webUrl);
            String apiUrl = config.apiServerUrl;
            apiServerUrlEdit.setText(apiUrl);
            PrefsUtils.putString(activity, "Gallator_apiServerURLKey", apiUrl);
            boolean disableSsl = config.disableSslValidation;
            PrefsUtils.putBoolean(activity, "Gallator_disableSSLValidationKey", disableSsl);
            sslCheckBox.setChecked(disableSsl);
            PrefsUtils.putString(activity, "Gallator_creditsPricingURLKey", config.creditsPricingUrl);
            // The preset's delay is copied as stored, already in the bit-reversed form that
            // AppConfig.initFlags holds.
            AppConfig.initFlags = config.freeDownloadDelay;
            boolean enforceCaptcha = config.enforceUploadCaptcha;
            captchaCheckBox.setChecked(enforceCaptcha);
            PrefsUtils.putBoolean(activity, "Gallator_enforceUploadCaptcha", enforceCaptcha);
            PrefsUtils.putString(activity, "Gallator_BBAds", config.bbAdsUrl);
            // Runs last so the session reload sees every preference written above.
            reloadSession(fragment);
        }
    }
}
