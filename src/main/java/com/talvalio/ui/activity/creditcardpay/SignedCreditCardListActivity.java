/*
 * Lists the signed credit cards the caller passes in, plus a trailing add-card row, for one order
 * and amount. Tapping a card opens CreditCardVerifyCodeActivity in the pay flow, and tapping the
 * add row opens AddCreditCardActivity. Swiping a card row shows a delete button that, after
 * confirmation, cancels the signing in the background and removes the row on success. The activity
 * and the adapter share one cardItems list, so a removal changes both. Result codes 1008, 1010 and
 * 1011 from either child screen, or a 4001 error here, are passed back to the caller and close the
 * page.
 */
package com.talvalio.ui.activity.creditcardpay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.CommonDialog;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.TaskActivity;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.CardUtils;
import com.talvalio.http.network.BocomPayNetManager;
import com.talvalio.model.CreditCard;
import com.talvalio.util.CommonUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 已签约信用卡列表：选择信用卡支付，或添加新卡
 */
public class SignedCreditCardListActivity extends TaskActivity {
    /**
     * Task id for the background cancel-signing call, passed through executeTaskWithFlag.
     */
    private static final int REQ_DELETE_CARD = 10;

    private int amount;
    private String orderId;
    /**
     * Card rows in the caller's order followed by exactly one TYPE_ADD row; the adapter holds this
     * same list object.
     */
    private List<CardItem> cardItems;

    private SwipeMenuRecyclerView recyclerView;
    private CardAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String activityTitle = getResources().getString(R.string.activity_signed_credit_card_list);
        setPageInfo(this, activityTitle);
        setContentView(R.layout.activity_signed_credit_card_list);

