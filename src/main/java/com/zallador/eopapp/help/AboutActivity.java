/*
 * About screen that shows version text under a gradient toolbar and can open the EULA as a
 * fragment stacked over the content. Back navigation has two paths: while the EULA fragment is
 * present, back pops it; otherwise the activity finishes with a slide-out animation. The up arrow
 * goes through the same back handling. The EULA click is wired by AboutActivity_ViewBinding.
 */
package com.zallador.eopapp.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.zallador.eopapp.util.GradientBackground;
import com.google.android.material.appbar.AppBarLayout;

import cz.mvcr.eobcanka.R;

public class AboutActivity extends AppCompatActivity {

    Toolbar toolbar;
    AppBarLayout actionBar;

    TextView txtAboutVersion;

    /**
     * Create intent to start {@link AboutActivity}.
     *
     * @param context activity, from which the intent will be created
     * @return created intent
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar up arrow through the same logic as the system back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The EULA was added to the back stack, so the default back behaviour removes it and keeps
        // this screen open.
        if (getSupportFragmentManager().findFragmentByTag("EULA") != null) {
            super.onBackPressed();
        } else {
            finish();
            // Called after finish so the exit uses the left and right slide pair, the reverse of
            // how HelpActivity opens this screen.
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this, this);

        // A fixed version string and a fixed number are formatted into the about_version template.
        txtAboutVersion.setText(String
                .format(getString(R.string.about_version), "1.0.3",
                        2828
                ));

        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Passing null arrays presumably makes the gradient fall back to its default colours and
        // positions.
        GradientBackground.create((float[]) null, (float[]) null).apply(toolbar, this);
        actionBar.setVisibility(View.VISIBLE);
        toolbar.setTitle(R.string.help_item_about);
    }

    public void onEulaClicked() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        EulaDialogFragment eulaDialog = new EulaDialogFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Added over the whole content area under the "EULA" tag that onBackPressed looks for.
        transaction.add(android.R.id.content, eulaDialog, "EULA");
        // Putting it on the back stack lets back remove the EULA instead of closing the activity.
        transaction.addToBackStack((String) null);
        transaction.commit();
    }
}
