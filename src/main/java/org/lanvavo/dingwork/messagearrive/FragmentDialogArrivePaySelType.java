/*
 * Shows a bottom dialog for choosing among three payment options: the PAY_TYPE_WECHAT,
 * PAY_TYPE_ALI and PAY_TYPE_DING rows. The arguments money, rate, rechargeHint and payIndex fill
 * the header and preselect a row. setSelPayMethod marks the chosen row. For the PAY_TYPE_DING row,
 * it compares the amount with the coin balance kept in preferences and turns the button into a
 * recharge prompt when the balance falls short. Confirming dismisses the dialog. It then either
 * reports the chosen pay type to PaySelListener or opens WalletActivity to top up.
 */
package org.lanvavo.dingwork.messagearrive;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.WalletActivity;

import xtom.frame.util.PreferenceUtil;

public class FragmentDialogArrivePaySelType extends DialogFragment implements View.OnClickListener {
    /**
     * These are the values passed to PaySelListener.pay. The rows are listed in the order 2, 1, 3,
     * so the values differ from row positions.
     */
    public static final int PAY_TYPE_WECHAT=2;
    public static final int PAY_TYPE_ALI=1;
    public static final int PAY_TYPE_DING=3;
    private View cancel;
    private TextView okbtn;
    private TextView moneyView;
    private TextView rateView;

    private PaySelAdapter paySelAdapter;
    private PaySelListener paySelListener;
    /**
     * This is a row position, not a pay type. The default 2 selects the third row, the
     * PAY_TYPE_DING option.
     */
    private int paySelIndex = 2;
    /**
     * Reset to true on every selection. It becomes false only when the coin check finds the
     * balance too low.
     */
    private boolean isDingcoinEnougn = true;// 是否可以直接选择叮点付款
    private String rechargeHint;//余额不足时提示语

    public FragmentDialogArrivePaySelType() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogAnimation;
        window.setAttributes(lp);
        // An empty ColorDrawable is transparent, so only the inflated layout is visible at the
        // bottom of the screen.
        window.setBackgroundDrawable(new ColorDrawable());
        View view = inflater.inflate(R.layout.dialog_arrive_message_recharge_paysel, null);
        cancel = (View) view.findViewById(R.id.cancel);
        okbtn = (TextView) view.findViewById(R.id.ok_btn);
        moneyView = (TextView) view.findViewById(R.id.money);
        rateView = (TextView) view.findViewById(R.id.rate);