        ((TextView) findViewById(R.id.tv_title)).setText(activityTitle);

        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.rcv_card_list);

        loadCreditCards();
    }

    /**
     * Checks the extras and builds the list in one pass, so onCreate leaves the list unset when
     * any required extra is missing.
     */
    private void loadCreditCards() {
        Intent intent = getIntent();

        // Defaults to -1, so a missing amount fails the check while zero is accepted.
        amount = intent.getIntExtra(Constants.ExtraKey.AMOUNT, -1);
        if (amount < 0) {
            ToastUtils.makeShortToast("缺少必须入参：总支付金额");
            finish();
            return;
        }

        if (intent.hasExtra("orderId")) {
            orderId = intent.getStringExtra("orderId");
        } else {
            ToastUtils.makeShortToast("缺少必须入参：订单号");
            finish();
            return;
        }

        cardItems = new ArrayList<>();
        // Unlike the other two extras, a missing card list both finishes and throws out of
        // onCreate.
        if (!intent.hasExtra("creditCardList")) {
            finish();
            throw new IllegalArgumentException("缺少必须入参：已签约信用卡列表");
        }

        @SuppressWarnings("unchecked")
        List<CreditCard> creditCards = (List<CreditCard>) intent.getSerializableExtra("creditCardList");
        // A null list still leaves the add row, so the page shows only the add-card entry.
        if (creditCards != null) {
            for (CreditCard creditCard : creditCards) {
                cardItems.add(new CardItem(creditCard, CardItem.TYPE_CARD));
            }
        }

        cardItems.add(new CardItem(null, CardItem.TYPE_ADD));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true); // 如果Item高度固定，增加该属性，能够提高性能。
        recyclerView.setItemAnimator(new DefaultItemAnimator()); // 设置Item增加、移除动画。

        // 创建适配器
        adapter = new CardAdapter(cardItems);
        recyclerView.setAdapter(adapter);

        // 添加滑动删除功能
        recyclerView.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                // 添加删除按钮
                if (viewType == CardItem.TYPE_CARD) {
                    swipeRightMenu.addMenuItem(new SwipeMenuItem(SignedCreditCardListActivity.this).setBackgroundDrawable(R.drawable.btn_selector_common_red)
                            .setText(R.string.common_delete)
                            .setTextColor(ContextCompat.getColor(SignedCreditCardListActivity.this, R.color.text_white))
                            .setWidth(DisplayUtils.dpToPx(SignedCreditCardListActivity.this, 75.0F))
                            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    );
                }
            }
        });

        // Item的Menu点击。
        recyclerView.setSwipeMenuItemClickListener(new OnSwipeMenuItemClickListener() {
            @Override
            public void onItemClick(com.yanzhenjie.recyclerview.swipe.Closeable menuBridge, final int position, int menu, int direction) {
                menuBridge.smoothCloseMenu(); // 关闭被点击的菜单。
                // Only card rows have a menu, so the item at this position carries a card.
                final CreditCard creditCard = cardItems.get(position).creditCard;

                // 确认删除
                new CommonDialog.Builder(SignedCreditCardListActivity.this)
                        .setMessage("确认删除该信用卡？")
                        .setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                            @Override
                            public void onPositiveClick(View clickedView) {
                                // 正式删除
                                executeTaskWithFlag(false, REQ_DELETE_CARD, creditCard.getCardId());
                            }

                            @Override
                            public void onNegativeClick(View clickedView) {
                            }
                        })
                        .create().show();
            }
        });
    }

    public void onClick(View v) {
        if (CommonUtil.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.ll_toolbar_left:
                // Passes null, which handleKeyEvent ignores, so the toolbar arrow and the back key
                // both close the page without a result.
                handleKeyEvent(null);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleKeyEvent(KeyEvent rawKey) {
        finish();
        return true;
    }

    @Override
    protected Object doTaskInBackground(int apiCode, Object[] methodParams) throws NormalException {
        if (apiCode == REQ_DELETE_CARD) {
            String cardId = (String) methodParams[0]; //将要解约的卡唯一标识
            return BocomPayNetManager.cancelSign(cardId);
        }
        return super.doTaskInBackground(apiCode, methodParams);
    }

    @Override
    protected void onTaskResult(int apiCode, Object[] methodParams, Object result) throws NormalException {
        super.onTaskResult(apiCode, methodParams, result);

        if (apiCode == REQ_DELETE_CARD) {
            String cardId = String.valueOf(result);
            if (!TextUtils.isEmpty(cardId)) {
                int position = -1;
                // Finds the first row whose card id matches and skips the add row, whose
                // creditCard is null; a null result becomes the string "null", matches no row and
                // removes nothing.
                for (int i = 0; i < cardItems.size(); i++) {
                    CardItem cardItem = cardItems.get(i);
                    // 添加新卡的条目没有信用卡信息
                    if (cardItem != null && cardItem.creditCard != null
                            && cardId.equals(cardItem.creditCard.getCardId())) {
                        position = i;
                        break;
                    }
                }

                if (position >= 0) {
                    cardItems.remove(position);
                    // Removing from the shared list and then notifying at the same index keeps the
                    // adapter's positions in step with cardItems.
                    adapter.notifyItemRemoved(position);
                }
            }
        }
    }

    @Override
    protected void onTaskError(int apiCode, Object[] methodParams, Exception e) {
        // After base error handling, a 4001 code sets 1011 and closes at once, with no delay as in
        // the verify page.
        super.onTaskError(apiCode, methodParams, e);
        if (e instanceof NormalException) {
            // 如果检测到账号失效，则关闭页面（账号失效标志：4001）
            if ("4001".equals(((NormalException) e).getErrCode())) {
                setResult(1011);
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so the same codes from either child screen close this list;
        // 1009 and any other code keep it open.
        super.onActivityResult(requestCode, resultCode, data);
        // 账号失效1011、交易取消1010、支付成功1008 时传递结果并关闭页面，其余不处理
        if (resultCode == 1011) { //账号失效
            setResult(resultCode);
            finish();

        } else if (resultCode == 1010 || resultCode == 1008) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public String getScreenName() {
        return MainApplication.loadString(R.string.event_cxyapp_p_cc_creditCardList);
    }

    /**
     * creditCard is null only for the TYPE_ADD row, and type doubles as the RecyclerView view
     * type.
     */
    class CardItem {
        public static final int TYPE_CARD = 1;
        public static final int TYPE_ADD = 2;

        CreditCard creditCard;
        int type;

        public CardItem(CreditCard creditCard, int type) {
            this.creditCard = creditCard;
            this.type = type;
        }
    }

    class CardViewHolder extends RecyclerView.ViewHolder {
        TextView tvCardNo;

        public CardViewHolder(View view) {
            super(view);
            tvCardNo = (TextView) view.findViewById(R.id.tv_card_no);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 使用选中的信用卡支付
                    CreditCard creditCard = cardItems.get(getAdapterPosition()).creditCard;
                    Intent intent = new Intent(SignedCreditCardListActivity.this, CreditCardVerifyCodeActivity.class);
                    // ACTION_FOR_PAY makes the verify page run the signed-card flow, and it reads
                    // the three extras set below.
                    intent.setAction(CreditCardVerifyCodeActivity.ACTION_FOR_PAY);
                    intent.putExtra("creditCard", creditCard);
                    intent.putExtra(Constants.ExtraKey.AMOUNT, amount);
                    intent.putExtra("orderId", orderId);
                    startActivityForResult(intent, 120);
                }
            });
        }
    }

    class AddCardViewHolder extends RecyclerView.ViewHolder {

        public AddCardViewHolder(View view) {
            super(view);
            TextView tvAddCard = (TextView) view.findViewById(R.id.tv_add_card);

            tvAddCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 添加新卡
                    Intent intent = new Intent(SignedCreditCardListActivity.this, AddCreditCardActivity.class);
                    intent.putExtra(Constants.ExtraKey.AMOUNT, amount);
                    intent.putExtra("orderId", orderId);
                    startActivityForResult(intent, 117);
                }
            });
        }
    }

    class CardAdapter extends SwipeMenuAdapter<RecyclerView.ViewHolder> {
        List<CardItem> items;

        public CardAdapter(List<CardItem> items) {
            this.items = items;
        }

        @Override
        public View onCreateContentView(ViewGroup parent, int viewType) {
            // Card rows and the add row use different layouts, chosen by the view type.
            int resLayout = viewType == CardItem.TYPE_CARD ? R.layout.item_signed_credit_card_list_adapter : R.layout.item_signed_credit_card_list_adapter_add;
            return LayoutInflater.from(SignedCreditCardListActivity.this).inflate(resLayout, parent, false);
        }

        @Override
        public RecyclerView.ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == CardItem.TYPE_CARD) {
                holder = new CardViewHolder(realContentView);
            } else {
                holder = new AddCardViewHolder(realContentView);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CardViewHolder) {
                // Only card holders are bound, with a masked card number; the add row keeps its
                // inflated content.
                String cardNo = CardUtils.maskCardNumber(items.get(position).creditCard.getCardNo());
                ((CardViewHolder) holder).tvCardNo.setText(cardNo);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }
    }
}
