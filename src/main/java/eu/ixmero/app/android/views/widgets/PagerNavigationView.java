/*
 * Vertical layout holding one horizontal row: a previous button, a title that takes the remaining
 * width, and a next button. The buttons use the shared PreviousPageClickListener and
 * NextPageClickListener to step MainActivity's pager with wrap-around. A long press on the title
 * goes to TitleLongClickListener. The constructor registers a refresher for the navigation model
 * that posts PageTitleTask to the UI thread, so the title text is set on refresh, not at
 * construction. ListenerNotifier is handed this host on resume, pause and item changes.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.ixmero.app.android.activities.MainActivity;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.FontUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.views.ListenerHost;
import eu.ixmero.app.android.views.ListenerNotifier;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.generic.Pair;
import eu.ixmero.widget.NavigationWidget;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PagerNavigationView extends LinearLayout implements ListenerHost {
    /**
     * Copy-on-write set, so registrations can be added while a notifier iterates over it.
     */
    private Set<Pair<StateUpdateRegistrator, Refreshable>> listeners = new CopyOnWriteArraySet<>();

    private NavigationWidget pageModel;
    /**
     * Package-visible so that PageTitleTask can set its text.
     */
    TextView titleView;

    public PagerNavigationView(Context context, final NavigationWidget pageModel) {
        super(context);
        setPadding(0, 0, 0, 0);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.pageModel = pageModel;

        // Becomes 1 only when the pager has more than one page; it drives the next button's
        // visibility.
        int hasMultiplePages = 0;
        // 16 dp converted to pixels, used as the row's left and right padding.
        final int padding = DisplayUtils.dimenToPixels(context, 16.0f, TypedValue.COMPLEX_UNIT_DIP);


        LinearLayout horizontalLayout = new LinearLayout(context);
        horizontalLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        horizontalLayout.setPadding(padding, 0, padding, 0);
        horizontalLayout.setGravity(Gravity.CENTER);
        addView(horizontalLayout);

        Button previousButton = new Button(context);
        previousButton.setGravity(Gravity.CENTER);
        previousButton.setTextSize(ThemeManager.getMediumSpacing());
        previousButton.setTypeface(FontUtils.getDefaultTypeface(context));
        // The angle-bracket characters serve as the button labels, drawn in the default typeface.
        previousButton.setText("\u3008");
        previousButton.setOnClickListener(PreviousPageClickListener.getInstance());
        ThemeManager.applyBackgroundDrawable(previousButton);
        // The page count is read once, at construction. INVISIBLE rather than GONE keeps the
        // button's width, so the title stays centred.
        previousButton.setVisibility(MainActivity.getInstance().pagerAdapter.getCount() > 1 ? View.VISIBLE : View.INVISIBLE);
        // Width is the theme icon size; -2 is WRAP_CONTENT for the height.
        horizontalLayout.addView(previousButton, ThemeManager.getIconSize(), -2);

        this.titleView = new TextView(context);
        this.titleView.setGravity(Gravity.CENTER);
        this.titleView.setTextSize(ThemeManager.getMediumSpacing());
        // MATCH_PARENT with weight 1 lets the title fill the width left between the two
        // fixed-width buttons.
        horizontalLayout.addView(this.titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        this.titleView.setOnLongClickListener(TitleLongClickListener.create(pageModel, context));

        Button nextButton = new Button(context);
        nextButton.setGravity(Gravity.CENTER);
        nextButton.setTextSize(ThemeManager.getMediumSpacing());
        nextButton.setTypeface(FontUtils.getDefaultTypeface(context));
        nextButton.setText("\u3009");
        nextButton.setOnClickListener(NextPageClickListener.getInstance());
        ThemeManager.applyBackgroundDrawable(nextButton);
        if (MainActivity.getInstance().pagerAdapter.getCount() > 1) {
            hasMultiplePages = 1;
        }
        nextButton.setVisibility(hasMultiplePages != 0 ? View.VISIBLE : View.INVISIBLE);
        horizontalLayout.addView(nextButton, ThemeManager.getIconSize(), -2);

        final PagerNavigationView self = this;
        listeners.add(new Pair<StateUpdateRegistrator, Refreshable>(pageModel,
                new Refreshable() {
                    @Override
                    public void refresh() {
                        // Posting keeps the text change on the UI thread, whichever thread
                        // triggers the refresh.
                        UiThread.runOnUiThread(PageTitleTask.create(self, pageModel));
                    }
                }));
    }


    @Override
    public void addListener(StateUpdateRegistrator device, Refreshable refreshable) {
        listeners.add(new Pair<StateUpdateRegistrator, Refreshable>(device, refreshable));
    }

    @Override
    public Collection<Pair<StateUpdateRegistrator, Refreshable>> getListeners() {
        // Returns the live set rather than a copy.
        return listeners;
    }

    @Override
    public void onItemsChanged(Collection items) {
        ListenerNotifier.notifyCollectionChanged(this, items);
    }

    @Override
    public void onPause() {
        ListenerNotifier.notifyChangedQuietly(this);
    }

    @Override
    public void onResume() {
        ListenerNotifier.notifyChanged(this);
    }

}
