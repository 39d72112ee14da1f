/*
 * Lists one level of the stored JSON as rows and lets the user step one level further down.
 * onCreate parses the root text that is saved in the default shared preferences, then walks it
 * along the path that arrives in the intent extra. It adds one row per member or item through
 * addRow. Each container row starts a new instance of this activity with the path one entry
 * longer. The parent instance stays on the back stack, so Back returns one level up. The path
 * string, jsonKeyAryStr, is the only state passed between levels.
 */
package com.galrovex.jsoneditor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one level of the JSON that MainActivity stored as "rootJsonString". The extra
 * "jsonKeyAryStr" is the path to it: the first entry gives the root's type, each later entry the
 * key or index of the next object or array down.
 */
public class Main2Activity extends AppCompatActivity {
    /**
     * Always this activity; addRow uses it to build views, Toasts and child Intents.
     */
    Context context;
    /**
     * Kept after onCreate because every row's click handler appends to this path to build the
     * child's path.
     */
    String jsonKeyAryStr;
    /**
     * Holds the rows in the order addRow is called; the tests read it directly.
     */
    LinearLayout contentLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // An extra that does not parse fails at the JSONArray constructor below and ends in the
        // Toast, with no rows.
        jsonKeyAryStr = getIntent().getStringExtra("jsonKeyAryStr");
        ScrollView scrollView = new ScrollView(context);
        contentLL = new LinearLayout(context);
        contentLL.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentLL);
        setContentView(scrollView);
        try {
            // Falls back to the empty string when nothing is stored, which no JSON constructor
            // accepts, so the result is the Toast.
            String rootJsonString = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("rootJsonString", "");
            JSONArray jsonKeyAry = new JSONArray(jsonKeyAryStr);
            // Only entry 0's "type" is read, and its "key" is ignored; the types of later entries
            // are never consulted.
            Object node = jsonKeyAry.getJSONObject(0).getString("type").equals("object")
                    ? new JSONObject(rootJsonString) : new JSONArray(rootJsonString);
            // Each step uses the current node's runtime class. For example, with path [root
            // object, {key:"tags"}] and root {"tags":["a","b"]}, node becomes the array ["a","b"].
            // Under an array the key must be a decimal index such as "1", or parseInt throws.
            for (int i = 1; i < jsonKeyAry.length(); i++) {
                String key = jsonKeyAry.getJSONObject(i).getString("key");
                node = node instanceof JSONObject ? ((JSONObject) node).get(key)
                        : ((JSONArray) node).get(Integer.parseInt(key));
            }
            // A path that ends on a scalar fails the cast below and shows the Toast, with no rows
            // added.
            if (node instanceof JSONObject) {
                JSONObject object = (JSONObject) node;
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    addRow(key, object.get(key));
                }
            } else {
                JSONArray jsonAry = (JSONArray) node;
                for (int i = 0; i < jsonAry.length(); i++) {
                    addRow(String.valueOf(i), jsonAry.get(i));
                }
            }
        } catch (Exception e) {
            // Any parse, lookup or cast failure lands here; the screen keeps only rows already
            // added.
            Toast.makeText(context, "Unable to process", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One row: the key or index and the value. A row whose value is an object or array opens
     * that value a level down.
     */
    public void addRow(final String key, Object value) {
        LinearLayout llt = new LinearLayout(context);
        LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins and the padding below are raw pixels, while the text size is in dp.
        layoutparam.setMargins(25, 10, 25, 0);
        llt.setLayoutParams(layoutparam);
        llt.setOrientation(LinearLayout.HORIZONTAL);

        TextView keyTextView = new TextView(context);
        keyTextView.setPadding(0, 0, 25, 10);
        keyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        keyTextView.setText(key);

        TextView valueTextView = new TextView(context);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Containers print as compact JSON, for example ["a","b"]. Strings print without quotes,
        // so a row reads as "name x".
        valueTextView.setText(String.valueOf(value));

        llt.addView(keyTextView);
        llt.addView(valueTextView);
        // Only object and array rows react to a click; scalar rows have no listener and start
        // nothing.
        if (value instanceof JSONObject || value instanceof JSONArray) {
            // Recorded in the child's path entry, but only the first entry's type is ever read
            // back.
            final String type = value instanceof JSONObject ? "object" : "array";
            llt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("key", key);
                        jsonObject.put("type", type);
                        Intent intent = new Intent(context, Main2Activity.class);
                        // The path is re-parsed from the stored string on each click, so this
                        // level's path stays unchanged. Clicking "tags" under
                        // [{"key":"","type":"object"}] sends
                        // [{"key":"","type":"object"},{"key":"tags","type":"array"}].
                        intent.putExtra("jsonKeyAryStr", new JSONArray(jsonKeyAryStr).put(jsonObject).toString());
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(context, "Unable to process", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        contentLL.addView(llt);
    }
}
