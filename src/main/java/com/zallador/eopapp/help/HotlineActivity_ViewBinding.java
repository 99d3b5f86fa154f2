/*
 * Looks up the toolbar and app bar views by id and assigns them to HotlineActivity's fields.
 * unbind leaves both fields set.
 */
package com.zallador.eopapp.help;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import cz.mvcr.eobcanka.R;

public class HotlineActivity_ViewBinding implements Unbinder {

    public HotlineActivity_ViewBinding(HotlineActivity target){
        // The decor view is the root of the whole window, so any view placed by setContentView can
        // be found from it.
        this(target, target.getWindow().getDecorView());
    }

    public HotlineActivity_ViewBinding(HotlineActivity target, View source) {
        // findRequiredViewAsType throws an IllegalStateException naming the field if the id is
        // absent or the view has the wrong type.
        target.toolbar = Utils.findRequiredViewAsType(source,R.id.toolbar,"field 'toolbar'", Toolbar.class);
        target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", AppBarLayout.class);
    }

    @Override
    public void unbind() {
    }
}
