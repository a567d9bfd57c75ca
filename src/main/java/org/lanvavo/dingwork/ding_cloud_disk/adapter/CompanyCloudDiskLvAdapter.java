/*
 * Fills a list of company and team cloud disks, one row per disk, in one of two modes fixed at
 * construction. The storage mode shows used over total space plus either a validity date or an
 * expiry notice. The selection mode hides that panel and, when isApproveSelectFile is true, shows
 * how many files have been chosen in each disk. getView reuses row views through the ViewHolder
 * kept in each view's tag.
 */
package org.lanvavo.dingwork.ding_cloud_disk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirobex.filemanager.FileUtils2;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.ding_cloud_disk.entity.DingDiskList;

import xtom.frame.XtomAdapter;

public class CompanyCloudDiskLvAdapter extends XtomAdapter {

    /**
     * True selects the storage mode; only the four-argument constructor turns it off.
     */
    boolean isShowMemory = true;
    /**
     * Read only in selection mode, where it decides whether the chosen-file count is shown.
     */
    boolean isApproveSelectFile=true;

    Context context;
    ArrayList<DingDiskList.DiskListBean> datas;

    public CompanyCloudDiskLvAdapter(Context context, ArrayList<DingDiskList.DiskListBean> datas) {
        super(context);
        this.context = context;
        this.datas = datas;
        isShowMemory=true;
    }
    /**
     * Always builds the selection mode: the memory panel is hidden, and isApproveSelectFile
     * decides whether the chosen-file count appears.
     */
    public CompanyCloudDiskLvAdapter(Context context, ArrayList<DingDiskList.DiskListBean> datas,boolean isShowMemory,boolean isApproveSelectFile) {
        super(context);
        this.context = context;
        this.datas = datas;
        this.isShowMemory=false;
        this.isApproveSelectFile=isApproveSelectFile;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final DingDiskList.DiskListBean data = datas.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_company_cloud_disk_lv, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The first row has no divider above it, so lines appear only between rows. Both branches
        // are set because views are recycled.
        if (position == 0) {
            viewHolder.cloudDiskLine.setVisibility(View.GONE);

        } else {
            viewHolder.cloudDiskLine.setVisibility(View.VISIBLE);
        }
        viewHolder.diskName.setText(data.getGroup_name());
        // Group type 1 gets the company icon and 2 the team icon; any other value leaves whatever
        // image the view already had.
        if ("1".equals(data.getGroup_type())) {
            viewHolder.cloudDiskImg.setImageResource(R.drawable.disk_company_icon);
        } else if ("2".equals(data.getGroup_type())) {
            viewHolder.cloudDiskImg.setImageResource(R.drawable.disk_team_icon);
        }

        if(isShowMemory) {
            viewHolder.memoryLl.setVisibility(View.VISIBLE);
            // Both figures go through FileUtils2.formatFileSize and are joined as used/capacity.
            viewHolder.memoryTv.setText(FileUtils2.formatFileSize(data.getUsed()) + "/" +
                    FileUtils2.formatFileSize(data.getCapacity()));

            // An empty expiration means no pending expiry: the notice is hidden, and the validity
            // line shows end_date when there is one. 0 means the expansion has run out, and any
            // other value is taken as days left, so 3 shows 3天后到期. Both of these hide the validity
            // line, so at most one of the two lines is visible.
            if (TextUtils.isEmpty(data.getExpiration())) {

                viewHolder.memoryEndTimeTv.setVisibility(View.GONE);

                if (TextUtils.isEmpty(data.getEnd_date())) {
                    viewHolder.memoryValidityTimeTv.setVisibility(View.GONE);
                } else {
                    viewHolder.memoryValidityTimeTv.setVisibility(View.VISIBLE);
                    viewHolder.memoryValidityTimeTv.setText("有效期" + data.getEnd_date());
                }

            } else if ("0".equals(data.getExpiration())) {
                viewHolder.memoryEndTimeTv.setVisibility(View.VISIBLE);
                viewHolder.memoryEndTimeTv.setText("扩容已过期");
                viewHolder.memoryValidityTimeTv.setVisibility(View.GONE);
            } else {
                viewHolder.memoryEndTimeTv.setVisibility(View.VISIBLE);
                viewHolder.memoryEndTimeTv.setText(data.getExpiration() + "天后到期");
                viewHolder.memoryValidityTimeTv.setVisibility(View.GONE);

            }
        }else {
            viewHolder.memoryLl.setVisibility(View.GONE);
            if(isApproveSelectFile)
            {
                viewHolder.selectFileNumLl.setVisibility(View.VISIBLE);
                // getSelectFiles must not be null here. An empty selection clears the text so a
                // recycled row does not keep another disk's count.
                if (data.getSelectFiles().size()>0) {
                    viewHolder.selectFileNumTv.setText("已选："+data.getSelectFiles().size()+"个文件");
                }else {
                    viewHolder.selectFileNumTv.setText("");
                }
            }else {
                viewHolder.selectFileNumLl.setVisibility(View.GONE);

            }
        }
        return convertView;
    }

    public static class ViewHolder {
        public View rootView;
        public ImageView cloudDiskLine;
        public ImageView cloudDiskImg;
        public TextView diskName;
        public TextView memoryTv;
        public TextView memoryEndTimeTv;
        public TextView memoryValidityTimeTv;
        public TextView selectFileNumTv;
        public LinearLayout memoryLl;
        public LinearLayout selectFileNumLl;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.cloudDiskLine = (ImageView) rootView.findViewById(R.id.cloudDiskLine);
            this.cloudDiskImg = (ImageView) rootView.findViewById(R.id.cloudDiskImg);
            this.diskName = (TextView) rootView.findViewById(R.id.diskName);
            this.memoryTv = (TextView) rootView.findViewById(R.id.memoryTv);
            this.memoryEndTimeTv = (TextView) rootView.findViewById(R.id.memoryEndTimeTv);
            this.memoryValidityTimeTv = (TextView) rootView.findViewById(R.id.memoryValidityTimeTv);
            this.memoryLl = (LinearLayout) rootView.findViewById(R.id.memoryLl);
            this.selectFileNumTv = (TextView) rootView.findViewById(R.id.selectFileNumTv);
            this.selectFileNumLl = (LinearLayout) rootView.findViewById(R.id.selectFileNumLl);
        }

    }
}
