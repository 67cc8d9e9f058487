package com.tencent.mtt.base.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.tencent.mtt.ContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Alert buttons report ids 100 (positive) / 101 (negative) and dismiss unless told not to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogBuilderTest {

    private Activity activity;
    private final List<Integer> clicked = new ArrayList<Integer>();
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clicked.add(v.getId());
        }
    };

    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void buttonsReportTheirIdsAndDismiss() {
        AlertDialog2 dialog = new DialogBuilder().setMessage("m").setPositiveButton("ok", 1)
                .setNegativeButton("cancel", 3).setOnClickListener(listener).create(activity);
        dialog.show();
        dialog.getNegativeButton().performClick();
        assertFalse(dialog.isShowing());

        dialog.show();
        dialog.setAutoDismiss(false);
        dialog.getPositiveButton().performClick();
        assertTrue(dialog.isShowing());
        assertEquals("[101, 100]", clicked.toString());
    }

    @Test
    public void addButtonPlacesBySecondaryStyle() {
        AlertDialog2 dialog = new DialogBuilder().addButton("only", 3).setOnClickListener(listener).create(activity);
        dialog.show();
        dialog.getNegativeButton().performClick();
        assertEquals("[101]", clicked.toString());
        assertEquals(null, dialog.getPositiveButton());
    }
}