        // getArguments() must not be null. A missing payIndex falls back to row 2.
        paySelIndex = getArguments().getInt("payIndex",2);
        moneyView.setText("￥"+getArguments().getString("money"));
        String rate = getArguments().getString("rate");
        if(!TextUtils.isEmpty(rate)){
          rateView.setText(rate);
          rateView.setVisibility(View.VISIBLE);
        }
        rechargeHint = getArguments().getString("rechargeHint");

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.pay_list);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        ArrayList<PayMode> payModes = new ArrayList<>();
        payModes.add(new PayMode(PAY_TYPE_WECHAT,R.drawable.icon_pay_wechat,"微信"));
        payModes.add(new PayMode(PAY_TYPE_ALI,R.drawable.icon_pay_ali,"支付宝"));
        payModes.add(new PayMode(PAY_TYPE_DING,R.drawable.icon_pay_ding,"盯点"));
        paySelAdapter = new PaySelAdapter(R.layout.item_arrive_message_paysel, payModes);
        rv.setAdapter(paySelAdapter);
        paySelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
               setSelPayMethod(adapter,position);
            }
        });
        cancel.setOnClickListener(this);
        okbtn.setOnClickListener(this);
        // Applies the preselected row before the first tap, so the check mark and button state
        // already match it.
        setSelPayMethod(paySelAdapter,paySelIndex);
        return view;
    }

    private void setSelPayMethod(BaseQuickAdapter adapter,int position) {

        paySelAdapter.setSelIndex(position);
        PayMode item = (PayMode) adapter.getItem(position);
        // Each selection starts from the normal confirm state, so moving away from a short coin
        // option restores the confirm button.
        isDingcoinEnougn = true;
        okbtn.setText("确认支付");
        okbtn.setTextColor(getResources().getColor(R.color.white));
        okbtn.setBackgroundResource(R.drawable.bg_green_cornor2);
        if(PAY_TYPE_DING == item.getPayType()){
            // The balance is stored under a key built from the saved userId, for example
            // coin_num_42 for user 42. A missing or empty value counts as 0.
            String key = "coin_num_" + PreferenceUtil.getString2(getActivity(), "userId");
            String dingCoinNum = PreferenceUtil.getString2(getActivity(),key);
            dingCoinNum=(dingCoinNum==null ||dingCoinNum.isEmpty())?"0":dingCoinNum;
            try {
                Float money = Float.parseFloat(getArguments().getString("money"));
                Float currDingcoin = Float.parseFloat(dingCoinNum);
                // The balance counts as short only when money exceeds it. Money 5.0 with balance
                // 3.5 gives 1.5 > 0 and shows the recharge prompt, while equal values pass.
                if(Float.valueOf(money-currDingcoin)>0){
                    isDingcoinEnougn = false;
                    if(!TextUtils.isEmpty(rechargeHint)) {
                        okbtn.setText(rechargeHint);
                    }else {
                        okbtn.setText("余额不足，去充值");
                    }
                    okbtn.setTextColor(getResources().getColor(R.color.dwork_green4));
                    okbtn.setBackgroundResource(R.drawable.bg_green_white_cornor);
                }

            }catch (NumberFormatException we){
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
              dismiss();
                break;
            case R.id.ok_btn:
                // The dialog is dismissed first in both branches. pay receives the selected row's
                // pay type, for example 2 for the first row.
                dismiss();
                if(isDingcoinEnougn){
                    if(paySelListener!=null){
                        paySelListener.pay(paySelAdapter.getSelItem().getPayType());
                    }
                }else {
                    //盯点金币不足，转到叮点钱包处充值
                    try{
                        // Passes the amount to the wallet screen as price_icon, together with the
                        // from_arrive_cz flag. Any exception while starting it is swallowed.
                        Intent intent=new Intent(getActivity(), WalletActivity.class);
                        intent.putExtra("from_arrive_cz", true);
                        intent.putExtra("price_icon", getArguments().getString("money"));
                        startActivity(intent);
                    }catch (Exception we){}

                }


                break;

        }
    }


    class PayMode{
     int payType;
     int resid;
     String title;
    public PayMode(int payType, int resid, String title){
        this.payType = payType;
        this.resid = resid;
        this.title = title;
    }

      public PayMode(int resid, String title){
        this.resid = resid;
        this.title = title;
    }

    public int getResid() {
        return resid;
    }

    public void setResid(int resid) {
        this.resid = resid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

        public int getPayType() {
            return payType;
        }

        public void setPayType(int payType) {
            this.payType = payType;
        }
    }


    /**
     * Tracks one selected position and draws it with the checked icon. setSelIndex redraws every
     * row, so the previous check mark is cleared.
     */
    class PaySelAdapter extends BaseQuickAdapter<PayMode, BaseViewHolder> {
        private int selIndex = 0;
        public PaySelAdapter(int layoutResId, @Nullable List<PayMode> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PayMode item) {
            TextView title = helper.getView(R.id.title);
            title.setCompoundDrawablesWithIntrinsicBounds(item.getResid(),0,0,0);
            title.setText(item.getTitle());
            ImageView selBtn = helper.getView(R.id.sel_btn);
            selBtn.setImageResource(selIndex==helper.getLayoutPosition()?
                    R.drawable.arrive_check_checked:
                    R.drawable.arrive_check_normal);
        }
        public void setSelIndex(int position) {
            this.selIndex = position;
            notifyDataSetChanged();
        }

        public int getSelIndex() {
            return selIndex;
        }

        public PayMode getSelItem(){
            // Looks up the row at selIndex in the adapter's current data.
            return getData().get(selIndex);
        }
    }



    public void setPaySelListener(PaySelListener paySelListener) {
        this.paySelListener = paySelListener;
    }

    public interface PaySelListener {
        /**
         * Receives one of the PAY_TYPE_ values, not a row position.
         */
        void pay(int paySelIndex);
    }


}
