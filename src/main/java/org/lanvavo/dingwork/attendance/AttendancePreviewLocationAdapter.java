/*
 * Lists candidate locations, each row showing the caption, the distance in kilometres and an icon.
 * The row at the selected position is highlighted with the selected icon and darker text. Rows are
 * recycled, and their views are kept in a holder stored under the R.id.TAG key. The data and the
 * selection can be replaced from outside, but only resetitemsimg refreshes the list by itself.
 */
package org.lanvavo.dingwork.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.attendance.AttendancePreviewLocationActivity.Location;

import xtom.frame.XtomAdapter;

public class AttendancePreviewLocationAdapter extends XtomAdapter {

    private BaseActivity mActivity;
    private List<Location> poiitems;
    private View fatherView;
    /**
     * Defaults to 0, so the first row is highlighted until the selection changes.
     */
    private int selected_position = 0;

    public AttendancePreviewLocationAdapter(Context context,
                                            List<Location> poiitems, View fatherview) {
        super(context);
        this.poiitems = poiitems;
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        mActivity = (BaseActivity) context;
        this.fatherView = fatherview;
    }

    /**
     * Only replaces the reference. The caller must call notifyDataSetChanged or resetitemsimg to
     * redraw.
     */
    public void setListData(List<Location> poiitems) {
        this.poiitems = poiitems;
    }

    /**
     * Does not redraw. Use resetitemsimg to change the selection and refresh at once.
     */
    public void setselectpos(int selectpos) {
        this.selected_position = selectpos;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return poiitems == null ? 0 : poiitems.size();
    }

    public void resetitemsimg(int selected_position) {
        this.selected_position = selected_position;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup arg2) {
        if (convertview == null) {
            // Only new rows are inflated. Recycled rows already carry their holder under R.id.TAG,
            // which setData reads.
            convertview = get(0);
        }
        Location item = poiitems.get(position);
        String address = item.getCaption();
        setData(convertview, position, item, address);
        return convertview;
    }

    private void setData(View view, int position, Location poiitem,
                         String address) {
        ViewHolder h = (ViewHolder) view.getTag(R.id.TAG);
        String distance = poiitem.getDistance();
        h.poi_address.setText(address);
        // Adds the unit only when isNull does not flag the value, so "1.2" becomes "1.2km".
        if (!isNull(distance)) {
            distance = distance + "km";
        }
        h.poi_distance.setText(distance);

        // A single position is highlighted. Every other row is reset to the normal icon and
        // lighter text, because rows are reused.
        if (position == selected_position) {
            h.poi_ico.setImageResource(R.drawable.attendance_location_left_selected);
            h.poi_address.setTextColor(mContext.getResources().getColor(
                    R.color.gray55));
        } else {
            h.poi_ico.setImageResource(R.drawable.attendance_location_left_normal);
            h.poi_address.setTextColor(mContext.getResources().getColor(
                    R.color.grayAA));
        }
    }

    private View get(int paramInt) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.listitem_attendace_preview_location_item, null);
        ViewHolder viewHolder = new ViewHolder();
        findView(viewHolder, view);
        view.setTag(R.id.TAG, viewHolder);
        return view;
    }

    private void findView(ViewHolder h, View view) {
        h.poi_distance = (TextView) view.findViewById(R.id.distance);
        h.poi_address = (TextView) view.findViewById(R.id.poi_address);
        h.poi_ico = (ImageView) view.findViewById(R.id.loc_img);
    }

    private static class ViewHolder {
        TextView poi_distance;
        TextView poi_address;
        ImageView poi_ico;
    }

}
