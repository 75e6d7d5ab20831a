/*
 * Converts an entered amount between two currencies using a rate for each currency. onCreate
 * gathers the currency table, a region-to-currency map, source text, timestamp and default target
 * currency, first from a node's link parameters or the intent extras. It then overrides these from
 * the cached services entry whose slug is "currencyconverter". The chosen from and to codes live
 * in the AppData singleton and are given defaults only when unset; both spinners, the swap button
 * and the amount field write to it and call updateResult, which reads them back and runs convert.
 * The services list fragment is attached or reused in the same way as in BrowserActivity.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.internal.LinkedTreeMap;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.ServiceData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.mtg.model.hotel.Node;

import java.io.File;
import java.io.FileInputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.prefs.AppPreferences;
import app.settings.AppState;

public class CurrencyConverterActivity extends AGActionBarActivity {

    public Spinner fromSpinner;
    public ArrayAdapter<String> fromAdapter;
    public ArrayAdapter<String> toAdapter;
    public Spinner toSpinner;
    public EditText amountInput;
    public TextView resultView;
    public TextView sourceView;
    public ImageView swapButton;

    /**
     * Maps each currency code to its attributes, of which "rate" and "title" are read; it starts
     * empty, so with no data source the spinners have no entries.
     */
    public Map<String, Map<String, String>> currencies = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbarEnabled = false;
        toolbarEnabled = false;

        setContentView(R.layout.currency_converter);

        fromSpinner = (Spinner) findViewById(R.id.currencyFrom);
        toSpinner = (Spinner) findViewById(R.id.currencyTo);
        amountInput = (EditText) findViewById(R.id.amount);
        resultView = (TextView) findViewById(R.id.result);
        sourceView = (TextView) findViewById(R.id.source);
        swapButton = (ImageView) findViewById(R.id.changePaces);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A nodeId extra means the settings come from that node; without it they come from the
            // other extras.
            this.nodeId = bundle.getString("nodeId", null);
        }

        setupToolbar(getResources().getString(R.string.currency_converter_title));

        if (savedInstanceState == null) {

            //init services list fragment
            File f = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
            boolean isLocalData = f.exists() && f.length() != 0;

            if ((isLocalData) || AppState.isMobileDataConnected()) {
                serviceListFragment = new CommonServicesListFragment();
                serviceListFragment.activity = this;
                serviceListFragment.setRetainInstance(true);
                serviceListFragment.cacheFile = f;
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(R.id.serviceListContainer, serviceListFragment, "777");
                ft.commit();
            } else {
                showServicesButton = false;
            }

        } else {
            //reuse fragment
            try {
                serviceListFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                this.serviceListFragment.activity = this;
            } catch (Exception e) {
            }
        }

        String source = null;
        String time = null;
        String defaultTo = null;
        Map<String, String> regions = null;

        // Node parameters take priority over the intent extras, and both can be overridden by the
        // cache below.
        if (this.nodeId != null) {

            final Node settingsNode = AppData.getInstance().getNodeById(this.nodeId);

            if (settingsNode != null && settingsNode.getLink() != null && settingsNode.getLink().getParams() != null) {

                Map<String, Object> params = settingsNode.getLink().getParams();
                source = (String) params.get("source");
                defaultTo = (String) params.get("defaultCurrencyTo");
                regions = (Map<String, String>) params.get("currencyRegions");
                currencies = (Map<String, Map<String, String>>) params.get("currencies");
                time = (String) params.get("time");
            } else {
                // A node without link parameters triggers back navigation, but onCreate continues
                // with empty settings.
                onBackPressed();
            }

        } else if (bundle != null) {
            source = bundle.getString("source");
            defaultTo = bundle.getString("defaultCurrencyTo");
            time = bundle.getString("time");
            regions = (Map<String, String>) bundle.getSerializable("currencyRegions");
            currencies = (Map<String, Map<String, String>>) bundle.getSerializable("currencies");
        }

        // Any failure here, such as a missing cache file or bad JSON, is ignored and keeps the
        // values gathered above.
        try {
            File f = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
            FileInputStream in = new FileInputStream(f);
            ServiceData[] jsonObject;
            try {
                jsonObject = ResourceProvider.getInstance().parseJson(in, ServiceData[].class);
            } finally {
                in.close();
            }

            for (ServiceData serviceData : jsonObject) {
                if (serviceData.getSlug().equals("currencyconverter")) {
                    Map<String, Object> data = serviceData.getData();

                    Map<String, Map<String, String>> localCurrencies = (LinkedTreeMap<String, Map<String, String>>) data.get("currencies");

                    // The cached currency table replaces the earlier one only when it is
                    // non-empty.
                    if (localCurrencies != null && !localCurrencies.isEmpty()) {
                        currencies = localCurrencies;
                    }

                    // Regions, source, time and the base currency are overwritten unconditionally,
                    // even when the cache entry lacks them.
                    regions = (LinkedTreeMap<String, String>) data.get("currencyRegions");

                    Map<String, String> cityCurrencies = (Map<String, String>) data.get("cityCurrencies");

                    source = (String) data.get("source");
                    time = (String) data.get("time");
                    defaultTo = (String) data.get("baseCurrency");

                    String destId = AppPreferences.instance.getDestinationId();
                    // A city-specific currency wins over the base currency; for example, if
                    // cityCurrencies maps the current destination id to "CZK", the target defaults
                    // to CZK.
                    if ((destId != null) && (cityCurrencies.get(destId) != null)) {
                        defaultTo = cityCurrencies.get(destId);
                    }

                    // Only the first entry with this slug is used.
                    break;
                }
            }
        } catch (Exception e) {

        }

        // Spinner positions are indexes into keys; keys and values are built in the same order, so
        // position n in either spinner means keys.get(n).
        final List<String> keys = new ArrayList<>(currencies.keySet());
        List<String> values = new ArrayList<>();
        for (String key : keys) {
            String title = currencies.get(key).get("title");

            if (title == null || title.isEmpty()) {
                values.add(key);
            } else {
                // A currency titled "US Dollar" with code "USD" is listed as "US Dollar (USD)"; an
                // untitled one is listed by its code alone.
                values.add(title + " (" + key + ")");
            }
        }

        sourceView.setText(source + " " + time);

        if (AppData.getInstance().getSelectedCurrencyFrom() == null) {

            // The locale's country code (for example "CH") is looked up in the region map to pick
            // the starting from-currency.
            String userCurrency = getResources().getConfiguration().locale.getCountry();

            String sf;
            if (regions != null && regions.containsKey(userCurrency)) {
                sf = regions.get(userCurrency);
            } else {
                // Without a region match, the default locale's currency is used if it is listed,
                // otherwise EUR.
                sf = NumberFormat.getCurrencyInstance().getCurrency().getCurrencyCode();
                if (!keys.contains(sf)) {
                    sf = "EUR";
                }
            }
            // Because the selection lives in AppData, a pair chosen earlier is kept when the
            // screen is opened again.
            AppData.getInstance().setSelectedCurrencyFrom(sf);
        }

        if (AppData.getInstance().getSelectedCurrencyTo() == null) {
            AppData.getInstance().setSelectedCurrencyTo(defaultTo);
        }

        fromAdapter = new ArrayAdapter<>(this, R.layout.currency_dropdown_item, values);
        // Choosing an item stores that key as the from-currency and recalculates the result.
        fromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppData.getInstance().setSelectedCurrencyFrom(keys.get(position));
                updateResult();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        fromSpinner.setAdapter(fromAdapter);
        // The spinner is placed on the stored code's index within keys.
        fromSpinner.setSelection(keys.indexOf(AppData.getInstance().getSelectedCurrencyFrom()));

        toAdapter = new ArrayAdapter<>(this, R.layout.currency_dropdown_item, values);
        toSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppData.getInstance().setSelectedCurrencyTo(keys.get(position));
                updateResult();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        toSpinner.setAdapter(toAdapter);
        toSpinner.setSelection(keys.indexOf(AppData.getInstance().getSelectedCurrencyTo()));

        // The result is recalculated after every edit to the amount.
        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateResult();
            }
        });

        swapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Exchanges the stored pair, moves both spinners to match, then recalculates.
                String tmpTo = AppData.getInstance().getSelectedCurrencyTo();
                AppData.getInstance().setSelectedCurrencyTo(AppData.getInstance().getSelectedCurrencyFrom());
                AppData.getInstance().setSelectedCurrencyFrom(tmpTo);
                fromSpinner.setSelection(keys.indexOf(AppData.getInstance().getSelectedCurrencyFrom()));
                toSpinner.setSelection(keys.indexOf(AppData.getInstance().getSelectedCurrencyTo()));
                updateResult();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Records this screen as the last page, including the node id when one was given.
        if (this.nodeId == null)
            AppPreferences.instance.setLastPageIdValue("class:.CurrencyConverterActivity");
        else
            AppPreferences.instance.setLastPageIdValue("class:.CurrencyConverterActivity:nodeId:" + this.nodeId);

    }

    /**
     * Divides by the from-rate and multiplies by the to-rate, so both rates are relative to one
     * common base; with EUR at 1 and USD at 1.1, 100 USD gives 100 / 1.1 × 1 ≈ 90.91 EUR. It
     * returns 0 when either code is unknown or the from-rate is zero.
     */
    public double convert(double amount, String from, String to) {

        if (!currencies.containsKey(from) || !currencies.containsKey(to) || Double.parseDouble(currencies.get(from).get("rate")) == 0) {
            return 0;
        }
        amount = amount / Double.parseDouble(currencies.get(from).get("rate"));

        return amount * Double.parseDouble(currencies.get(to).get("rate"));
    }

    public void updateResult() {
        try {

            // An empty or non-numeric amount throws NumberFormatException, and the catch shows
            // 0.00.
            Double amount = Double.parseDouble(amountInput.getText().toString());
            String from = AppData.getInstance().getSelectedCurrencyFrom();
            String to = AppData.getInstance().getSelectedCurrencyTo();

            Double result = convert(amount, from, to);
            // The result is shown with two decimals using the default locale's number format.
            resultView.setText(String.format("%.2f", result));
        } catch (NumberFormatException e) {
            resultView.setText(String.format("%.2f", 0.0));
        }
    }

    @Override
    public void onBackPressed() {

        FrameLayout serviceList = (FrameLayout) findViewById(R.id.serviceListContainer);
        // Same as in BrowserActivity: an open services list is closed first; otherwise back leaves
        // the activity with the back-transition animation.
        if (serviceListFragment != null && serviceListFragment.getView() != null && serviceListFragment.getView().getVisibility() == View.VISIBLE && serviceList != null)
            hideServiceList();
        else {
            super.onBackPressed();
            overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
        }
    }
}
