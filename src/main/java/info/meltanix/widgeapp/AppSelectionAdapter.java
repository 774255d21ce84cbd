/*
 * Lists ResolveInfo entries in the app chooser, showing each app's label from the package manager
 * instead of the entry's toString text.
 */
package info.meltanix.widgeapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The rows of the app chooser: each installed app's label.
 */
public class AppSelectionAdapter extends ArrayAdapter<ResolveInfo>
{
    private final PackageManager packageManager;

    public AppSelectionAdapter(Context context, int resource, List<ResolveInfo> apps)
    {
        super(context, resource, apps);
        // Kept so every getView call can reuse it for loadLabel.
        packageManager = context.getPackageManager();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The base adapter inflates or reuses the row from the given resource, whose root must be
        // a TextView for this cast to hold.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).loadLabel(packageManager));
        return row;
    }
}
