/*
 * Shows SMS credit packages for one country at a time. onCreate starts an uncached JSON download
 * of a price list whose address comes from preferences. On success, the callback parses each
 * country's array into CreditPackage lists stored in countryPrices. It then picks a country from a
 * stored preset, or failing that from the SIM or locale, and calls showCreditsInCountry. That
 * method builds the list adapter and footer on its first call and afterwards only swaps the
 * adapter's items, and the options menu opens showCountryPicker, whose dialog listeners receive
 * this activity.
 */
package cz.gallator.app.credits;

import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.measurement.internal.y3_2;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.gallator.app.R;
import cz.gallator.app.GallatorApplication;
import cz.gallator.app.activities.ActivityWithBackButton;
import cz.gallator.app.login.LoginManager;
import cz.gallator.app.utils.prefs.PreferenceStore;

import analytics.AnalyticsService;

import billing.CancelClickListener;
import billing.ChangeCountryClickListener;
import billing.CreditPackage;
import billing.CreditPackageAdapter;
import billing.CreditPackageClickListener;

import checks.StringChecks;

import helpers.CountryParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import logging.AppLog;

import model.ApiError;
import model.UserInfo;

import network.JsonResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import requests.ApiRequest;
import requests.JsonRequest;

import tracking.Tracker;

import ui.AppConfig;
import ui.CountryConfirmListener;
import ui.CountrySelectListener;

public class BuyCreditsActivity extends ActivityWithBackButton {

    public static final int ZERO = 0;

    public ProgressBar progressBar;

    public ListView creditsList;
    public CreditPackageAdapter countryAdapter;
    public RelativeLayout notAvailableView;
    public TextView footerText;
    public MenuItem changeCountryItem;

