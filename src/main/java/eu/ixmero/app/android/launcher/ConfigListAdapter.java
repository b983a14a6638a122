/*
 * Adapts the stored config ids, sorted by ConfigUtils, into list rows. Each row has a customer
 * logo, a first line with the config's description and a second line with its cloud id. Rows are
 * recycled through a ViewHolder kept in the view's tag. refresh reloads the ids from ConfigUtils
 * after configs are added or removed.
 */
package eu.ixmero.app.android.launcher;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.util.Customer;
import eu.ixmero.util.CustomerConfig;
import eu.ixmero.util.DeviceIds;

import java.util.List;

public final class ConfigListAdapter extends ArrayAdapter<String> {

    ConfigListAdapter(final Context context) {

        this(context, ConfigUtils.getSortedConfigIds());
    }

    private ConfigListAdapter(final Context context, final List<String> configIds) {

        // The resource id is -1 because getView is overridden and inflates its own layout, so
        // ArrayAdapter never creates the row views itself.
        super(context, -1, configIds);
    }

    @Override
    public final View getView(final int position, final View recycled, final ViewGroup container) {

        ViewHolder        viewHolder;
        View view = recycled;

        if (recycled == null) {
            view       = LayoutInflater.from(this.getContext()).inflate(R.layout.config_list_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.firstLineView = (TextView) view.findViewById(R.id.firstLine);
            // The theme's text colours are captured right after inflation, before any setTextColor
            // call, so a recycled row can get them back after it showed the gray placeholder.
            viewHolder.themeTextColors = viewHolder.firstLineView.getTextColors();
            viewHolder.secondLineView = (TextView) view.findViewById(R.id.secondLine);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Each row looks up its customer by config id to choose the small logo.
        Customer customer = Customer.fromId(ConfigUtils.getCustomer(this.getItem(position)));

        viewHolder.iconView.setImageResource(ThemeManager.getCustomerSmallLogo(customer));

        if (CustomerConfig.hidesConfigIcons()){
            viewHolder.iconView.setVisibility(View.GONE);
        }

        String configDescription = ConfigUtils.getConfigDescription(this.getItem(position));

        // A null or empty description shows the "hold to edit" hint in dark gray, pointing the
        // user to the long-press edit dialog.
        if(configDescription != null && !configDescription.isEmpty()) {

            viewHolder.firstLineView.setText(configDescription);

            // If the customer setting does not keep the theme colour, a described row uses the
            // light theme's primary text colour; otherwise it uses the saved theme colours.
            if(!CustomerConfig.keepsThemeTextColor()) {

                viewHolder.firstLineView.setTextColor(ContextCompat.getColor(this.getContext(), android.R.color.primary_text_light));
            } else {

                viewHolder.firstLineView.setTextColor(viewHolder.themeTextColors);
            }
        } else {

            viewHolder.firstLineView.setText(this.getContext().getString(R.string.hold_to_edit));
            viewHolder.firstLineView.setTextColor(ContextCompat.getColor(this.getContext(), android.R.color.darker_gray));
        }

        // The second line always shows the cloud id derived from the config id, even when there is
        // no description.
        viewHolder.secondLineView.setText(DeviceIds.toCloudId(this.getItem(position)));

        return view;
    }

    /**
     * Rebuilds the rows from the current sorted ids, so rows for removed configs disappear and new
     * configs show up in sorted order.
     */
    public final void refresh() {

        this.clear();
        this.addAll(ConfigUtils.getSortedConfigIds());
        this.notifyDataSetChanged();
    }

    /**
     * Holds the row's child views and its original text colours, so a recycled row is refilled
     * without calling findViewById again.
     */
    static final class ViewHolder {

        TextView  firstLineView;
        ColorStateList themeTextColors;
        ImageView iconView;
        TextView  secondLineView;
    }
}
