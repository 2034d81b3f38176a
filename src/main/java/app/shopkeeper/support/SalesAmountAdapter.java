/*
 * Binds a list of per-shop sales rows into a RecyclerView and lets the user expand one row at a
 * time to show a detail panel. onBindViewHolder fills rank, logo and name. It then either formats
 * the sales and income figures with coloured change markers against base values, or shows dashes
 * when there is no usable data. The expanded state of each position lives in expandedStates, and
 * the last clicked position in expandedPos. A click updates both, asks the adapter to rebind the
 * affected rows and animates the panel height, while each bind restores the panel at once from
 * expandedStates.
 */
package app.shopkeeper.support;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrodex.shopkeeper.R;

import java.util.ArrayList;

public class SalesAmountAdapter extends RecyclerView.Adapter {

    /**
     * Set from the parent in onCreateViewHolder and used by animateSubLayout to turn dp into
     * pixels, so it stays null until the first holder is created.
     */
    public Context context = null;
    /**
     * Rows in display order; getItemCount and onBindViewHolder read this list directly, so changes
     * to it appear only after a notify call.
     */
    public ArrayList<SalesAmountItem> items = new ArrayList<>();

    /**
     * Expanded flag for each adapter position; a position never stored reads as false.
     */
    public SparseBooleanArray expandedStates = new SparseBooleanArray();
    /**
     * Last clicked position, or -1 before any click; it is updated when a row collapses as well as
     * when it expands.
     */
    public int expandedPos = -1;

    public SalesAmountAdapter() {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_sales_amount, parent, false);
        return new SalesAmountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SalesAmountViewHolder sah = (SalesAmountViewHolder)holder;
        SalesAmountItem data = this.items.get(position);

