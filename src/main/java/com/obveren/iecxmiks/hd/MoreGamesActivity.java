/*
 * Builds a screen of app links from the more_games.json asset. Its "related" and "other" arrays
 * fill two separate lists, and each entry gives a package, a title and an icon name. Each row
 * keeps its package in a tag, and _onListItemClick opens the market details page for it. Any read
 * or parse error is rethrown unchecked, so a bad asset stops onCreate.
 */
package com.obveren.iecxmiks.hd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obveren.iecxmiks.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreGamesActivity extends BaseActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_games);
        createAppList();
    }
    
    public void _onListItemClick(View view) {
        String marketPackage = view.getTag().toString();
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + marketPackage)));
    }
    
    public void createAppList() {
        try {
            InputStream is = getAssets().open("more_games.json");
            JSONObject data = new JSONObject(readText(is));
            createAppList(R.id.related_apps, data.getJSONArray("related"));
            createAppList(R.id.other_apps, data.getJSONArray("other"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void createAppList(int id, JSONArray data) throws JSONException {
        ViewGroup list = (ViewGroup) findViewById(id);
        for (int i = 0; i < data.length(); i++) {
            list.addView(createAppView(data.getJSONObject(i)));
        }
    }

    private View createAppView(JSONObject data) throws JSONException {
        View result = getLayoutInflater().inflate(R.layout.more_games_item, null);
        
        // Child views are found by tag rather than by id; the "app_row" tag is overwritten with
        // the package name that _onListItemClick reads.
        result.findViewWithTag("app_row").setTag(data.getString("package"));
        ((TextView) result.findViewWithTag("title")).setText(data.getString("title"));
        ((ImageView) result.findViewWithTag("icon")).setImageResource(
                getDrawableId(data.getString("icon")));
        
        return result;
    }

    /**
     * Copies the stream into memory in 1 KB chunks and decodes it with the platform default
     * charset. An IOException ends the copy, and whatever was read up to that point is returned.
     */
    private String readText(InputStream is) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[1024];
        try {
            while ((nRead = is.read(data)) != -1) {
              buffer.write(data, 0, nRead);
            }
            buffer.close();
            is.close();
        } catch (IOException e) {
        }
        return buffer.toString();
    }
    
    /**
     * Looks up a field of R.drawable by name through reflection, so the JSON "icon" must equal a
     * resource name exactly; an unknown name throws.
     */
    private int getDrawableId(String name) {
        try {
            return R.drawable.class.getField(name).getInt(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
