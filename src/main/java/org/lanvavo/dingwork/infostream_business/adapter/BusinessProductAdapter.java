/*
 * Shows a list of ProductBean records in a RecyclerView and picks one of three row layouts from
 * the comma-separated image field of each record. getItemViewType chooses the layout,
 * onCreateViewHolder inflates it into the matching holder, and onBindViewHolder fills the fields
 * shared through ViewHolderBase before it loads the images for that holder type with Glide. Rows
 * are read from datas, which setDatas replaces as a whole before every row is redrawn. Row taps go
 * to the listener set through setOnItemClickSomeThingListener.
 */
package org.lanvavo.dingwork.infostream_business.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream_business.entity.ProductBean;
import org.lanvavo.dingwork.view.RoundImageView;

public class BusinessProductAdapter extends RecyclerView.Adapter {
    /**
     * Holds the list passed in, not a copy, because the constructor and setDatas assign the
     * reference; getItemCount treats a null list as zero rows.
     */
    ArrayList<ProductBean> datas = new ArrayList<>();
    /**
     * Used both to inflate row layouts and as the Glide request scope.
     */
    Context context;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; each maps to
     * its own layout and holder class.
     */
    static final int TYPE_NO_PIC = 0;
    static final int TYPE_ONE_PIC = 1;
    static final int TYPE_THREE_PIC = 2;
    /**
     * May stay null; the click handler checks it before each call, so taps do nothing until a
     * listener is set.
     */
    OnItemClickSomeThingListener onItemClickSomeThingListener;

