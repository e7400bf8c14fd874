/*
 * Turns a list of questions and a map from each question to its answers into the row maps that
 * SimpleExpandableListAdapter binds. Each text goes under the key "text" and is shown in
 * android.R.id.text1, and the child lists follow the order of the groups.
 */
package com.welvetix.checkout.app;

import android.content.Context;
import android.widget.SimpleExpandableListAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Each group is a question; its children are the answers found in the map under that question.
 */
public class ExpandableAdapterFAQ extends SimpleExpandableListAdapter {

    private static final String[] FROM = {"text"};
    private static final int[] TO = {android.R.id.text1};

    public ExpandableAdapterFAQ(Context context, List<String> groups, HashMap<String, List<String>> children) {
        // Each group must have a key in children: a missing one hands null to rows, which then
        // throws on stream().
        super(context, rows(groups), android.R.layout.simple_expandable_list_item_1, FROM, TO,
                groups.stream().map(group -> rows(children.get(group))).collect(Collectors.toList()),
                android.R.layout.simple_list_item_1, FROM, TO);
    }

    private static List<Map<String, String>> rows(List<String> texts) {
        return texts.stream().map(text -> Collections.singletonMap(FROM[0], text)).collect(Collectors.toList());
    }
}
