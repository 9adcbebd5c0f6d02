/*
 * Main dictionary screen: it takes a word that is typed, pasted, spoken, shared or selected in
 * another app, looks it up through DictionaryLookup and shows the results in a RecyclerView,
 * sliding a snapshot of the previous page out to the left. Each lookup that finds results goes
 * through showQuery, which records the query in the database history, pushes the results onto the
 * in-memory HistoryStack and calls showResults; the back handler walks that stack backwards. A
 * lookup that finds nothing either points the user to the other language through the empty card or
 * hands the query to a LookupTask on a new thread. When the activity is started with "name" and
 * "langId" extras, initialQuery is set: the drawer is locked, home finishes the activity, and back
 * exits without the two-press confirmation. Input suggestions come from recent history while the
 * field is empty and from DictionaryLookup.suggest once two or more characters are typed.
 */
package dordelin.alldict.com.base.ui.activity;

import a.ResultAdapter;
import a.SuggestionAdapter;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.util.CustomAutoCompleteTextView;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import c.ResultItem;

import database.DictionaryDatabase;
import database.DictionaryLookup;

import model.DictionaryEntry;
import model.DictionaryGroup;
import model.HistoryStack;
import model.SearchOptions;
import model.SearchQuery;

import app.util.Reminder;
import app.util.UiHelper;
import app.util.UserAccount;

