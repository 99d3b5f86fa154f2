/*
 * FAQ screen that loads its entries from FaqPresenter into a RecyclerView and expands or collapses
 * an answer when its row is tapped. The activity is both the presenter's view and the adapter's
 * click listener. onItemClick swaps the chevron icon and fades the answer text in or out;
 * visibility changes are tied to the animation callbacks so a collapsing answer stays on screen
 * until its fade ends. Back and up both finish with a slide-out animation.
 */
package com.zallador.eopapp.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.zallador.eopapp.adapters.FaqAdapter;
import com.zallador.eopapp.adapters.ItemClickListener;
import com.zallador.eopapp.help.presenter.FaqPresenter;
import com.zallador.eopapp.help.presenter.view.FaqView;
import com.zallador.eopapp.util.GradientBackground;
import com.google.android.material.appbar.AppBarLayout;

import cz.mvcr.eobcanka.R;

import eu.inloop.viewmodel.base.ViewModelBaseActivity;

public class FaqActivity extends ViewModelBaseActivity<FaqView, FaqPresenter> implements FaqView,
        ItemClickListener {

    Toolbar toolbar;
    AppBarLayout actionBar;

    /**
     * Bound by FaqActivity_ViewBinding during ButterKnife.bind in onCreate.
     */
    RecyclerView recyclerFaq;

    /**
     * Create intent to start {@link FaqActivity}.
     *
     * @param context activity, from which the intent will be created
     * @return created intent
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, FaqActivity.class);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow uses the same animated finish as back.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        ButterKnife.bind(this, this);

        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        GradientBackground.create((float[]) null, (float[]) null).apply(toolbar, this);
        actionBar.setVisibility(View.VISIBLE);
        toolbar.setTitle(R.string.help_item_faq);

        // Binding the presenter must come before getViewModel().loadFaqs below.
        setModelView(this);

        //init adapter
        FaqAdapter adapter = new FaqAdapter(getViewModel().loadFaqs(this));
        adapter.setListener(this);

        //init recyclerview
        recyclerFaq.setLayoutManager(new LinearLayoutManager(this));
        recyclerFaq.setAdapter(adapter);
    }

    @Override
    public void onItemClick(int position, View view) {
        // Looks up the answer and chevron inside the tapped row, so each row toggles on its own.
        TextView txtFaqAnswer = (TextView) view.findViewById(R.id.txtFaqText);
        ImageView imgFaqChevron = (ImageView) view.findViewById(R.id.imgFaqChevron);

        Animation fadeAnimation;

        //use fast transitions
        Animation fastFadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fast_fade_in);
        Animation fastFadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fast_fade_out);

        //if visible then hide
        if (txtFaqAnswer.getVisibility() == View.VISIBLE) {
            fadeAnimation = fastFadeOutAnim;
            imgFaqChevron.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
            hideOnAnimationEnd(fadeAnimation, txtFaqAnswer);
        } else {
            //if hidden then show
            txtFaqAnswer.setVisibility(View.VISIBLE);
            fadeAnimation = fastFadeInAnim;
            imgFaqChevron.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
            showOnAnimationStart(fadeAnimation, txtFaqAnswer);
        }

        // One call starts whichever animation was chosen, with the listener attached above.
        txtFaqAnswer.startAnimation(fadeAnimation);
    }

    /**
     * At animation end the view goes to GONE, which also removes its space from the layout.
     */
    private void hideOnAnimationEnd(Animation animation, final View view) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Sets VISIBLE again at animation start; with onItemClick already setting it, the view is
     * visible on both paths.
     */
    private void showOnAnimationStart(Animation animation, final View view) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
