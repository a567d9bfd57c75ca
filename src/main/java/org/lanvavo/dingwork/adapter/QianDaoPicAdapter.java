package org.lanvavo.dingwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brirobex.photopicker.activity.ShowPicAnimationActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.RoundCenterDisplayer;

public class QianDaoPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cast from the constructor's Context, so the adapter must be created with an Activity or the
     * constructor throws ClassCastException.
     */
    private Activity mActivity;
    ArrayList<String> waterPicsAddress;
    DisplayImageOptions options;
    /**
     * Index-aligned with waterPicsAddress; showBigPics reads allView.get(i) for every path, so
     * each position must have been bound at least once before a tap.
     */
    private ArrayList<ImageView> allView = new ArrayList();
    private LayoutInflater mInflater;

    private boolean showDelete = true;

    public QianDaoPicAdapter(ArrayList<String> waterPicsAddress, Context mContext) {
        this.waterPicsAddress = waterPicsAddress;
        mActivity = (Activity) mContext;
        mInflater = LayoutInflater.from(mContext);
        // Memory and disk caching are both off, so every bind decodes the file again.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .displayer(new RoundCenterDisplayer(6)) // 设置成圆角图片
                .build(); // 构建完成
    }

    @Override
    public int getItemCount() {
        return waterPicsAddress.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder0 holder = new ViewHolder0(mInflater.inflate(R.layout.item_qd_img, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        ViewHolder0 holder = (ViewHolder0) holder0;

        // Applied on each bind, so a setShowDelete change only shows on cells bound after it.
        holder.delete.setVisibility(isShowDelete() ? View.VISIBLE : View.GONE);

        // The list holds bare file-system paths, so the scheme is added here for ImageLoader.
        ImageLoader.getInstance().displayImage("file://" + waterPicsAddress.get(position), holder.pictureimg, options);

        // Pads the list with the current view until the index exists, so the set below cannot
        // throw; binding position 3 into an empty list adds four entries, then overwrites slot 3.
        while (allView.size() <= position) {
            allView.add(holder.pictureimg);
        }
        allView.set(position, holder.pictureimg);

        // The position is read from the tag at click time, so the listener follows the last
        // position this holder was bound to.
        holder.pictureimg.setTag(R.id.TAG, position);
        holder.pictureimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag(R.id.TAG);

                showBigPics(index);

            }
        });

        holder.delete.setTag(R.id.TAG, position);
        holder.delete.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag(R.id.TAG);

                // Only posts a message with type "deletephoto" and the tapped index;
                // waterPicsAddress is not changed here.
                JSONObject json = new JSONObject();
                try {
                    json.put("type", "deletephoto");
                    json.put("position", index);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(json);
            }
        });
    }

    public ArrayList<ImageView> getAllView() {
        return allView;
    }

    class ViewHolder0 extends RecyclerView.ViewHolder {
        ImageView pictureimg, delete;

        public ViewHolder0(View itemView) {
            super(itemView);
            pictureimg = (ImageView) itemView.findViewById(R.id.pictureimg);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }
    }

    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    public void showBigPics(int index) {
        // Builds one ImageInfos per path, pairing path i with allView entry i, through whichever
        // base activity class hosts the adapter.
        final ArrayList<ImageView> vImageViewAddress = getAllView();
        ArrayList<ImageInfos> bigImageInfolist = new ArrayList<ImageInfos>();

        int i = 0;
        if (mActivity instanceof BaseCompatActivity) {
            for (String imgurl : waterPicsAddress) {
                bigImageInfolist.add(((BaseCompatActivity) mActivity).getImageInfos(vImageViewAddress.get(i), "file://" + imgurl, ""));
                i++;
            }
        } else if (mActivity instanceof BaseActivity) {
            for (String imgurl : waterPicsAddress) {
                bigImageInfolist.add(((BaseActivity) mActivity).getImageInfos(vImageViewAddress.get(i), "file://" + imgurl, ""));
                i++;
            }
        }

        // If the activity is neither base class, the list stays empty and the viewer is still
        // started with the index.
        ShowPicAnimationActivity.startAcvity(mActivity, index, bigImageInfolist);
    }

    public boolean isShowDelete() {
        return showDelete;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }
}