    /**
     * Country currently shown; it starts as CZ and is replaced on every showCreditsInCountry call.
     */
    public CreditsCountry country = CreditsCountry.CZ;
    /**
     * Country in effect when the picker dialog opened, set by showCountryPicker just before the
     * dialog is shown.
     */
    public CreditsCountry savedCountry;
    /**
     * Packages per country, filled by the download callback; a country absent from the response
     * has no entry, so the lookup in showCreditsInCountry yields null and the not-available view
     * is shown.
     */
    public final HashMap<CreditsCountry, List<CreditPackage>> countryPrices = new HashMap<>();
    /**
     * Set once showCreditsInCountry has attached the adapter, footer and click listener, so later
     * calls only replace the adapter's items instead of adding another footer.
     */
    public boolean initialized = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy_credits);

        creditsList = (ListView) findViewById(R.id.credits_list);
        notAvailableView = (RelativeLayout) findViewById(R.id.not_available);

        ((Button) findViewById(R.id.change_country)).setOnClickListener(new ChangeCountryClickListener(this));

        progressBar = (ProgressBar) findViewById(R.id.progress);

        String configKey = AppConfig.KEY;
        // The price list address can be overridden through the stored preference; the literal is
        // only the fallback.
        String priceListUrl = PreferenceStore.getString(this, "Gallator_creditsPricingURLKey",
                "https://static.storage.example/content/apk/premium-sms-api.json");
        ApiRequest downloader = new JsonRequest(priceListUrl, this, new JsonResponseCallback() {

            @Override
            public void onSuccess(HttpRequestBase request, Object responseBody, int statusCode, HttpResponse responseInfo) {
                progressBar.setVisibility(View.GONE);
                notAvailableView.setVisibility(View.GONE);
                y3_2 login = LoginManager.getSession(BuyCreditsActivity.this);
                // The session's user info is handed to every package's parse, so parsing can
                // depend on the logged-in user; without a session it receives null.
                UserInfo userInfo = login == null ? null : (UserInfo) login.e;

                JSONObject body = (JSONObject) responseBody;
                // Each top-level key is a country code mapping to an array of package objects; a
                // key whose value is not an array is skipped entirely.
                for (Iterator<String> iterator = body.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    JSONArray countryPrices = body.optJSONArray(key);
                    if (countryPrices == null) continue;
                    ArrayList<CreditPackage> prices = new ArrayList<>();
                    for (int i = 0; i < countryPrices.length(); i++) {
                        try {
                            CreditPackage obj = new CreditPackage();
                            // Only packages whose parse returns true are kept; an entry that fails
                            // to read is logged and dropped without ending the loop, so one bad
                            // entry costs only itself.
                            if (obj.parse(countryPrices.getJSONObject(i), userInfo)) prices.add(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    CreditsCountry countryKey = null;
                    switch (key) {
                        case "CZ":
                            countryKey = CreditsCountry.CZ;
                            break;
                        case "EN":
                            countryKey = CreditsCountry.EN;
                            break;
                        case "PL":
                            countryKey = CreditsCountry.PL;
                            break;
                        case "SK":
                            countryKey = CreditsCountry.SK;
                            break;
                        case "Other":
                            countryKey = CreditsCountry.Other;
                            break;
                    }
                    BuyCreditsActivity.this.countryPrices.put(countryKey, prices);
                }

                CreditsCountry country;
                String presetCountry = PreferenceStore.getString(BuyCreditsActivity.this, "BC_presetCountry", "");
                AppLog.debug("StorageAPP", "presetCountry " + presetCountry);
                country = CountryParser.parse(presetCountry);
                // A preset that parses to Other is treated as no preset, and the country is
                // detected from the SIM, then the locale.
                if (country == CreditsCountry.Other) {
                    BuyCreditsActivity activity = BuyCreditsActivity.this;
                    CreditsCountry detectedCountry = CreditsCountry.Other;
                    if (activity != null) {
                        String simCountryIso = null;
                        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(TELEPHONY_SERVICE);
                        if (telephonyManager != null) {
                            try {
                                simCountryIso = telephonyManager.getSimCountryIso();
                                // A missing SIM code or one shorter than two characters counts as
                                // none, so the locale is used instead.
                                if (simCountryIso == null || simCountryIso.length() < 2) {
                                    simCountryIso = null;
                                }
                            } catch (Exception e) {
                                AppLog.error(e);
                            }
                        }
                        if (StringChecks.isEmpty(simCountryIso)) {
                            // Fallback is the locale's three-letter ISO country code, passed to
                            // the same parser as the SIM code.
                            simCountryIso = activity.getResources().getConfiguration().locale.getISO3Country();
                        }
                        detectedCountry = CountryParser.parse(simCountryIso);
                    }
                    country = detectedCountry;
                }
                showCreditsInCountry(country);
            }

            @Override
            public void onFailure(int statusCode, Object response) {
                ApiError req = (ApiError) response;
                progressBar.setVisibility(View.GONE);
                // A failed download hides the spinner and shows the not-available view; no list or
                // adapter is built.
                notAvailableView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
                notAvailableView.setVisibility(View.GONE);
            }
        });

        // Caching is turned off so each opening of the screen fetches the current price list.
        downloader.useCache = false;
        downloader.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        for (AnalyticsService service : Tracker.getInstance().services) {
            try {
                // The screen is reported to every registered analytics service; a service that
                // throws is logged and does not stop the others.
                service.trackScreen(this, StringChecks.isEmpty("credit_recharge_sms") ? "other" : "credit_recharge_sms");
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    }

    /**
     * Records the country, logs a viewed event carrying it, and shows its packages. Example:
     * switching from CZ to PL makes the PL list the adapter's items and refreshes the view without
     * adding another footer.
     */
    public final void showCreditsInCountry(CreditsCountry country) {
        AppLog.debug("StorageAPP", "showCreditsInCountry " + country);
        this.country = country;
        Tracker tracker = Tracker.getInstance();
        AnalyticsService.Params params = new AnalyticsService.Params();
        params.put("country", country.toString());
        tracker.logEvent(this, "credit_recharge_sms_viewed", params);
        List<CreditPackage> countryPrices = this.countryPrices.get(country);
        if (!initialized) {
            countryAdapter = new CreditPackageAdapter(this, creditsList, countryPrices);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View listFooter = layoutInflater.inflate(R.layout.activity_buy_credits_list_footer, null, false);
            footerText = (TextView) listFooter.findViewById(R.id.footer);
            footerText.setMovementMethod(LinkMovementMethod.getInstance());
            creditsList.addFooterView(listFooter, null, false);
            creditsList.setAdapter(countryAdapter);
            creditsList.setDivider(null);
            creditsList.setOnItemClickListener(new CreditPackageClickListener(this));
            initialized = true;
        } else {
            countryAdapter.items = countryPrices;
            countryAdapter.notifyDataSetChanged();
        }
        // The list shows only for a country other than Other that has at least one package; SK
        // with an empty array, a country missing from the response, or Other all show the
        // not-available view.
        boolean listVisible = country != CreditsCountry.Other && countryPrices != null && countryPrices.size() >= 1;
        notAvailableView.setVisibility(listVisible ? View.GONE : View.VISIBLE);
        creditsList.setVisibility(listVisible ? View.VISIBLE : View.GONE);

        int footer;
        int icon;
        // CZ, SK and PL each have their own footer text and flag; every other country gets the
        // earth icon and footer -1, which leaves the footer text as it was.
        switch (country) {
            case CZ:
                footer = R.string.buy_credits_footer_cz;
                icon = R.drawable.flag_czech_republic;
                break;
            case SK:
                footer = R.string.buy_credits_footer_sk;
                icon = R.drawable.flag_slovakia;
                break;
            case PL:
                footer = R.string.buy_credits_footer_pl;
                icon = R.drawable.flag_poland;
                break;
            default:
                icon = R.drawable.ic_earth;
                footer = -1;
                break;
        }
        if (footerText != null && footer != -1) footerText.setText(Html.fromHtml(getString(footer)));
        // The menu item is null until onCreateOptionsMenu runs, so if the download finishes first
        // the title and icon are not set here.
        if (changeCountryItem != null) {
            changeCountryItem.setTitle("  " + getString(R.string.change_country));
            changeCountryItem.setIcon(icon);
        }
    }

    /**
     * Entries are added in the order CZ, SK, PL, Other and the preselected entry is country.index,
     * so the enum's index values have to match that order.
     */
    public final void showCountryPicker() {
        final ArrayList<CharSequence> strings = new ArrayList<CharSequence>();
        strings.add(getString(R.string.country_czech_republic));
        strings.add(getString(R.string.country_slovakia));
        strings.add(getString(R.string.country_poland));
        strings.add(getString(R.string.country_other));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Saved before the dialog is shown, so the dialog listeners can read the country that was
        // active when it opened.
        savedCountry = country;
        builder.setTitle(R.string.change_country);
        builder.setSingleChoiceItems(strings.toArray(new CharSequence[strings.size()]), country.index, new CountrySelectListener(this));
        builder.setPositiveButton(android.R.string.ok, new CountryConfirmListener(this));
        builder.setNegativeButton(android.R.string.cancel, CancelClickListener.INSTANCE);
        builder.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_buy_credits, menu);
        // Kept so showCreditsInCountry can later set this item's title and flag icon.
        changeCountryItem = menu.findItem(R.id.action_change_country);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass handles the item first, and its result is returned even when the
        // change-country item opens the picker.
        boolean b = super.onOptionsItemSelected(item);
        AppLog.debug("StorageAPP", "item " + item.getItemId());
        if (item.getItemId() == R.id.action_change_country) {
            showCountryPicker();
        }
        return b;
    }

    public void onContactClicked(View v) {
        GallatorApplication.get(this).links.browser.open(this, Uri.parse("https://storage.example/kontaktni-formular"));
    }
}
