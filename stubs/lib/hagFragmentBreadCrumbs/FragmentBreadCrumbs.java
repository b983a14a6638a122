package lib.hagFragmentBreadCrumbs;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

/**
 * Stand-in for the breadcrumb view of the fragment back stack (the library is not served): a row
 * of texts, the parent title first (its click goes to the given listener), then the bread-crumb
 * titles of the last back-stack entries, at most maxVisible of them. It follows the stack as it
 * changes; a click on an entry pops the stack back to it.
 */
public class FragmentBreadCrumbs extends LinearLayout implements FragmentManager.OnBackStackChangedListener {
    private FragmentManager manager;
    private CharSequence parentTitle;
    private View.OnClickListener parentListener;
    private int maxVisible = -1;

    public FragmentBreadCrumbs(Context context) {
        this(context, null);
    }

    public FragmentBreadCrumbs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setActivity(Activity activity, FragmentManager manager) {
        if (this.manager != null) {
            this.manager.removeOnBackStackChangedListener(this);
        }
        this.manager = manager;
        manager.addOnBackStackChangedListener(this);
        update();
    }

    public void setParentTitle(CharSequence title, View.OnClickListener listener) {
        parentTitle = title;
        parentListener = listener;
        update();
    }

    public void setMaxVisible(int maxVisible) {
        this.maxVisible = maxVisible;
        update();
    }

    @Override
    public void onBackStackChanged() {
        update();
    }

    private void update() {
        removeAllViews();
        if (parentTitle != null) {
            addCrumb(parentTitle, parentListener);
        }
        if (manager == null) {
            return;
        }
        final int count = manager.getBackStackEntryCount();
        final int first = maxVisible < 0 ? 0 : Math.max(0, count - maxVisible);
        for (int i = first; i < count; i++) {
            final FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(i);
            final CharSequence title = entry.getBreadCrumbTitle() != null ? entry.getBreadCrumbTitle() : entry.getName();
            final int id = entry.getId();
            addCrumb(" > " + (title == null ? "" : title), i == count - 1 ? null : v -> manager.popBackStack(id, 0));
        }
    }

    private void addCrumb(CharSequence text, View.OnClickListener listener) {
        final TextView view = new TextView(getContext());
        view.setText(text);
        view.setOnClickListener(listener);
        addView(view);
    }
}