import k.SessionTracker;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    private DrawerLayout drawerLayout;
    private RecyclerView resultList;
    private CustomAutoCompleteTextView wordInput;
    private TextView leftLanguageText;
    private TextView rightLanguageText;
    private ImageButton switchButton;
    private ImageButton pasteButton;
    private SuggestionAdapter suggestionAdapter;
    private ResultAdapter resultAdapter;
    private FloatingActionButton favoriteButton;
    private FloatingActionButton selectButton;
    private ImageView animationImage;
    private AdView adView;
    private CardView emptyCard;
    private TextView emptyText;
    /**
     * Stack of result pages, one per successful lookup; showQuery pushes, the back handler pops,
     * and the favourite button reads the query of the top entry.
     */
    HistoryStack history;
    /**
     * Set by the first back press on the first result page and cleared by every showResults call,
     * so only two presses in a row with no page change in between finish the activity.
     */
    private boolean exitPending;
    /**
     * Registered in onCreate; it stays null until then, which is why startVoiceSearch checks it
     * before launching.
     */
    private ActivityResultLauncher speechLauncher;

    /**
     * Set whenever another screen is started from here, so the next onResume skips the auto-focus
     * and keyboard once; onResume resets it each time.
     */
    private boolean openedOtherScreen = false;
    /**
     * Non-null only when the start intent carries a "langId" extra; its presence switches home and
     * back to finishing the activity and locks the drawer.
     */
    private SearchQuery initialQuery = null;

    private void setupBackHandler() {
        // Close the drawer first, then walk back through the result history, then ask twice before exiting.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawers();
                    return;
                }

                // With an empty result list, such as after a lookup that found nothing, the top
                // history entry holds the last results shown, and they are shown again.
                if (resultAdapter.getResultCount() == 0 && history.size() > 0) {
                    showResults(history.peek());
                    return;
                }

                // The top entry holds the results on screen: it is popped and the entry before it
                // shown. The first results stay, so the next press starts the exit sequence.
                List<ResultItem> previous = null;
                if (history.size() > 1) {
                    history.pop();
                    previous = history.peek();
                }

                if (previous == null) {
                    if (initialQuery != null) {
                        finish();
                        return;
                    }
                    if (exitPending) {
                        finish();
                        return;
                    }
                    exitPending = true;
                    UiHelper.getInstance(MainActivity.this).showToast(getString(2131886416));
                    return;
                }

                showResults(previous);
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);
    }


    /**
     * Resolves a theme attribute with references followed, so a colour attribute that points to a
     * colour resource still yields the final ARGB int in data.
     */
    private int resolveThemeColor(int attr) {
        TypedValue val = new TypedValue();
        getTheme().resolveAttribute(attr, val, true);
        return val.data;
    }

    /**
     * The left label names the stored language and the right label its inverse, so both always
     * show the current lookup direction.
     */
    private void updateLanguageLabels() {
        int langId = UiHelper.getInstance(this).loadLanguageId();
        leftLanguageText.setText(UiHelper.getLanguageName(this, langId));
        rightLanguageText.setText(UiHelper.getLanguageName(this, UiHelper.invertLanguage(langId)));
    }


    /**
     * Returns null for a zero width, such as before the list has been laid out;
     * setImageBitmap(null) then just clears the animation image.
     */
    private Bitmap captureViewBitmap(View view, int width, int height) {
        if (width == 0) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // The colour is painted first so transparent parts of the view do not show through the
        // sliding snapshot.
        canvas.drawColor(ContextCompat.getColor(this, 2131100448));
        view.layout(0, 0, width, height);
        view.draw(canvas);
        return bmp;
    }

    private void registerSpeechLauncher() {
        // Uses the first recognizer alternative as the word and searches it in the current
        // language; a cancelled recognition with no data does nothing.
        speechLauncher = registerForActivityResult(new StartActivityForResult(), result -> {
            Intent data = result.getData();
            if (data != null) {
                ArrayList<String> alternatives = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String word = alternatives != null ? alternatives.get(0) : "";
                wordInput.setText(word);
                search(new SearchQuery(word, UiHelper.getInstance(MainActivity.this).loadLanguageId()));
            }
        });
    }


    /**
     * EXTRA_PROCESS_TEXT carries text the user selected in another app and sent here through the
     * text selection menu, available from API 23.
     */
    private void handleProcessText() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = getIntent();
            CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            if (text != null) {
                wordInput.setText(text.toString());
                search(new SearchQuery(text.toString(), UiHelper.getInstance(this).loadLanguageId()));
            }
        }
    }

    /**
     * Resolves the typed text to a stored query in the given language first, so showQuery receives
     * the entry with its id when one exists.
     */
    private void search(SearchQuery query) {
        DictionaryLookup lookup = DictionaryLookup.getInstance(this);
        SearchQuery q = lookup.findExact(query.getText(), query.getLangId());
        showQuery(q);
    }

    private void startVoiceSearch() {

        // A language id of 0 selects the first locale and every other id selects the second. The
        // tag is passed in each recognizer extra below except the language model, which is free form.
        String lang = (UiHelper.getInstance(MainActivity.this).loadLanguageId() == 0) ? "pl-PL" : "sk-SK";

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        intent.putExtra(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, lang);

        intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        );
        intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE,
                lang
        );
        intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
                lang
        );
        intent.putExtra(
                RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE,
                lang
        );

        // ActivityNotFoundException means no app on the device handles speech recognition; the
        // user is told and sent to the store page of a search app.
        try {
            if (speechLauncher != null) {
                speechLauncher.launch(intent);
            }
        } catch (ActivityNotFoundException e) {
            // Speech recognition not available
            UiHelper.getInstance(this).showToast(getString(2131886214));
            Intent browser = new Intent(Intent.ACTION_VIEW);
            browser.setData(Uri.parse("market://details?id=com.google.android.googlequicksearchbox"));
            startActivity(browser);
        }
    }


    /**
     * The stored language is flipped first, so the re-run search below reads the new language id.
     */
    private void switchLanguage() {
        UiHelper.getInstance(this).switchLanguage();

        String word = wordInput.getText().toString();
        if (!word.isEmpty()) {
            search(new SearchQuery(word, UiHelper.getInstance(this).loadLanguageId()));
        }

        float left = UiHelper.getInstance(this).dpToPx(40.0F);
        // Mirrored offset: the right label moves by the same distance in the opposite direction.
        float right = -left;

        Animation translateRight = new TranslateAnimation(0, left, 0, 0);
        translateRight.setDuration(150);
        translateRight.setFillAfter(true);
        leftLanguageText.startAnimation(translateRight);

        Animation translateLeft = new TranslateAnimation(0, right, 0, 0);
        translateLeft.setDuration(150);
        translateLeft.setFillAfter(true);
        rightLanguageText.startAnimation(translateLeft);

        String leftText = leftLanguageText.getText().toString();
        String rightText = rightLanguageText.getText().toString();

        // The label texts are swapped directly instead of reloading them, which keeps them in step
        // with the flipped language.
        leftLanguageText.setText(rightText);
        rightLanguageText.setText(leftText);

        // Each label now starts 40 dp toward the other side and slides back to its place in 150
        // ms, so the names appear to trade places.
        Animation translateOriginalLeft = new TranslateAnimation(left, 0, 0, 0);
        translateOriginalLeft.setDuration(150);
        translateOriginalLeft.setFillAfter(true);
        leftLanguageText.startAnimation(translateOriginalLeft);

        Animation translateOriginalRight = new TranslateAnimation(right, 0, 0, 0);
        translateOriginalRight.setDuration(150);
        translateOriginalRight.setFillAfter(true);
        rightLanguageText.startAnimation(translateOriginalRight);

    }

    /**
     * Shows one result page; callers are showQuery for new lookups and the back handler for pages
     * already on the stack, so this method must not touch the history itself.
     */
    final void showResults(List<ResultItem> result) {

        exitPending = false;
        emptyCard.setVisibility(View.GONE);

        // Slide a snapshot of the previous results out to the left.
        animationImage.setImageBitmap(captureViewBitmap(resultList, resultList.getWidth(), resultList.getHeight()));

        Animation translate = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -resultList.getWidth(), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);

        translate.setFillAfter(true);
        translate.setDuration(300);

        animationImage.startAnimation(translate);
        resultAdapter.setItems(result);

        if (!result.isEmpty()) {
            // The input takes the query text of the first result, with the cursor at its end, so
            // going back also restores the word that produced that page.
            String text = result.get(0).getQuery().getText();
            wordInput.setText(text);
            wordInput.setSelection(text.length());
            favoriteButton.show();
        } else {
            favoriteButton.hide();
        }

        // Setting the text above fires the text watcher, which can open the suggestion list;
        // closing it here keeps the results visible.
        wordInput.dismissDropDown();
        // Setting the adapter again makes the list rebind all rows for the new items.
        resultList.setAdapter(resultAdapter);

    }

    private void setupNavigation() {

        NavigationView navView = (NavigationView) findViewById(R.id.nv);
        // The remove-ads item is made visible only for non-premium users.
        if (!UserAccount.getInstance(this).isPremium()) {
            navView.getMenu().findItem(R.id.nav_remove_ads).setVisible(true);
        }
        View head = navView.inflateHeaderView(2131493015);

        // The version label and settings button sit inside the header view; any failure, such as
        // package info not being found, is only logged and leaves the header without them.
        try {

            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String versionName = getResources().getString(2131886123) + " v" + packageInfo.versionName;
            TextView versionNameText = (TextView) head.findViewById(R.id.tv_nav_group_info);
            versionNameText.setText(versionName);
            ((ImageButton) head.findViewById(R.id.ib_nav_settings)).setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();

                if (id == R.id.nav_favorites_all) {

                    Intent intent = new Intent(MainActivity.this, FavoriteActivity.class);

                    MainActivity.this.startActivity(intent);
                    // Each branch that leaves for another screen sets openedOtherScreen so the
                    // return does not refocus the input and pop the keyboard.
                    openedOtherScreen = true;

                } else if (id == R.id.nav_history) {

                    Intent intent = new Intent(MainActivity.this, HistoryActivity.class);
                    startActivity(intent);
                    openedOtherScreen = true;

                } else if (id == R.id.nav_favorites_random) {
                    openRandomFavorite();
                } else if (id == R.id.nav_share) {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    String packageName = getPackageName();
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, UiHelper.getLanguageName(MainActivity.this, 0) + "-" + UiHelper.getLanguageName(MainActivity.this, 1) + " dictionary.");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, "Download this useful dictionary:\n" + "https://play.google.com/store/apps/details?id=" + packageName + "\n\n");
                    startActivity(Intent.createChooser(intent, ""));
                    openedOtherScreen = true;
                } else if (id == R.id.nav_rate) {
                    final String packageName = getPackageName();
                    final Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                    // The store app link is tried first; when no app can open it, the same page is
                    // opened as a web link.
                    rateIntent.setData(Uri.parse("market://details?id=" + packageName));
                    if (rateIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(rateIntent);
                    } else {
                        rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                        startActivity(rateIntent);
                    }
                    // Choosing rate from the menu counts as having dealt with the rating request.
                    UserAccount.getInstance(MainActivity.this).setRateDismissed(true);
                    openedOtherScreen = true;
                } else if (id == R.id.nav_settings) {
                    Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivity(intent);
                    openedOtherScreen = true;
                } else if (id == R.id.nav_remove_ads) {
                    openBilling();
                } else if (id == R.id.nav_privacy) {
                    Intent browser = new Intent(Intent.ACTION_VIEW);
                    browser.setData(Uri.parse(getString(2131886376)));
                    startActivity(browser);
                }
                // The drawer closes after every item, and returning true marks the item as
                // handled.
                drawerLayout.closeDrawers();
                return true;
            }
        });
    }

    private void updateSelectButton() {
        // Called from onResume, so a change to this option made in another screen shows on return.
        if (UserAccount.getInstance(this).shouldShowSelectAll()) {
            selectButton.show();
        } else {
            selectButton.hide();
        }
    }

    private void handleSharedText() {

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only plain text sent with ACTION_SEND is looked up; other types and empty text are
        // ignored.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null && !sharedText.isEmpty()) {
                    wordInput.setText(sharedText);
                    search(new SearchQuery(sharedText, UiHelper.getInstance(this).loadLanguageId()));
                }
            }
        }
    }

    private void showRecentSuggestions() {
        // Recent suggestions are only shown for an empty input; typed text gets suggestions from
        // onTextChanged instead.
        if (wordInput.getText().toString().length() == 0) {
            DictionaryDatabase database = DictionaryDatabase.getInstance(this);
            // Takes at most 30 entries in DATE_DOWN order from the stored history with an empty
            // filter and turns each into a SearchQuery for the dropdown.
            final List<DictionaryEntry> datesearch = database.search(new SearchOptions("", SearchOptions.MatchMode.DATE_DOWN, false, false), "", 30);
            final List<SearchQuery> suggest = new ArrayList<>();
            for (DictionaryEntry e : datesearch) {
                suggest.add(new SearchQuery(
                        e.getWord(),
                        e.getLangId()
                ));
            }
            // Replacing the field also changes what onItemClick reads, so a click always maps the
            // position into the list currently shown.
            suggestionAdapter = new SuggestionAdapter(this, suggest, true);
            wordInput.setAdapter(suggestionAdapter);
            wordInput.showDropDown();
        }
    }

    private void openBilling() {
        startActivity(new Intent(this, BillingActivity.class));
        openedOtherScreen = true;
    }

    /**
     * Opens a random favourite group in exercise mode. With no favourites saved the user is told
     * so and the screen stays.
     */
    private void openRandomFavorite() {

        // A null group means no favourites are stored.
        DictionaryGroup group = DictionaryDatabase.getInstance(this).getRandomFavorite();
        if (group == null) {
            UiHelper.getInstance(this).showToast(getString(R.string.no_favorites));
            return;
        }

        Intent intent = new Intent(this, FavoriteViewActivity.class);
        intent.putExtra("id", group.getId());
        intent.putExtra("image", group.getImage());
        intent.putExtra("color", group.getColor());
        intent.putExtra("name", group.getName());
        // The exercises flag is passed as the string "true", not as a boolean extra.
        intent.putExtra("exercises", "true");

        startActivity(intent);
        openedOtherScreen = true;

    }

    /**
     * Used by the empty card: after a word was found only in the other language, switching
     * language also re-runs the search for the text in the input.
     */
    private void switchFromEmptyCard() {

        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        switchButton.startAnimation(rotate);

        switchLanguage();
    }

    private void rotateAndSwitch() {
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        switchButton.startAnimation(rotate);
        switchLanguage();
    }

    /**
     * Entry point for every lookup. A query without a stored id (below 1) is first resolved
     * through findExact; results are recorded in the database history, pushed onto the stack and
     * shown.
     */
    public void showQuery(SearchQuery query) {

        favoriteButton.hide();
        UiHelper.hideKeyboard(this, wordInput);

        if (query.getId() < 1) {
            query = DictionaryLookup.getInstance(this).findExact(
                    query.getText(),
                    query.getLangId()
            );
        }

        List<ResultItem> result = DictionaryLookup.getInstance(this).lookup(query);

        if (result != null) {
            DictionaryDatabase.getInstance(this).addToHistory(query);
            history.push(result);
            showResults(result);
            return;
        }

        // No results: the word is checked in the other language. A hit with an id other than -1
        // shows the empty card naming the current language; a tap on it switches language, which
        // repeats the search.
        SearchQuery exactReverse = DictionaryLookup.getInstance(this).findExact(query.getText(), UiHelper.invertLanguage(query.getLangId()));

        if (exactReverse != null && exactReverse.getId() != -1) {
            emptyCard.setVisibility(View.VISIBLE);
            String text = "'" + query.getText() + "' " + getString(2131886417) + " " + UiHelper.getLanguageName(this, UiHelper.getInstance(this).loadLanguageId());
            emptyText.setText(text);
            UiHelper.getInstance(this).showToast(getString(2131886347));
        } else {
            // Otherwise the query goes to a LookupTask on a new thread, so that work stays off the
            // UI thread.
            Thread thread = new Thread(new LookupTask(this, query));
            thread.start();
        }

        wordInput.dismissDropDown();
        // The list is emptied for both failure cases; the back handler reads this empty count and
        // shows the top history page again.
        resultAdapter.setItems(new ArrayList<>());

    }


    /**
     * Fires after every edit, so clearing the input opens the recent-word dropdown at once.
     */
    @Override
    public void afterTextChanged(Editable editable) {

        showRecentSuggestions();

    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        // Both switch controls rotate the switch button and flip the language.
        if (id == R.id.ib_switch) {

            rotateAndSwitch();

        } else if (id == 2131296645) {

            rotateAndSwitch();

        } else if (id == R.id.ib_paste) {

            if (!wordInput.getText().toString().isEmpty()) {
                wordInput.setText("");
                wordInput.requestFocus();
                UiHelper.showKeyboard(this, wordInput);
            } else {
                String clip = UiHelper.getInstance(this).pasteFromClipboard();
                if (!clip.isEmpty()) {
                    wordInput.setText(clip);
                    search(new SearchQuery(clip, UiHelper.getInstance(this).loadLanguageId()));
                } else {
                    wordInput.requestFocus();
                    UiHelper.showKeyboard(this, wordInput);
                }
            }
            wordInput.dismissDropDown();

        } else if (id == R.id.fab) {

            // The favourite is created from the query behind the page on top of the stack; with an
            // empty stack the tap does nothing.
            final SearchQuery query = history.peekQuery();
            if (query != null) {
                Intent intent = new Intent(this, AddFavActivity.class);
                intent.putExtra("id", query.getId());
                intent.putExtra("name", query.getText());
                intent.putExtra("langId", query.getLangId());
                intent.putExtra("transcription", query.getTranscription());
                startActivity(intent);
                openedOtherScreen = true;
            }

        } else if (id == R.id.fab_select) {
            // Selecting all after focusing lets the next typed word replace the current one.
            wordInput.requestFocus();
            UiHelper.showKeyboard(this, wordInput);
            wordInput.selectAll();
        } else if (id == R.id.ib_nav_settings) {

            startActivity(new Intent(this, SettingsActivity.class));
            openedOtherScreen = true;

        } else if (id == R.id.cv_empty) {

            switchFromEmptyCard();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492901);

        // Hardware volume keys then adjust media volume, the stream used for audio played from
        // this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        initialQuery = null;
        Bundle extras = getIntent().getExtras();

        // Both extras are read together: "langId" decides the mode and "name" gives the word; a
        // missing name makes the query text null.
        if (extras != null && extras.containsKey("langId")) {
            String query = extras.getString("name");
            int langId = extras.getInt("langId");
            initialQuery = new SearchQuery(query, langId);
        }

        // The "exercises" extra opens a random favourite in exercise mode straight away, before
        // the rest of the screen is set up.
        if (extras != null && extras.containsKey("exercises")) {
            openRandomFavorite();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.tb);
        setSupportActionBar(toolbar);

        getWindow().setNavigationBarColor(resolveThemeColor(R.attr.appNavigationBarColor));
        getWindow().setStatusBarColor(resolveThemeColor(R.attr.appStatusBarColor));

        // Both singletons are created here up front, so later lookups reuse them.
        DictionaryLookup.getInstance(this);
        DictionaryDatabase.getInstance(this);

        // A new stack for each creation; after a restore, onRestoreInstanceState rebuilds only the
        // page for the saved word.
        history = new HistoryStack();

        drawerLayout = (DrawerLayout) findViewById(R.id.dl);
        resultList = (RecyclerView) findViewById(R.id.rv);
        wordInput = (CustomAutoCompleteTextView) findViewById(R.id.et_word);
        leftLanguageText = (TextView) findViewById(R.id.tv_switch_left_text);
        rightLanguageText = (TextView) findViewById(R.id.tv_switch_right_text);
        switchButton = (ImageButton) findViewById(R.id.ib_switch);
        findViewById(2131296645).setOnClickListener(this);
        pasteButton = (ImageButton) findViewById(R.id.ib_paste);
        emptyCard = (CardView) findViewById(R.id.cv_empty);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        animationImage = (ImageView) findViewById(R.id.iv_animate);

        pasteButton.setOnClickListener(this);

        resultList.setLayoutManager(new LinearLayoutManager(this));
        wordInput.setOnItemClickListener(this);

        wordInput.addTextChangedListener(this);

        wordInput.setOnEditorActionListener(this);
        wordInput.setOnItemClickListener(this);
        // Returning false lets the view go on with its normal touch handling, such as placing the
        // cursor; performClick keeps accessibility click events working.
        wordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                showRecentSuggestions();
                view.performClick();
                return false;
            }
        });

        emptyCard.setOnClickListener(this);
        // The dropdown is anchored to another view, which sets where the suggestion list appears.
        wordInput.setDropDownAnchor(R.id.cl);

        switchButton.setOnClickListener(this);

        favoriteButton = (FloatingActionButton) findViewById(R.id.fab);
        selectButton = (FloatingActionButton) findViewById(R.id.fab_select);
        favoriteButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        updateLanguageLabels();
        // The adapter must exist before the search below, since showResults and the back handler
        // use it.
        resultAdapter = new ResultAdapter(new ArrayList<ResultItem>(), this);
        ActionBar actionBar = getSupportActionBar();

        // In normal mode the home button opens the drawer; in initial-query mode the word is
        // searched at once and the drawer is locked shut.
        if (actionBar != null) {
            if (initialQuery == null) {
                actionBar.setHomeAsUpIndicator(2131230947);
                setupNavigation();
            } else {
                search(initialQuery);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (!UserAccount.getInstance(this).isPremium()) {

            adView = (AdView) findViewById(R.id.google_ads_banner);

            // Hide the banner while the drawer is open.
            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerStateChanged(int newState) {

                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(View drawerView) {

                    if (adView != null) {
                        adView.setVisibility(View.INVISIBLE);
                    }

                }

                @Override
                public void onDrawerClosed(View drawerView) {

                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }

                }
            });

            // The banner stays hidden until an ad has loaded, so a failed load leaves no empty
            // space.
            adView.setVisibility(View.GONE);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(final LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    Log.i("GoogleAds", "onAdFailedToLoad");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);

                }
            });

            final AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
            // Created only for non-premium users, alongside the banner.
            new SessionTracker(this);
        }

        handleSharedText();

        new Reminder(this);

        // The 200 ms delay gives the window time to take focus before the keyboard is requested.
        if (UserAccount.getInstance(this).isAutoFocusEnabled()) {
            wordInput.requestFocus();
            wordInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UiHelper.showKeyboard(MainActivity.this, wordInput);
                }
            }, 200);
        }

        handleProcessText();

        // The back callback and the speech launcher are registered during onCreate;
        // registerForActivityResult must be called before the activity is started.
        setupBackHandler();

        registerSpeechLauncher();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131623945, menu);
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * The search key is consumed even with an empty input, so the key does nothing else then;
     * other actions keep their default handling.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String word = wordInput.getText().toString();
            if (!word.isEmpty()) {
                search(new SearchQuery(word, UiHelper.getInstance(this).loadLanguageId()));
            }
            return true;
        }
        return false;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Suggestions are shown through showQuery directly, skipping the findExact in search when
        // the suggestion already has an id.
        showQuery(suggestionAdapter.getItem(position));
    }


    /**
     * A long press of back finishes at once, without the history walk or the two-press
     * confirmation.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button opens the drawer in normal mode and finishes in initial-query mode,
        // where the drawer is locked.
        if (id == android.R.id.home) {
            if (initialQuery == null) {
                drawerLayout.openDrawer(GravityCompat.START);
            } else {
                finish();
            }
            return true;
        }

        if (id == R.id.action_voice_search) {
            startVoiceSearch();
            return true;
        }

        if (id == R.id.nav_favorites_all) {
            startActivity(new Intent(this, FavoriteActivity.class));
            openedOtherScreen = true;
            return true;
        }

        if (id == R.id.nav_history) {
            startActivity(new Intent(this, HistoryActivity.class));
            openedOtherScreen = true;
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the input text is saved, so the restored screen shows the first page for that word
        // and no earlier history.
        String word = savedInstanceState.getString("search_word");
        if (word != null && !word.isEmpty()) {
            search(new SearchQuery(word, UiHelper.getInstance(this).loadLanguageId()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateSelectButton();

        // The input regains focus with its text selected and the keyboard delayed 200 ms, except
        // right after returning from a screen this activity opened.
        if (!openedOtherScreen && UserAccount.getInstance(this).isAutoFocusEnabled()) {

            wordInput.requestFocus();
            wordInput.selectAll();

            wordInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(wordInput, 0);
                    }
                }
            }, 200);
        }
        // Cleared on every resume, so the skip applies only to the first resume after another
        // screen.
        openedOtherScreen = false;

        if (adView != null) {
            adView.resume();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves what is in the input, which after showResults is the word of the page on screen.
        outState.putString("search_word", wordInput.getText().toString());
    }


    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {

        // Suggestions are rebuilt once the text is longer than one character.
        if (text.length() == 0) {
            pasteButton.setImageResource(2131230911);
        } else {
            pasteButton.setImageResource(2131230931);
        }

        // A single character leaves the previous adapter in place; from two characters on,
        // suggestions in the current language replace it.
        if (text.length() > 1) {

            List<SearchQuery> suggest = DictionaryLookup.getInstance(this).suggest(text.toString(), UiHelper.getInstance(this).loadLanguageId());

            suggestionAdapter = new SuggestionAdapter(this, suggest, false);
            wordInput.setAdapter(suggestionAdapter);

        }
    }


    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

}
