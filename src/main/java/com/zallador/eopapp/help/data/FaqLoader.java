/*
 * Builds the FAQ list from two string-array resources that are matched by index: title i goes with
 * text i.
 */
package com.zallador.eopapp.help.data;

import android.content.Context;

import com.zallador.eopapp.help.model.FaqItem;

import cz.mvcr.eobcanka.R;

import java.util.ArrayList;
import java.util.List;

public class FaqLoader {

    public List<FaqItem> loadFaqs(Context context) {

        String[] titles = context.getResources().getStringArray(R.array.faq_titles);
        String[] texts = context.getResources().getStringArray(R.array.faq_texts);
        // Mismatched arrays fail fast instead of pairing wrong entries. For example, 5 titles and
        // 4 texts throw here, while 5 and 5 give 5 items and two empty arrays give an empty list.
        if (titles.length != texts.length) {
            throw new RuntimeException("Length of FAQ title array differs from FAQ text array length.");
        }

        List<FaqItem> result = new ArrayList<FaqItem>();

        for (int i = 0; i < titles.length; i++) {
            String title = titles[i];
            String text = texts[i];

            // Resource order is kept, so the list shows the FAQs in the order the arrays declare
            // them.
            result.add(new FaqItem(title, text));
        }

        return result;
    }
}
