/*
 * Lists order payment flows in a RecyclerView, each wrapped in an OrderPayFlowWrapper that carries
 * a per-row Expanded flag. Binding writes the pay name with its status, the time, amount, change,
 * discount and flow number, and builds a detail text whose content depends on the payway in the
 * flow's parsed pay content. Tapping a row flips its wrapper's flag and rebinds that row, which
 * shows or hides the expand panel. addItems appends and notifies a range insert; clearItems
 * empties the list and notifies a full refresh.
 */
package app.order.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.core.enums.Payway;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.model.OrderPayFlow;
import com.telvebex.fwyzl.model.OrderPayFlowContent;
import com.telvebex.fwyzl.model.OrderPayFlowWrapper;

import java.util.ArrayList;
import java.util.List;

import app.trade.SpanTextBuilder;
import app.util2.NumberUtils;
import app.util2.StringUtils;

/**
 * 结账流水列表
 *
 */
public class PayFlowAdapter extends RecyclerView.Adapter<PayFlowAdapter.PayFlowViewHolder> {
	static class PayFlowViewHolder extends RecyclerView.ViewHolder {
		TextView payNameView;
		TextView payTimeView;
		TextView amountView;
		TextView changeView;
		TextView discountView;
		TextView payNoView;
		TextView detailView;
		LinearLayout expandPanel;

		public PayFlowViewHolder(View view) {
			super(view);

			payNameView = (TextView)view.findViewById(R.id.tv_name);
			payTimeView = (TextView)view.findViewById(R.id.tv_time);
			amountView = (TextView)view.findViewById(R.id.tv_amt);
			changeView = (TextView)view.findViewById(R.id.tv_change);
			discountView = (TextView)view.findViewById(R.id.tv_discountAmt);
			payNoView = (TextView)view.findViewById(R.id.tv_flowCode);
			detailView = (TextView)view.findViewById(R.id.tv_payDetail);
			expandPanel = (LinearLayout)view.findViewById(R.id.ll_expand);
		}
	}

	/**
	 * Paired by index with the two text parts of the pay name: the name at size 14 in the primary
	 * color, the status suffix at size 12 in the default color.
	 */
	private static final int[] textSizes = {14, 12};
	private static final int[] textColors = {R.color.primary, R.color.def};

	private Context context;
	/**
	 * Holds OrderPayFlowWrapper objects, not the OrderPayFlow values the constructor and addItems
	 * receive.
	 */
	private List payFlows;

	public PayFlowAdapter(Context context, List<OrderPayFlow> payFlows) {
		// The list is built here from the argument, so a null payFlows throws; the expanded state
		// lives only in these wrappers.
		this.payFlows = new ArrayList(payFlows.size());
		addWrappers(payFlows);
		this.context = context;
	}

	private void addWrappers(List<OrderPayFlow> payFlows) {
		for (OrderPayFlow flow : payFlows)
			this.payFlows.add(new OrderPayFlowWrapper(flow));
	}

	/**
	 * Null or blank text sets the view GONE so it takes no space; otherwise it is shown with the
	 * text.
	 */
	private void setTextOrHide(TextView tv, String text) {
		if (StringUtils.isNullOrTrimEmpty(text)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
		}
	}

	/**
	 * Visibility depends only on valueStr; the label in nameDescStr is prefixed only when a value
	 * is shown.
	 */
	private void setFormattedTextOrHide(TextView tv, String nameDescStr, String valueStr) {
		if (StringUtils.isNullOrTrimEmpty(valueStr)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(String.format("%s%s", nameDescStr, valueStr));
		}

	}

	public void addItems(List<OrderPayFlow> payFlows) {
		// The old size is taken before appending, so with 3 existing rows and 2 new flows the
		// inserted range notified is positions 3 and 4.
		int pos = this.payFlows.size();
		addWrappers(payFlows);
		notifyItemRangeInserted(pos, payFlows.size());
	}

