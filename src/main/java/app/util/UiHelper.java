/*
 * Holds UI helpers and the persisted choice between two languages, ids 0 and 1, mapped to the
 * codes "pl" and "sk". Static methods map ids to codes and localized names, escape SQL text, and
 * show or hide the soft keyboard. The shared instance keeps preferences, resources and the latest
 * context for clipboard access, toasts, dp conversion and the language id. The language id is
 * stored under "lang_id" and cached in memory once loaded.
 */
package app.util;

import dordelin.alldict.com.base.R;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Locale;

public class UiHelper {

    /**
     * -1 means not loaded yet; the constructor fills it from preferences, where a missing value
     * gives 0.
     */
    private int languageId = -1;
    private Context context;
    private android.content.SharedPreferences prefs;
    private Resources resources;
    private static UiHelper instance;
    private Toast toast;


    /**
     * Resources come from the first context, while getInstance replaces only the context on later
     * calls.
     */
    private UiHelper(Context context){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.resources = context.getResources();
        this.context = context;
        languageId = loadLanguageId();
    }



    /**
     * Maps 0 to 1 and any other value to 0, so 1 and 5 both give 0.
     */
    public static int invertLanguage(int languageId){
        return languageId == 0? 1 : 0;
    }


    public static String getAppCode(){
        return "plsk";
    }


    public static boolean isValidLanguage(int languageId){
        return true;
    }


    public static boolean isSupported(){
        return true;
    }



    /**
     * Get language name.
     *
     * @return A language name in current phone language.
     */
    public static String getLanguageName(Context context, int languageId){

        // Any id other than 0 falls through to the second name.
        switch(languageId){
            case 0:
                return context.getString(R.string.passwords_type_pl);


            default:
                return context.getString(R.string.passwords_type_sk);

        }
    }


    public static String getLanguageCode(int id){

        // Likewise, every id except 0 yields "sk".
        switch(id){
            case 0:
                return "pl";

            default:
                return "sk";

        }
    }


    public static UiHelper getInstance(Context context){

        if (instance == null){
            instance = new UiHelper(context);
        }
        else{
            instance.context = context;
        }

        return instance;
    }




    /**
     * Returns the string with ' and " doubled for use in sqlite statements,
     * converted to lower case.
     *
     * @param input string to be escaped
     * @return escaped string
     */
    public static String escapeSql(String input){
        // Doubles both quote kinds and lowercases with the default locale, so O'Neil "X" becomes
        // o''neil ""x"".
        return input.replace("'", "''").replace("\"", "\"\"").toLowerCase(Locale.getDefault());
    }


    /**
     * Hides screen keyboard.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }



    public float dpToPx(float valueInDp) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over 160; 8 dp at 320 dpi gives 16 px.
        return valueInDp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }




    /**
     * The toast appears only when the clipboard service exists and the clip was set.
     */
    public void copyToClipboard(String text){

        ClipboardManager manager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("copy", text);

        if (manager != null) {
            manager.setPrimaryClip(data);

            showToast(context.getString(R.string.item_copied));
        }
    }


    public int loadLanguageId(){
        // Once languageId is set, the cached value wins over preferences.
        return languageId != -1? languageId : prefs.getInt("lang_id", 0);
    }


    /**
     * Tries the item's text first, then the text behind its URI, then its intent as a URI string,
     * and returns "" when none exists. A FileNotFoundException returns the URI itself, and any
     * other IOException returns the exception text.
     */
    private CharSequence readClipItem(ClipData.Item item){

        CharSequence pasteData = item.getText();

        // If the item contains text, then the paste operation is done
        if (pasteData != null){
            return pasteData;
        }

        // Otherwise read the text behind the item's uri
        Uri htmlUri = item.getUri();
        if (htmlUri != null) {

            FileInputStream stream = null;

            try {

                stream = context.getContentResolver().openTypedAssetFileDescriptor(htmlUri, "text/*", null).createInputStream();

                Reader reader = new InputStreamReader(stream, "UTF-8");
                StringBuilder sb = new StringBuilder(128);
                char[] buf = new char[8192];
                int cnt;
                // Reads blocks of up to 8192 chars until read returns -1.
                while ((cnt = reader.read(buf)) > 0) {
                    sb.append(buf, 0, cnt);
                }
                return sb.toString();

            }
            catch (FileNotFoundException e){
                return htmlUri.toString();

            } catch (IOException e) {
                return e.toString();

            } finally {
                // The finally block closes the stream even after one of the returns above.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Intent intent = item.getIntent();
        if (intent != null) {
            return intent.toUri(Intent.URI_INTENT_SCHEME);
        }

        return "";
    }


    /**
     * Reads only the first clip item and returns "" when there is no clipboard service or no
     * primary clip.
     */
    public String pasteFromClipboard(){

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipboardData = null;

        if (clipboard != null){
            clipboardData = clipboard.getPrimaryClip();
        }

        String text = "";
        if (clipboardData != null) {

            ClipData.Item itemAt = clipboardData.getItemAt(0);
            CharSequence pasteData = readClipItem(itemAt);
            text = pasteData.toString();
        }

        return text;
    }



    /**
     * Flips the current id and saves it with apply, which writes asynchronously; a stored 0
     * becomes 1.
     */
    public void switchLanguage(){
        languageId = invertLanguage(loadLanguageId());
        prefs.edit().putInt("lang_id", languageId).apply();
    }



    /**
     * Displays a toast, cancelling the previously shown one.
     * @param message Text toast will be displaying.
     */
    public void showToast(String message){

        // Cancelling the previous toast makes quick successive messages replace each other instead
        // of queueing.
        if (toast != null){
            toast.cancel();
        }

        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0 , 0);
        toast.show();
    }

}
