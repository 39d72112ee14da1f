/*
 * A single-screen JSON text editor. It keeps the working document in jsonString and shows it in
 * scrollView, either as an editable EditText or as a selectable read-only TextView. Each time the
 * text is shown or saved it passes through getJsonFormattedString, which pretty-prints with a
 * 4-space indent or compacts depending on formatJsonEnabled, and which records any parse failure
 * in hasErr and in the error panel. Menu actions open .json/.js files from the public Download
 * folder, save the text there under a timestamped name, switch views, or hand the root JSON to
 * Main2Activity through default SharedPreferences plus an intent extra. hasErr only describes the
 * most recent formatting pass, so callers read it right after calling getJsonFormattedString, and
 * onResume re-renders through loadOnResume each time the screen returns to the front.
 */
package com.galrovex.jsoneditor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * The read-permission request in openDownloadFolderPopup and the write-permission request in
     * writeFile both use this one request code.
     */
    private static final int REQUEST_CODE_STORAGE_PERMISSION = 1;
    Context context;
    /**
     * Set by the first back press and cleared by a Runnable posted for 2000 ms later; a second
     * press while it is still true exits the app.
     */
    boolean doubleBackToExitPressedOnce;
    ScrollView scrollView, errScrollView;
    TextView errTextView;
    /**
     * jsonString is the working document: every keystroke in the editor copies the whole text into
     * it, and opening a file replaces it. jsonFileName is the name of the last opened file; it
     * stays empty until a file is opened and becomes the prefix of the save file name.
     */
    String jsonString, jsonFileName;
    /**
     * formatJsonEnabled picks indented (true) or compact (false) output for every later formatting
     * pass, including saves. isReadViewEnabled makes loadOnResume show a TextView instead of the
     * editor. hasErr holds the result of the last getJsonFormattedString call.
     */
    boolean formatJsonEnabled, isReadViewEnabled, hasErr;
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Starting state: an empty document, formatting on and the editor view, so the first
        // render shows an empty EditText with its hint.
        context = this;
        jsonFileName = "";
        jsonString = "";
        formatJsonEnabled = true;
        isReadViewEnabled = false;
        hasErr = false;
        errTextView = findViewById(R.id.errTextView);
        errScrollView = findViewById(R.id.errScrollView);
        scrollView = findViewById(R.id.scrollView);
        // The error panel stays hidden until a formatting pass fails to parse the text.
        errScrollView.setVisibility(View.GONE);
        // Only a toast is shown here; the activity still starts, and a later open or save reports
        // its own failure.
        if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
            Toast.makeText(context, "Readonly Storage", Toast.LENGTH_SHORT).show();
        }

        // Failures while setting up the banner are swallowed, so the editor works the same with or
        // without an ad.
        try {
            MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            // no ad displayed
        }

        // Builds the first editor. onResume runs right after onCreate and, with isReadViewEnabled
        // false, calls editText again, which replaces this view with a new one.
        editText();
        // Keeps the soft keyboard closed when the screen opens, even though it holds an EditText.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setBannerMarginBottom();
    }

    /**
     * Returns true only for the exact MEDIA_MOUNTED state; a read-only mount gives false here and
     * true in isExternalStorageReadOnly, so onCreate warns in both cases.
     */
    private static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isExternalStorageReadOnly() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Divides the byte count by 1,048,576; for example a 524,288-byte file gives 0.5.
     */
    private double getFileSizeMegaBytes(File file) {
        return (double) file.length() / (1024 * 1024);
    }

    /**
     * Each handled item returns true to consume the click; any other id falls through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_openJson) {
            openDownloadFolderPopup();
            return true;
        } else if (id == R.id.action_save) {
            writeFile();
            return true;
        } else if (id == R.id.action_edit) {
            // Clearing the flag before editText makes the next onResume also rebuild the editor
            // rather than the read view.
            isReadViewEnabled = false;
            editText();
            return true;
        } else if (id == R.id.action_readView) {
            // loadOnResume formats jsonString and shows it in a selectable TextView, and the flag
            // keeps that view across later resumes.
            isReadViewEnabled = true;
            loadOnResume();
            return true;
        } else if (id == R.id.action_objectView) {
            // A formatting pass over the text now in the editor sets hasErr; the editor is left as
            // it is.
            getJsonFormattedString(jsonString);
            // Only hasErr is read from that pass, so loadjson receives the unformatted jsonString.
            if (!hasErr) {
                loadjson();
            } else {
                Toast.makeText(context, "Unable to process", Toast.LENGTH_LONG).show();
            }
            return true;
        } else if (id == R.id.action_format) {
            formatJson();
            return true;
        } else if (id == R.id.action_compact) {
            compactJson();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The mode flag persists, so later editor rebuilds, file opens and saves all use it as well.
     * In editor mode the text is formatted twice, once in loadOnResume and once in editText, and
     * the second pass is the one that sets hasErr.
     */
    public void formatJson() {
        try {
            formatJsonEnabled = true;
            loadOnResume();
        } catch (Exception e) {

        }
        // hasErr comes from the formatting pass run by loadOnResume; on a parse error the text is
        // shown unchanged and the error panel stays visible.
        if (hasErr) {
            Toast.makeText(context, "Unable to process", Toast.LENGTH_LONG).show();

        }
    }

    public void compactJson() {
        try {
            formatJsonEnabled = false;
            loadOnResume();
        } catch (Exception e) {

        }
        if (hasErr) {
            Toast.makeText(context, "Unable to process", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the whole document under "rootJsonString" and starts Main2Activity with a one-element
     * array that describes the root as key "" plus its container type. Only the first non-blank
     * character is checked here, so callers check hasErr first. Example: "  [1,2]" trims to text
     * starting with '[', which gives the extra [{"key":"","type":"array"}]; text such as "42" gets
     * the toast instead.
     */
    public void loadjson() {
        try {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            editor.putString("rootJsonString", jsonString);
            // commit writes synchronously, so the stored value is in place before startActivity
            // runs below.
            editor.commit();
            Intent intent = new Intent(getApplicationContext(), Main2Activity.class);
            String objContainer = "";
            if (jsonString.trim().indexOf("{") == 0) {
                objContainer = "object";
            } else if (jsonString.trim().indexOf("[") == 0) {
                objContainer = "array";
            }
            if (!objContainer.equals("")) {
                JSONArray jsonAry = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", "");
                jsonObject.put("type", objContainer);
                jsonAry.put(jsonObject);
                intent.putExtra("jsonKeyAryStr", jsonAry.toString());
                startActivity(intent);
            } else {
                Toast.makeText(context, "Unable to process", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the file-picker dialog, adds one row per matching file in Download, and shows the
     * dialog only when no permission or listing error was flagged. Tapping a row loads that file
     * into jsonString and shows it in a read-only TextView.
     */
    public void openDownloadFolderPopup() {
        AlertDialog.Builder dialogBuilder;
        AlertDialog alertDialog;
        boolean hasErrorInOpenPopup = false;
        // 20 dp converted to whole pixels, for example 40 px at density 2.0.
        int fileIconSize = getDpToPx(20);

        dialogBuilder = new AlertDialog.Builder(this);
        View layoutView = getLayoutInflater().inflate(R.layout.download_folder_files, null);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(layoutView);

        ImageView cancelImg = layoutView.findViewById(R.id.cancelImg);
        LinearLayout fileListLL = layoutView.findViewById(R.id.folderContent);
        int cnt = 0;
        // The dialog is created before the rows so that each row's click handler can close it.
        alertDialog = dialogBuilder.create();
        try {
            File downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "");
            int permissionCheckRead = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheckRead != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_CODE_STORAGE_PERMISSION);

            }

            // When read access has not been granted, hasErrorInOpenPopup keeps the dialog from
            // showing; the system permission prompt appears instead, and the user must choose Open
            // again once access is granted.
            if (permissionCheckRead != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_CODE_STORAGE_PERMISSION);

                hasErrorInOpenPopup = true;
            } else {
                try {
                    // A missing folder returns early, before the close icon is wired and before
                    // the dialog is shown.
                    if (!downloadDir.exists()) {
                        Toast.makeText(context, "File does not exist ", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        File[] fileArray = downloadDir.listFiles();
                        // An unreadable folder lists as null, which shows as no file found.
                        if (fileArray == null) {
                            fileArray = new File[0];
                        }
                        // Rows appear in whatever order listFiles returns, which File does not
                        // guarantee.
                        for (int i = 0; i < fileArray.length; i++) {
                            String fileName = fileArray[i].getName();

                            // contains matches the extension anywhere in the name, so a name like
                            // "notes.js.txt" is listed too.
                            if (fileName.contains(".json") || fileName.contains(".js")) {
                                cnt += 1;
                                LinearLayout llt;
                                LinearLayout.LayoutParams layoutparam;
                                LinearLayout.LayoutParams paramsnew;
                                llt = new LinearLayout(context);
                                layoutparam = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                // These margins and the paddings below are raw pixels, not dp, so
                                // their size on screen varies with density.
                                layoutparam.setMargins(25, 10, 0, 0);
                                llt.setLayoutParams(layoutparam);
                                llt.setOrientation(LinearLayout.HORIZONTAL);

                                paramsnew = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                ImageView iv = new ImageView(context);

                                paramsnew.height = fileIconSize;
                                paramsnew.width = fileIconSize;

                                iv.setLayoutParams(paramsnew);

                                iv.setImageResource(R.drawable.jsonfileimage);
                                iv.setScaleType(ImageView.ScaleType.FIT_XY);

                                TextView textView = new TextView(context);

                                textView.setLayoutParams(
                                        new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT));

                                textView.setPadding(25, 0, 12, 10);

                                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                                // The row shows only the file name, and the click handler reads
                                // that text back to rebuild the path inside downloadDir.
                                textView.setText(fileName);
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String jsonName = String.valueOf(((TextView) view).getText());
                                        // The dialog closes before reading, so a failed read
                                        // leaves only the toast and an empty view.
                                        alertDialog.cancel();
                                        try {
                                            File file = new File(downloadDir, jsonName);

                                            FileInputStream fIn = new FileInputStream(file);
                                            byte[] inBuf;
                                            try {
                                                inBuf = new byte[fIn.available()];
                                                fIn.read(inBuf);
                                            } finally {
                                                fIn.close();
                                            }
                                            // The file bytes are decoded as UTF-8.
                                            String dataStr = new String(inBuf, "UTF-8");


                                            // getJsonFormattedString handles parse errors itself,
                                            // so a malformed file still loads as raw text with the
                                            // error panel visible; the catch below only sees I/O
                                            // or decoding failures.
                                            jsonString = getJsonFormattedString(dataStr);
                                            jsonFileName = jsonName;
                                            if (jsonString.equals("{}") && (jsonFileName == null || jsonFileName.equals(""))) {
                                                jsonString = "";
                                            }

                                        } catch (Exception e) {
                                            // After a failed read the document is empty, so a
                                            // later save reports "Empty text".
                                            jsonString = "";
                                            Toast.makeText(context, "Unable to get JSON content", Toast.LENGTH_LONG).show();
                                        }

                                        // The file is shown read-only, but isReadViewEnabled is
                                        // left unchanged, so with the flag false the next
                                        // loadOnResume (for example on resume) replaces this view
                                        // with the editor.
                                        TextView tv = new TextView(context);
                                        tv.setLayoutParams(
                                                new LinearLayout.LayoutParams(
                                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                                        ViewGroup.LayoutParams.MATCH_PARENT));
                                        tv.setPadding(15, 15, 15, 15);
                                        tv.setTextIsSelectable(true);
                                        tv.setText(jsonString);

                                        scrollView.removeAllViews();
                                        scrollView.addView(tv);


                                    }
                                });


                                llt.addView(iv);
                                llt.addView(textView);

                                fileListLL.addView(llt);
                            }
                        }
                        // cnt counts only listed files; when none matched, one placeholder row is
                        // added so the dialog is not blank.
                        if (cnt == 0) {
                            LinearLayout llt;
                            LinearLayout.LayoutParams layoutparam;
                            llt = new LinearLayout(context);

                            layoutparam = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);

                            llt.setLayoutParams(layoutparam);
                            llt.setOrientation(LinearLayout.HORIZONTAL);
                            TextView textView = new TextView(context);

                            textView.setLayoutParams(
                                    new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT));

                            textView.setPadding(25, 25, 12, 10);

                            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                            textView.setText("No JSON file found in the download folder.");
                            llt.addView(textView);
                            fileListLL.addView(llt);
                        }
                    }
                } catch (Exception e) {
                    // the dialog still shows whatever was listed so far
                }
            }
        } catch (Exception e) {
            hasErrorInOpenPopup = true;
        }
        // The close icon is wired on every path that reaches here, including the permission-denied
        // path where the dialog is not shown.
        cancelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        if (!hasErrorInOpenPopup) {
            //show dialog
            alertDialog.show();
        }
    }

    /**
     * Checks the text, formats it in the current mode, builds a timestamped name and asks for
     * confirmation; the file is written only when OK is pressed.
     */
    public void writeFile() {
        String myData = "";
        try {
            myData = jsonString;
            // Text made only of whitespace counts as empty and is not saved.
            if (myData.trim().length() > 0) {
                boolean hasError = false;
                try {
                    // The saved content is this reformatted text, not the raw editor text, so
                    // compact mode saves compact JSON. Text that starts with neither '{' nor '[',
                    // such as "42", is not parsed and passes unchanged.
                    myData = getJsonFormattedString(myData);
                    hasError = hasErr;
                } catch (Exception e) {
                    hasError = true;
                }
                if (hasError) {
                    Toast.makeText(context, "JSON syntax error", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Spaces, '+' and ':' in the date text are replaced with underscores, so none of
                // these characters appears in the file name.
                String curDate = new Date().toString() + ".json";
                curDate = curDate.replaceAll(" ", "_");
                curDate = curDate.replaceAll("\\+", "_");
                curDate = curDate.replaceAll(":", "_");

                // With no file opened, jsonFileName is empty and the name starts with "_".
                final String fileName = jsonFileName + "_" + curDate;

                try {
                    AlertDialog.Builder dialogBuilder;
                    AlertDialog alertDialog;
                    dialogBuilder = new AlertDialog.Builder(context);
                    View layoutView = getLayoutInflater().inflate(R.layout.popup_save, null);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setView(layoutView);
                    ImageView labelbtncancelimg = layoutView.findViewById(R.id.labelbtncancelimg);
                    Button labelbtncancel = layoutView.findViewById(R.id.labelbtncancel);
                    Button labelbtnok = layoutView.findViewById(R.id.labelbtnok);
                    TextView labelTextView = layoutView.findViewById(R.id.labelTextView);
                    labelTextView.setText("File will save in Download folder, named as " + fileName);
                    alertDialog = dialogBuilder.create();
                    // Copied into a local variable so the anonymous listener can capture it.
                    String jsonData = myData;
                    labelbtnok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
                                int permissionCheck = ContextCompat.checkSelfPermission(MainActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(MainActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            REQUEST_CODE_STORAGE_PERMISSION);
                                }
                                // When write access is not granted, only the prompt is shown and
                                // nothing is written; the dialog still closes below, so the user
                                // must save again once access is granted.
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(MainActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            REQUEST_CODE_STORAGE_PERMISSION);
                                } else {
                                    // FileWriter replaces any file with this name and encodes with
                                    // the platform default charset.
                                    FileWriter writer = new FileWriter(file);
                                    try {
                                        writer.write(jsonData);
                                        writer.flush();
                                    } finally {
                                        writer.close();
                                    }
                                    Toast.makeText(context, "Saved to download folder as file name " + fileName, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(context, "Unable to save", Toast.LENGTH_LONG).show();
                            }
                            // The dialog closes whether the save succeeded, was blocked by
                            // permission or failed.
                            alertDialog.cancel();
                        }

                    });
                    labelbtncancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.cancel();
                        }
                    });
                    labelbtncancelimg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.cancel();
                        }
                    });
                    //show dialog
                    alertDialog.show();
                } catch (Exception e) {
                }

            } else {
                // No dialog is built for empty text; only this toast is shown.
                Toast.makeText(context, "Empty text", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, "Unable to save", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a new EditText each time, filled with the formatted document. setText runs before the
     * watcher is attached, so jsonString keeps its unformatted text until the first edit, which
     * then copies in the editor's formatted text.
     */
    public void editText() {
        try {
            EditText et = new EditText(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            et.setMinLines(3);
            et.setHint("Enter JSON Here");
            et.setLayoutParams(lp);
            et.setText(getJsonFormattedString(jsonString));
            et.setGravity(Gravity.TOP);
            et.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The whole text is copied on each change, so jsonString always matches the
                    // editor while it is shown.
                    jsonString = s.toString();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            scrollView.removeAllViews();
            scrollView.addView(et);

        } catch (Exception e) {
        }
    }

    /**
     * The first press arms the flag and shows a toast; a second press within 2000 ms finishes the
     * activity and then ends the process with System.exit(0).
     */
    @Override
    public void onBackPressed() {
        try {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                System.exit(0);
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Press again to exit.", Toast.LENGTH_SHORT).show();
            // The Handler is created on the UI thread, so it is bound to the main looper and the
            // reset also runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } catch (Exception e) {
            super.onBackPressed();
            System.exit(0);
        }
    }

    /**
     * Truncates toward zero; for example 20 dp at density 2.625 is 52.5, which gives 52 px.
     */
    public int getDpToPx(int p) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                p, context.getResources().getDisplayMetrics());
    }

    /**
     * The same conversion as getDpToPx, without truncation.
     */
    public float getDpToPxFlt(int p) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                p, context.getResources().getDisplayMetrics());
    }

    /**
     * Re-renders on every return to the foreground, using the current view mode and format mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadOnResume();
    }

    /**
     * Formats jsonString once for the read view. In editor mode editText formats it again, and
     * that later pass is the one that leaves hasErr set.
     */
    public void loadOnResume() {
        try {
            String formattedJson = getJsonFormattedString(jsonString);
            if (isReadViewEnabled) {
                TextView tv = new TextView(context);
                tv.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                tv.setPadding(15, 15, 15, 15);
                tv.setTextIsSelectable(true);
                tv.setText(formattedJson);

                scrollView.removeAllViews();
                scrollView.addView(tv);
            } else {
                editText();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each call first clears the error panel and hasErr, then parses only text whose first
     * non-blank character is '{' or '['. Blank text, other text and unparseable text are all
     * returned unchanged. Example: {"a":1} in format mode gives the object with "a": 1 on its own
     * line indented by four spaces, and in compact mode gives {"a":1}. Because it touches views,
     * it must run on the UI thread.
     */
    public String getJsonFormattedString(String data) {
        errTextView.setText("");
        errScrollView.setVisibility(View.GONE);
        hasErr = false;
        if (formatJsonEnabled) {
            try {
                if (!data.trim().equals("") && data.trim().charAt(0) == '{') {
                    JSONObject object = new JSONObject(data);
                    data = object.toString(4);
                } else if (!data.trim().equals("") && data.trim().charAt(0) == '[') {
                    JSONArray jsonAry = new JSONArray(data);
                    data = jsonAry.toString(4);
                }
            } catch (Exception e) {
                // Only the first line of the exception text is shown in the error panel.
                String[] msgArray = e.toString().split(System.getProperty("line.separator"));
                if (msgArray.length > 0) {


                    errTextView.setText(msgArray[0]);
                    errScrollView.setVisibility(View.VISIBLE);
                    hasErr = true;
                }
            }
        } else {
            // Same branches as above, but toString() with no indent gives single-line output.
            try {
                if (!data.trim().equals("") && data.trim().indexOf("{") == 0) {
                    JSONObject object = new JSONObject(data);
                    data = object.toString();
                } else if (!data.trim().equals("") && data.trim().indexOf("[") == 0) {
                    JSONArray jsonAry = new JSONArray(data);
                    data = jsonAry.toString();
                }
            } catch (Exception e) {
                String[] msgArray = e.toString().split(System.getProperty("line.separator"));
                if (msgArray.length > 0) {


                    errTextView.setText(msgArray[0]);
                    errScrollView.setVisibility(View.VISIBLE);
                    hasErr = true;
                }
            }
        }
        return data;
    }


    /**
     * Converts the screen height to dp and picks a bottom margin of 32, 50 or 90 dp (for heights
     * up to 400 dp, up to 720 dp, and above), plus 5 dp, so the content stops above the banner.
     * Example: 1920 px at density 3.0 is 640 dp, giving 55 dp and 165 px.
     */
    public void setBannerMarginBottom() {
        try {
            LinearLayout topLayout = findViewById(R.id.topLinearLayout);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int heightPx = displayMetrics.heightPixels;
            float heightDp = heightPx / context.getResources().getDisplayMetrics().density;
            int bottomMargin;
            // banner height in dp for the screen height, plus a small gap
            if (heightDp <= 400)
                bottomMargin = 32;
            else if (heightDp > 400 && heightDp <= 720)
                bottomMargin = 50;

            else
                bottomMargin = 90;
            bottomMargin += 5;
            // The decimal part is cut from the float's text to get whole pixels; for example 2.625
            // × 55 gives "144.375", which becomes 144.
            int bottomMarginPx = Integer.parseInt(String.valueOf(context.getResources().getDisplayMetrics().density * bottomMargin).replaceAll("\\.[0-9]*", ""));
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topLayout.getLayoutParams();
            // The 10 px side margins are raw pixels; only the bottom margin is scaled by density.
            layoutParams.setMargins(10, 0, 10, bottomMarginPx);
            topLayout.setLayoutParams(layoutParams);
        } catch (Exception e) {

        }
    }
}