	public void clearItems() {
		payFlows.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemCount() {
		return payFlows.size();
	}

	@Override
	public void onBindViewHolder(PayFlowViewHolder holder, final int position) {
		// pos is captured here and reused by the click listener below, so a tap refreshes the row
		// as it stood at bind time.
		final int pos = holder.getAbsoluteAdapterPosition();
		final OrderPayFlowWrapper wrapper = (OrderPayFlowWrapper)payFlows.get(pos);
		final OrderPayFlow flow = wrapper.PayFlow;

		SpanTextBuilder.setText(
				context,
				holder.payNameView,
				new String[]{flow.PayName, String.format(" (%s)", flow.getStatusDesc(context))},
				textSizes,
				textColors
		);
		holder.payTimeView.setText(flow.PayTime);

		SpanTextBuilder.setAmountText(context, holder.amountView, flow.PayAmt, 16, 12, R.color.def);

		// Amounts pass through StringUtils.notNullString before the blank check that decides
		// visibility.
		setFormattedTextOrHide(holder.changeView, context.getString(R.string.payFlow_change), StringUtils.notNullString(flow.ChangeAmt));
		setFormattedTextOrHide(holder.discountView, context.getString(R.string.payFlow_discountAmt), StringUtils.notNullString(flow.DiscountAmt));

		// When parsePayContent returns null, the detail view is hidden by this
		// bind.
		OrderPayFlowContent flowContent = flow.parsePayContent();
		// Reset first so a recycled holder shows no detail unless a branch below sets text.
		holder.detailView.setVisibility(View.GONE);

		if (flowContent != null) {
			StringBuilder sb = new StringBuilder();
			Payway _payway = flowContent.Payway;

			// Meituan and Douyin coupons produce the same text: coupon number, price with the
			// currency unit and, for add-food coupons, the food name with its quantity.
			if (_payway == Payway.MeituanCoupon) {
				sb.append(context.getString(R.string.meituan_couponNo));
				sb.append(flowContent.CouponNo);

				sb.append("\n");
				sb.append(context.getString(R.string.meituan_couponPrice));
				sb.append(":");
				sb.append(context.getString(R.string.priceUnit));
				sb.append(flowContent.BuyAmt);

				if (flowContent.IsAddFoodCoupon) {
					sb.append("\n");
					sb.append(context.getString(R.string.meituan_couponPriceMealName));
					sb.append(flowContent.CouponFood);
					sb.append(" x ");
					sb.append(NumberUtils.getShortString(flowContent.CouponFoodQty));
				}
				setTextOrHide(holder.detailView, sb.toString());
			} else if (_payway == Payway.DouyinCoupon) {
				sb.append(context.getString(R.string.meituan_couponNo));
				sb.append(flowContent.CouponNo);

				sb.append("\n");
				sb.append(context.getString(R.string.meituan_couponPrice));
				sb.append(":");
				sb.append(context.getString(R.string.priceUnit));
				sb.append(flowContent.BuyAmt);

				if (flowContent.IsAddFoodCoupon) {
					sb.append("\n");
					sb.append(context.getString(R.string.meituan_couponPriceMealName));
					sb.append(flowContent.CouponFood);
					sb.append(" x ");
					sb.append(NumberUtils.getShortString(flowContent.CouponFoodQty));
				}
				setTextOrHide(holder.detailView, sb.toString());
			} else if (_payway == Payway.SaasCoupon) {
				sb.append(context.getString(R.string.meituan_couponNo));
				sb.append(flowContent.CouponNo);

				// SaaS coupons add a second line only when SaaSCouponFoodNo is not blank.
				if (!StringUtils.isNullOrTrimEmpty(flowContent.SaaSCouponFoodNo)) {
					sb.append("\n");
					sb.append(context.getString(R.string.wxCard_couponTypeNo));
					sb.append(flowContent.SaaSCouponFoodNo);
				}

				setTextOrHide(holder.detailView, sb.toString());
			} else if (_payway == Payway.YccyCSWxCard || _payway == Payway.YcIcCard ||
					_payway == Payway.YccySaaSCard) {
				// Member card payways show name, card number, remaining amount and remaining score
				// on four lines.
				sb.append(context.getString(R.string.MbCardName))
						.append(flowContent.MbName).append("\n")
						.append(context.getString(R.string.MbCardCode))
						.append(flowContent.MbCardNo).append("\n")
						.append(context.getString(R.string.MbCardLeftAmt))
						.append(flowContent.MbLeftAmt).append("\n")
						.append(context.getString(R.string.MbCardLeftScore))
						.append(flowContent.MbLeftScore);
				setTextOrHide(holder.detailView, sb.toString());
			} else {
				// Any other payway shows third-party pay details only when IsOnlinePay is set;
				// otherwise the detail stays hidden.
				if (flowContent.IsOnlinePay) {
					sb.append(context.getString(R.string.thirdPayWay))
							.append(":").append(flowContent.ThirdPayWay)
							.append("\n")
							.append(context.getString(R.string.thirdPayTradeNo))
							.append(":")
							.append(flowContent.OutTradeNo);
					setTextOrHide(holder.detailView, sb.toString());
				} else {
					holder.detailView.setVisibility(View.GONE);
				}

			}
		}

		// The flow-number label gets a trailing colon and shows only when PayFlowNo is not blank.
		setFormattedTextOrHide(holder.payNoView, String.format("%s:", context.getString(R.string.payFlowCode)), flow.PayFlowNo);

		// Expanded lives in the wrapper, so the panel state survives recycling and scrolling.
		if (wrapper.Expanded)
			holder.expandPanel.setVisibility(View.VISIBLE);
		else
			holder.expandPanel.setVisibility(View.GONE);

		// A new listener is set on every bind; it flips the wrapper's flag and asks for a rebind
		// of pos, which runs this method again with the new panel visibility.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wrapper.Expanded = !wrapper.Expanded;
				PayFlowAdapter.this.notifyItemChanged(pos);
			}
		});
	}

	@Override
	public PayFlowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_flow_item, parent, false);
		return new PayFlowViewHolder(itemView);
	}
}
