/*
 * Unlocks the app with a promo code. The entered text is compared, ignoring case, with the code
 * valid now according to the promo_codes.json asset. A match sets ACTIVATED_KEY to true in the
 * default shared preferences, then a confirmation dialog closes the screen. A mismatch only shows
 * an error dialog and leaves the screen open for another try. Asset or parse errors surface as a
 * RuntimeException from the click handler.
 */
package com.obveren.iecxmiks.hd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.obveren.iecxmiks.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoCodeActivationActivity extends Activity implements View.OnClickListener {
    /**
     * Parses the asset's start and end fields as month/day/year strings in the device's default
     * time zone.
     */
    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("MM/dd/yyyy");
    public static final String ACTIVATED_KEY = "_activated";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo_code_activation);
        findViewById(R.id.activate_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String code = ((TextView) findViewById(R.id.promo_code)).getText().toString();
        // Read fresh on each click, so a code window that opens or closes while the screen is up
        // is honoured.
        String expectedCode = getExpectedCode();

        if (code.equalsIgnoreCase(expectedCode)) {
            upgrade();
            
            showConfirmationDialog();
        } else {
            new AlertDialog.Builder(this).setMessage(R.string.invalid_promo_code_message).setPositiveButton("OK", null).show();
        }
    }

    private void showConfirmationDialog() {
        new AlertDialog.Builder(this)
            .setMessage(R.string.successfully_upgraded_message)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The activity closes only after the user acknowledges success.
                    finish();
                }
            }).show();
    }

    private void upgrade() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ACTIVATED_KEY, true);
        editor.commit();
    }

    private String getExpectedCode() {
        try {
            InputStream is = getAssets().open("promo_codes.json"); 
            JSONArray codes = new JSONArray(readText(is));

            // Entries are checked in array order and the first whose window contains the current
            // time wins, so overlapping windows resolve to the earlier entry.
            for (int i = 0; i < codes.length(); i++) {
                JSONObject codeObj = codes.getJSONObject(i);
                Date start = FORMATTER.parse(codeObj.getString("start"));
                // The end date is inclusive, so the code stays valid for that whole day
                Date end = new Date(FORMATTER.parse(codeObj.getString("end")).getTime() + 86400000);
                Date now = new Date();

                if (start.before(now) && end.after(now)) {
                    return codeObj.getString("code");
                }
            }

            // Used when no entry covers the current time, including when the array is empty.
            return "iddqd";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the stream in 1 KB chunks and decodes the bytes with the platform default charset. An
     * IOException stops the copy, and the bytes read so far are returned.
     */
    private String readText(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte buf[] = new byte[1024];
        int len;

        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }

            outputStream.close();
            inputStream.close();
        } catch (IOException e) {            
        }

        return outputStream.toString();
    }
}