    public BusinessProductAdapter(Context context, ArrayList<ProductBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Swaps in the new list and redraws every row, since no finer-grained change notice is sent.
     */
    public void setDatas(ArrayList<ProductBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a viewType outside the three codes, and getItemViewType returns
        // nothing else.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_NO_PIC:
                View viewNoPic = LayoutInflater.from(context).inflate(R.layout.item_business_product_no_pic, parent, false);
                viewHolder = new ViewHolderNoPic(viewNoPic);
                break;
            case TYPE_ONE_PIC:
                View viewOnePic = LayoutInflater.from(context).inflate(R.layout.item_business_product_one_pic, parent, false);
                viewHolder = new ViewHolderOnePic(viewOnePic);
                break;
            case TYPE_THREE_PIC:
                View viewThreePic = LayoutInflater.from(context).inflate(R.layout.item_business_product_three_pic, parent, false);
                viewHolder = new ViewHolderThreePic(viewThreePic);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Every holder this adapter creates extends ViewHolderBase, so this cast holds for all
        // three layouts.
        ViewHolderBase viewHolderBase = (ViewHolderBase) holder;
        ProductBean productBean = datas.get(position);
        // The top line is hidden on the first row only and shown again on all others, because a
        // recycled row keeps whatever visibility it had.
        if (position == 0) {
            viewHolderBase.topLine.setVisibility(View.GONE);
        } else {
            viewHolderBase.topLine.setVisibility(View.VISIBLE);
        }
        viewHolderBase.productName.setText(datas.get(position).getTitle());
        // The business row is hidden for every item in this list.
        viewHolderBase.productBusinessLl.setVisibility(View.GONE);
        // A null or empty score shows as 0 with the same suffix, rather than an empty string or
        // the text "null".
        if (TextUtils.isEmpty(productBean.getScore())) {
            viewHolderBase.productScore.setText(0 + "分");
        } else {
            viewHolderBase.productScore.setText(productBean.getScore() + "分");
        }
        // Labels come from the comma-separated service field; each label that gets no text is
        // hidden so that a recycled row shows no stale label.
        if (TextUtils.isEmpty(productBean.getServiceThree())) {
            viewHolderBase.productLabel1.setVisibility(View.GONE);
            viewHolderBase.productLabel2.setVisibility(View.GONE);
            viewHolderBase.productLabel3.setVisibility(View.GONE);
        } else if (!productBean.getServiceThree().contains(",")) {
            viewHolderBase.productLabel1.setVisibility(View.VISIBLE);
            viewHolderBase.productLabel2.setVisibility(View.GONE);
            viewHolderBase.productLabel3.setVisibility(View.GONE);
            viewHolderBase.productLabel1.setText(productBean.getServiceThree());
        } else {
            // Any count other than 1 or 2 fills all three labels, and parts after the third are
            // ignored. For example, "A,B,C,D" shows A, B and C.
            String[] split = productBean.getServiceThree().split(",");
            // split drops trailing empty parts, so "A," reaches here with length 1 and shows only
            // A, while ",A" gives two parts with an empty first label.
            if (split.length == 1) {
                viewHolderBase.productLabel1.setVisibility(View.VISIBLE);
                viewHolderBase.productLabel2.setVisibility(View.GONE);
                viewHolderBase.productLabel3.setVisibility(View.GONE);
                viewHolderBase.productLabel1.setText(split[0]);
            } else if (split.length == 2) {
                viewHolderBase.productLabel1.setVisibility(View.VISIBLE);
                viewHolderBase.productLabel2.setVisibility(View.VISIBLE);
                viewHolderBase.productLabel3.setVisibility(View.GONE);
                viewHolderBase.productLabel1.setText(split[0]);
                viewHolderBase.productLabel2.setText(split[1]);
            } else {
                viewHolderBase.productLabel1.setVisibility(View.VISIBLE);
                viewHolderBase.productLabel2.setVisibility(View.VISIBLE);
                viewHolderBase.productLabel3.setVisibility(View.VISIBLE);
                viewHolderBase.productLabel1.setText(split[0]);
                viewHolderBase.productLabel2.setText(split[1]);
                viewHolderBase.productLabel3.setText(split[2]);
            }
        }
        // No-picture rows need nothing beyond the shared fields bound above.
        if (holder instanceof ViewHolderNoPic) {
            ViewHolderNoPic viewHolderNoPic = ((ViewHolderNoPic) holder);
        } else if (holder instanceof ViewHolderOnePic) {
            ViewHolderOnePic viewHolderOnePic = ((ViewHolderOnePic) holder);
            // getImg is non-empty here because getItemViewType gives this holder only then. With
            // several entries the one-picture row shows the first, so "a.jpg,b.jpg" loads a.jpg.
            // An entry that starts with "http" is loaded as given, and any other is treated as a
            // path appended to a fixed base address.
            if (productBean.getImg().contains(",")) {
                String[] split = productBean.getImg().split(",");
                if (split[0].startsWith("http")) {
                    GlideApp.with(context).load(split[0]).into(viewHolderOnePic.pic);
                } else {
                    GlideApp.with(context).load("https://media.example/" + (split[0])).into(viewHolderOnePic.pic);
                }
            } else {
                if (productBean.getImg().startsWith("http")) {
                    GlideApp.with(context).load(productBean.getImg()).into(viewHolderOnePic.pic);
                } else {
                    GlideApp.with(context).load("https://media.example/" + (productBean.getImg())).into(viewHolderOnePic.pic);
                }
            }
        } else if (holder instanceof ViewHolderThreePic) {
            ViewHolderThreePic viewHolderThreePic = ((ViewHolderThreePic) holder);
            // getItemViewType gives this holder only when the split has exactly three parts, so
            // the else branch loads all three pictures.
            String[] split = productBean.getImg().split(",");
            // With two parts the third picture is set INVISIBLE, which keeps its space in the row,
            // unlike GONE.
            if (split.length == 2) {
                viewHolderThreePic.pic_1.setVisibility(View.VISIBLE);
                viewHolderThreePic.pic_2.setVisibility(View.VISIBLE);
                viewHolderThreePic.pic_3.setVisibility(View.INVISIBLE);
                if (split[0].startsWith("http")) {
                    GlideApp.with(context).load(split[0]).into(viewHolderThreePic.pic_1);
                } else {
                    GlideApp.with(context).load("https://media.example/" + split[0]).into(viewHolderThreePic.pic_1);
                }
                if (split[1].startsWith("http")) {
                    GlideApp.with(context).load(split[1]).into(viewHolderThreePic.pic_2);
                } else {
                    GlideApp.with(context).load("https://media.example/" + split[1]).into(viewHolderThreePic.pic_2);
                }
            } else {
                viewHolderThreePic.pic_1.setVisibility(View.VISIBLE);
                viewHolderThreePic.pic_2.setVisibility(View.VISIBLE);
                viewHolderThreePic.pic_3.setVisibility(View.VISIBLE);
                if (split[0].startsWith("http")) {
                    GlideApp.with(context).load(split[0]).into(viewHolderThreePic.pic_1);
                } else {
                    GlideApp.with(context).load("https://media.example/" + split[0]).into(viewHolderThreePic.pic_1);
                }
                if (split[1].startsWith("http")) {
                    GlideApp.with(context).load(split[1]).into(viewHolderThreePic.pic_2);
                } else {
                    GlideApp.with(context).load("https://media.example/" + split[1]).into(viewHolderThreePic.pic_2);
                }
                if (split[2].startsWith("http")) {
                    GlideApp.with(context).load(split[2]).into(viewHolderThreePic.pic_3);
                } else {
                    GlideApp.with(context).load("https://media.example/" + split[2]).into(viewHolderThreePic.pic_3);
                }
            }
        }
        // The listener gets the position passed to this bind, captured by the final parameter; a
        // new listener is set on every bind, so a recycled row reports its current position.
        viewHolderBase.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickSomeThingListener != null) {
                    onItemClickSomeThingListener.clickItemListener(position);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Null or empty images give TYPE_NO_PIC, no comma gives TYPE_ONE_PIC, and exactly three
        // comma parts give TYPE_THREE_PIC. Any other count falls back to one picture: "a,b" and
        // "a,b,c,d" both give TYPE_ONE_PIC, as does "a,b,c," because split drops the trailing
        // empty part and leaves three parts, which gives TYPE_THREE_PIC instead.
        ProductBean productBean = datas.get(position);
        if (TextUtils.isEmpty(productBean.getImg())) {
            //nothing
            return TYPE_NO_PIC;
        } else {
            if (!productBean.getImg().contains(",")) {
                //one pic
                return TYPE_ONE_PIC;
            } else {
                //three pic
                String[] split = productBean.getImg().split(",");
                if (split.length == 3) {
                    return TYPE_THREE_PIC;
                } else {
                    return TYPE_ONE_PIC;
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Looks up the views shared by all three row layouts once per holder so that binding avoids
     * repeated findViewById calls; a layout lacking one of these ids leaves that field null.
     */
    public static class ViewHolderBase extends RecyclerView.ViewHolder {
        public View topLine;
        public View rootView;
        public TextView productName;
        public TextView productBusinessTv;
        public LinearLayout productBusinessLl;
        public TextView productScore;
        public TextView productLabel1;
        public TextView productLabel2;
        public TextView productLabel3;

        public ViewHolderBase(View itemView) {
            super(itemView);
            rootView = itemView;
            topLine = itemView.findViewById(R.id.topLine);
            productName = (TextView) itemView.findViewById(R.id.productName);
            productBusinessTv = (TextView) itemView.findViewById(R.id.productBusinessTv);
            productBusinessLl = (LinearLayout) itemView.findViewById(R.id.productBusinessLl);
            productScore = (TextView) itemView.findViewById(R.id.productScore);
            productLabel1 = (TextView) itemView.findViewById(R.id.productLabel1);
            productLabel2 = (TextView) itemView.findViewById(R.id.productLabel2);
            productLabel3 = (TextView) itemView.findViewById(R.id.productLabel3);
        }
    }

    /**
     * Adds no views; it is a separate class so that onBindViewHolder can tell row kinds apart with
     * instanceof.
     */
    public static class ViewHolderNoPic extends ViewHolderBase {

        public ViewHolderNoPic(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolderOnePic extends ViewHolderBase {
        public RoundImageView pic;

        public ViewHolderOnePic(View itemView) {
            super(itemView);
            pic = (RoundImageView) itemView.findViewById(R.id.pic);
        }
    }

    /**
     * The three image views are filled left to right from the first three image entries.
     */
    public static class ViewHolderThreePic extends ViewHolderBase {
        public LinearLayout threePicLl;
        public RoundImageView pic_1;
        public RoundImageView pic_2;
        public RoundImageView pic_3;

        public ViewHolderThreePic(View itemView) {
            super(itemView);
            pic_1 = (RoundImageView) itemView.findViewById(R.id.pic_1);
            pic_2 = (RoundImageView) itemView.findViewById(R.id.pic_2);
            pic_3 = (RoundImageView) itemView.findViewById(R.id.pic_3);
            threePicLl = (LinearLayout) itemView.findViewById(R.id.threePicLl);
        }
    }

    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }

    /**
     * Callback for row taps; the position passed is the one the row had when it was last bound.
     */
    public interface OnItemClickSomeThingListener {
        void clickItemListener(int position);
    }
}