        try {
            // The holder keeps its row and position so that onClick can act on them later.
            sah.item = data;
            sah.position = position;
            sah.itemView.setOnClickListener(sah);

            AppUtils.logDebug("SalesDate ItemViewHolder onBind position", "------------------------- : " + position);
            AppUtils.logDebug("SalesDate ItemViewHolder onBind data.getIdx()", "------------------------- : " + data.idx);
            AppUtils.logDebug("SalesDate ItemViewHolder onBind data.getiSiteNo()", "------------------------- : " + data.iSiteNo);
            AppUtils.logDebug("SalesDate ItemViewHolder onBind data.getShopName()", "------------------------- : " + data.shopName);

            // An idx of 0 hides the rank and logo but keeps their space, because INVISIBLE views
            // still take part in layout.
            if(data.idx != 0) {
                sah.rankText.setText(Integer.toString(data.idx) + ".");
                Drawable shopImg;
                try {
                    // If the logo resource cannot be loaded, the catch shows the default circle
                    // logo instead.
                    shopImg = ContextCompat.getDrawable(sah.itemView.getContext(), data.logoResId);
                    sah.shopIcon.setImageDrawable(shopImg);
                } catch (Exception e) {
                    sah.shopIcon.setImageResource(R.drawable.logo_circle_default);
                }

                sah.rankText.setVisibility(View.VISIBLE);
                sah.shopIcon.setVisibility(View.VISIBLE);
            } else {
                sah.rankText.setVisibility(View.INVISIBLE);
                sah.shopIcon.setVisibility(View.INVISIBLE);
            }

            sah.shopNameText.setText(data.shopName);

            // A false hasSalesData, or a salesMoney of -1 or -2, sends the row to the dash branch
            // below.
            if(data.hasSalesData && data.salesMoney != -1 && data.salesMoney != -2) {
                String incomeDiffToken;
                String incomeMonthDiffToken;
                String incomeLastMonthDiffToken;
                // Example: yesterday 1500 against a base of 1000 gives diff 500, then 500 / 1000 *
                // 100 = 50, shown in red as an up arrow, 500 and (50%).
                int diff = data.salesIncomeYesterday - data.salesIncomeYesterdayBase;
                int diff1;
                double pct = 0.0;
                double monthPct = 0.0;
                double lastMonthPct = 0.0;

                // A zero base cannot be divided by, so the change counts as 0% when both values
                // are zero and as 100% when only the current value is not.
                if(data.salesIncomeYesterdayBase == 0) {
                    if (data.salesIncomeYesterday == 0) {
                        pct = 0.0;
                    } else {
                        pct = 100.0;
                    }
                } else {
                    diff1 = Math.abs(diff);
                    // The cast to int truncates: a diff of 5 on a base of 1000 gives 0.5, which is
                    // stored as 0 and shown as 0%.
                    diff1 = (int)((double)diff1 / (double)data.salesIncomeYesterdayBase * 100.0D);
                    pct = (double)Math.abs(diff1);
                }

                // A rise is red with an up arrow, a fall blue with a down arrow, and no change
                // light grey with a space.
                if(diff > 0) {
                    sah.incomeYesterdaySubText.setTextColor(Color.RED);
                    incomeDiffToken = new StringBuilder().append(Character.valueOf('\u2191')).append(
                            AppUtils.formatNumber(diff)).append(" (").append(pct < 1.0D && pct > 0.0D?"<" + 1:Integer.valueOf((int)pct)).append("%)").toString();
                } else if(diff < 0) {
                    sah.incomeYesterdaySubText.setTextColor(Color.BLUE);
                    // The sign is removed before formatting, so only the arrow shows the
                    // direction.
                    diff *= -1;
                    incomeDiffToken = new StringBuilder().append(Character.valueOf('\u2193')).append(AppUtils.formatNumber(diff)).append(" (").append(pct < 1.0D && pct > 0.0D?"<" + 1:Integer.valueOf((int)pct)).append("%)").toString();
                } else {
                    sah.incomeYesterdaySubText.setTextColor(Color.LTGRAY);
                    incomeDiffToken = new StringBuilder().append(Character.valueOf(' ')).append(AppUtils.formatNumber(diff)).append(" (").append(pct < 1.0D && pct > 0.0D?"<" + 1:Integer.valueOf((int)pct)).append("%)").toString();
                }

                // The same rule as for yesterday, applied to this month against its own base.
                int monthDiff = data.salesIncomeThisMonth - data.salesIncomeThisMonthBase;
                if(data.salesIncomeThisMonthBase == 0) {
                    if (data.salesIncomeThisMonth == 0) {
                        monthPct = 0.0;
                    } else {
                        monthPct = 100.0;
                    }
                } else {
                    diff1 = Math.abs(monthDiff);
                    diff1 = (int)((double)diff1 / (double)data.salesIncomeThisMonthBase * 100.0D);
                    monthPct = (double)Math.abs(diff1);
                }

                if(monthDiff > 0) {
                    sah.incomeMonthSubText.setTextColor(Color.RED);
                    incomeMonthDiffToken = new StringBuilder().append(Character.valueOf('\u2191')).append(
                            AppUtils.formatNumber(monthDiff)).append(" (").append(monthPct < 1.0D && monthPct > 0.0D?"<" + 1:Integer.valueOf((int)Math.round(monthPct))).append("%)").toString();
                } else if(monthDiff < 0) {
                    sah.incomeMonthSubText.setTextColor(Color.BLUE);
                    monthDiff *= -1;
                    incomeMonthDiffToken = new StringBuilder().append(Character.valueOf('\u2193')).append(AppUtils.formatNumber(monthDiff)).append(" (").append(monthPct < 1.0D && monthPct > 0.0D?"<" + 1:Integer.valueOf((int)Math.round(monthPct))).append("%)").toString();
                } else {
                    sah.incomeMonthSubText.setTextColor(Color.LTGRAY);
                    incomeMonthDiffToken = new StringBuilder().append(Character.valueOf(' ')).append(AppUtils.formatNumber(monthDiff)).append(" (").append(monthPct < 1.0D && monthPct > 0.0D?"<" + 1:Integer.valueOf((int)Math.round(monthPct))).append("%)").toString();
                }

                // The same rule again, for last month against its own base.
                int lastMonthDiff = data.salesIncomeLastMonth - data.salesIncomeLastMonthBase;
                if(data.salesIncomeLastMonthBase == 0) {
                    if (data.salesIncomeLastMonth == 0) {
                        lastMonthPct = 0.0;
                    } else {
                        lastMonthPct = 100.0;
                    }
                } else {
                    diff1 = Math.abs(lastMonthDiff);
                    diff1 = (int)((double)diff1 / (double)data.salesIncomeLastMonthBase * 100.0D);
                    lastMonthPct = (double)Math.abs(diff1);
                    AppUtils.logDebug("SalesDate ItemViewHolder onBind intLastMonthSubPct", "------------------------- : " + lastMonthPct);
                }

                if(lastMonthDiff > 0) {
                    sah.incomeLastMonthSubText.setTextColor(Color.RED);
                    incomeLastMonthDiffToken = new StringBuilder().append(Character.valueOf('\u2191')).append(
                            AppUtils.formatNumber(lastMonthDiff)).append(" (").append(lastMonthPct < 1.0D && lastMonthPct > 0.0D?"<" + 1:Integer.valueOf((int)lastMonthPct)).append("%)").toString();
                } else if(lastMonthDiff < 0) {
                    sah.incomeLastMonthSubText.setTextColor(Color.BLUE);
                    lastMonthDiff *= -1;
                    incomeLastMonthDiffToken = new StringBuilder().append(Character.valueOf('\u2193')).append(AppUtils.formatNumber(lastMonthDiff)).append(" (").append(lastMonthPct < 1.0D && lastMonthPct > 0.0D?"<" + 1:Integer.valueOf((int)lastMonthPct)).append("%)").toString();
                } else {
                    sah.incomeLastMonthSubText.setTextColor(Color.LTGRAY);
                    incomeLastMonthDiffToken = new StringBuilder().append(Character.valueOf(' ')).append(AppUtils.formatNumber(lastMonthDiff)).append(" (").append(lastMonthPct < 1.0D && lastMonthPct > 0.0D?"<" + 1:Integer.valueOf((int)lastMonthPct)).append("%)").toString();
                }

                // Totals are written unchanged, through formatNumber; only the income rows carry
                // the change text built above.
                sah.salesText.setText(AppUtils.formatNumber(data.salesMoney));
                sah.salesYesterdayText.setText(AppUtils.formatNumber(data.salesMoneyYesterday));
                sah.salesMonthText.setText(AppUtils.formatNumber(data.salesMoneyThisMonth));
                sah.salesLastMonthText.setText(AppUtils.formatNumber(data.salesMoneyLastMonth));
                sah.incomeText.setText(AppUtils.formatNumber(data.salesIncome));
                sah.incomeYesterdayText.setText(AppUtils.formatNumber(data.salesIncomeYesterday));
                sah.incomeYesterdaySubText.setText(incomeDiffToken);
                sah.incomeMonthText.setText(AppUtils.formatNumber(data.salesIncomeThisMonth));
                sah.incomeMonthSubText.setText(incomeMonthDiffToken);
                sah.incomeLastMonthText.setText(AppUtils.formatNumber(data.salesIncomeLastMonth));
                sah.incomeLastMonthSubText.setText(incomeLastMonthDiffToken);
                // The arrow marks rows that can be expanded, which matches onClick's check on
                // hasSalesData.
                sah.arrowIcon.setVisibility(View.VISIBLE);
            } else {
                sah.salesText.setText("-");
                sah.salesYesterdayText.setText("-");
                sah.salesMonthText.setText("-");
                sah.salesLastMonthText.setText("-");
                sah.incomeText.setText("-");
                sah.incomeYesterdayText.setText("-");
                sah.incomeMonthText.setText("-");
                sah.incomeLastMonthText.setText("-");
                // Without data the arrow is hidden, and onClick ignores taps because hasSalesData
                // is false.
                sah.arrowIcon.setVisibility(View.INVISIBLE);
            }

            // A duration of 0 sets the panel to its stored state at once, so a recycled holder
            // does not keep another row's open panel.
            sah.animateSubLayout(expandedStates.get(position), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Holds one row's views and handles taps on that row; as an inner class it reads and writes
     * the adapter's expandedStates and expandedPos.
     */
    public class SalesAmountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView shopIcon;
        public TextView rankText;
        public TextView shopNameText;
        public TextView salesText;
        public TextView salesYesterdayText;
        public TextView salesMonthText;
        public TextView salesLastMonthText;
        public TextView incomeText;
        public TextView incomeYesterdayText;
        public TextView incomeYesterdaySubText;
        public TextView incomeMonthText;
        public TextView incomeMonthSubText;
        public TextView incomeLastMonthText;
        public TextView incomeLastMonthSubText;
        public ImageView arrowIcon;
        public ConstraintLayout subLayout;

        /**
         * Adapter position given at bind time; onClick uses it as the key into expandedStates.
         */
        public int position;
        public SalesAmountItem item;

        @Override
        public void onClick(View view) {
            try {
                // The id check means the tap counts only on the row's root view, which is where
                // onBindViewHolder attaches this listener.
                if(view.getId() == R.id.listview_sales_amount && item.hasSalesData) {
                    if(view.getVisibility() == View.VISIBLE) {
                        ((RecyclerView)view.getParent()).smoothScrollToPosition(position);
                    }

                    // Tapping an open row closes it; tapping a closed row closes the previous one
                    // and opens this one. Example: with row 2 open, a tap on row 5 sets entry 2 to
                    // false and entry 5 to true, rebinds both and sets expandedPos to 5.
                    if(expandedStates.get(position)) {
                        expandedStates.put(position, false);
                    } else {
                        expandedStates.put(expandedPos, false);
                        expandedStates.put(position, true);
                    }
                    // Rebinding the previous row runs its bind-time animateSubLayout with duration
                    // 0, which closes it at once.
                    if(expandedPos != -1) {
                        notifyItemChanged(expandedPos);
                    }
                    notifyItemChanged(position);
                    // The 300 ms animation on this holder gives the visible transition.
                    animateSubLayout(expandedStates.get(position), 300);
                    expandedPos = position;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Looks up every view once, so binding only sets values on these fields.
         */
        public SalesAmountViewHolder(View v) {
            super(v);

            this.rankText = v.findViewById(R.id.tv_sales_num);
            this.shopIcon = v.findViewById(R.id.img_sales_shop);
            this.shopNameText = v.findViewById(R.id.tv_sales_shop_name);
            this.salesText = v.findViewById(R.id.tv_sales_money);
            this.salesYesterdayText = v.findViewById(R.id.tv_sales_money_yesterday);
            this.salesMonthText = v.findViewById(R.id.tv_sales_money_this_month);
            this.salesLastMonthText = v.findViewById(R.id.tv_sales_money_last_month);
            this.incomeText = v.findViewById(R.id.tv_sales_income);
            this.incomeYesterdayText = v.findViewById(R.id.tv_sales_income_yesterday);
            this.incomeYesterdaySubText = v.findViewById(R.id.tv_sales_income_yesterday_sub);
            this.incomeMonthText = v.findViewById(R.id.tv_sales_income_this_month);
            this.incomeMonthSubText = v.findViewById(R.id.tv_sales_income_this_month_sub);
            this.incomeLastMonthText = v.findViewById(R.id.tv_sales_income_last_month);
            this.incomeLastMonthSubText = v.findViewById(R.id.tv_sales_income_last_month_sub);
            this.arrowIcon = v.findViewById(R.id.img_arrow_right);
            this.subLayout = v.findViewById(R.id.sales_amount_sub_layout);
        }

        /**
         * Animates the panel height between 0 and 200 dp in pixels; expand picks the direction,
         * and speed is the duration in milliseconds.
         */
        public final void animateSubLayout(final boolean expand, final int speed) {
            try {
                // Example: a screen density of 2.0 gives 400 pixels.
                int value = (int)(200.0f * context.getResources().getDisplayMetrics().density);

                ValueAnimator animator = expand ? ValueAnimator.ofInt(0, value) : ValueAnimator.ofInt(value, 0);

                animator.setDuration(speed);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer)animation.getAnimatedValue();
                        // Each frame writes the new height into the layout params and requests
                        // layout so that it takes effect.
                        subLayout.getLayoutParams().height = value;
                        subLayout.requestLayout();
                        // arrow drawable resource ids for the expanded and collapsed states
                        if (expand) {
                            // When expanding, the panel is made visible and the arrow points down
                            // from the first frame on.
                            subLayout.setVisibility(View.VISIBLE);
                            arrowIcon.setImageResource(R.drawable.arrow_down);
                        } else {
                            // When collapsing, the panel is hidden and the arrow turned right only
                            // on the frame where the height reaches 0.
                            if (value == 0) {
                                subLayout.setVisibility(View.GONE);
                                arrowIcon.setImageResource(R.drawable.arrow_right);
                            }
                        }
                    }
                });

                animator.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
