/*
 * Gives the FAQ screen its items by creating a new FaqLoader on each call. The list is re-read
 * from resources every time and never cached.
 */
package com.zallador.eopapp.help.presenter;

import eu.inloop.viewmodel.AbstractViewModel;
import android.content.Context;

import com.zallador.eopapp.help.data.FaqLoader;
import com.zallador.eopapp.help.model.FaqItem;
import com.zallador.eopapp.help.presenter.view.FaqView;

import java.util.List;

/**
 * Presenter which provides the FAQ items.
 */
public class FaqPresenter extends AbstractViewModel<FaqView> {

    public List<FaqItem> loadFaqs(Context context) {

        return new FaqLoader().loadFaqs(context);
    }

}
