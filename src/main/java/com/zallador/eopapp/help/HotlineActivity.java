/*
 * Hotline help screen built on the view-model base activity, with the activity itself registered
 * as the HotlineView. onCreate sets the layout, binds the toolbar and app bar fields and makes the
 * toolbar the action bar with an up arrow. Both the up arrow and the back key end in
 * onBackPressed. That method finishes the activity with a left-in/right-out slide.
 */
package com.zallador.eopapp.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.zallador.eopapp.help.presenter.view.HotlineView;
import com.zallador.eopapp.util.GradientBackground;
import com.google.android.material.appbar.AppBarLayout;

import cz.mvcr.eobcanka.R;

import eu.inloop.viewmodel.AbstractViewModel;
import eu.inloop.viewmodel.base.ViewModelBaseActivity;

public class HotlineActivity extends ViewModelBaseActivity<HotlineView, AbstractViewModel<HotlineView>> implements HotlineView{

    /**
     * Filled by HotlineActivity_ViewBinding during ButterKnife.bind. It is null until onCreate has
     * bound the views.
     */
    Toolbar toolbar;
    /**
     * Despite its name this holds the AppBarLayout, bound from R.id.action_bar, not an ActionBar.
     */
    AppBarLayout actionBar;


    /**
     * Plain explicit intent with no extras; the screen needs no input.
     */
    public static Intent createIntent(Context context){
        return new Intent(context, HotlineActivity.class);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routing up navigation through onBackPressed gives both paths the same finish and slide
        // animation.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        // Must follow finish() so the custom exit transition replaces the default one.
        overridePendingTransition(R.anim.left_slide_in,R.anim.right_slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotline);
        // Binding searches the window's decor view, so it has to run after setContentView has put
        // the views there.
        ButterKnife.bind(this,this);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);

        // Guard kept because getSupportActionBar is declared nullable.
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        GradientBackground.create(null, null).apply(toolbar,this);

        actionBar.setVisibility(View.VISIBLE);
        // The title is set after the gradient is applied and the app bar made visible.
        toolbar.setTitle(R.string.help_item_hotline);

        // Registers this activity as the view of its view model; the view-model generic is
        // AbstractViewModel<HotlineView>.
        setModelView(this);
    }
}
