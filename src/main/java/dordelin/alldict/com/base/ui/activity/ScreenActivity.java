package dordelin.alldict.com.base.ui.activity;

import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import dordelin.alldict.com.base.R;

/** A screen opened from the main one: its toolbar with a back arrow that closes it. */
abstract class ScreenActivity extends AppCompatActivity {

    /** Sets the layout and its toolbar; gives the layout's list, null when it has none. */
    ListView setScreen(int layout, CharSequence title) {
        setContentView(layout);
        // The layout must hold R.id.toolbar; otherwise getSupportActionBar() gives null on the
        // next line.
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        return findViewById(R.id.list);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just closes this screen, back to whichever screen opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
