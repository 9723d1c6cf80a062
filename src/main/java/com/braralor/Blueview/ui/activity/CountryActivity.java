/*
 * Shows a country list from two string arrays and returns the chosen row's name and calling code
 * to the caller. Picking a row sets the result and finishes; the back button finishes with no
 * result set.
 */
package com.braralor.Blueview.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.activity.account.LoginActivity;

import unnamed.StatusBarUtil;

/**
 * Lists the countries with their calling codes and returns the chosen one as countryName and
 * countryNumber (e.g. "+86") under LoginActivity.RESULT_CODE.
 */
public class CountryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_title_start_color));
        // Both arrays are read by the same index, so they must list the countries in the same
        // order and numbers must be at least as long as names.
        final String[] names = getResources().getStringArray(R.array.country_names);
        final String[] numbers = getResources().getStringArray(R.array.country_numbers);
        String[] rows = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            // Each row is the name, two spaces and the code, e.g. a name followed by "  +86".
            rows[i] = names[i] + "  " + numbers[i];
        }
        ListView countryList = findViewById(R.id.country_list);
        countryList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // Both extras come from the clicked position, not from the displayed row text.
                data.putExtra("countryName", names[position]);
                data.putExtra("countryNumber", numbers[position]);
                // The result code is LoginActivity.RESULT_CODE rather than RESULT_OK, so the
                // caller must check for that value.
                setResult(LoginActivity.RESULT_CODE, data);
                finish();
            }
        });
        findViewById(R.id.country_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
                finish();
            }
        });
    }
}
