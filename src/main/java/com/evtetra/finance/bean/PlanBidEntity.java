/*
 * Carries the full detail of one plan bid and can travel between Android components as a
 * Parcelable. writeToParcel writes fifteen fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. The nine remaining text fields are
 * set only through setters and are not written to the parcel. All other methods are plain setters
 * and getters.
 */
package com.evtetra.finance.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PlanBidEntity implements Parcelable {

	/**
	 * buyType is an int whose values are not interpreted anywhere in this class.
	 */
	private int buyType;
	private String minInvestAmount; // 最小投放的金额

	private int pieces; // 总份数
	private String averageInvestAmount; // 平均每份的金额

	/// <summary>
	/// 投资标apr
	/// </summary>
	private String apr;
	/// <summary>
	/// 是否需要输入交易密码
	/// </summary>
	private boolean dealPassword;
	/// <summary>
	/// 说明
	/// </summary>
	private String description;
	/// <summary>
	/// 投资标id
	/// </summary>
	private int id;
	/// <summary>
	/// 剩余可购买金额
	/// </summary>
	private String leftAmout;

	/// <summary>
	/// 投资标标名
	/// </summary>
	private String name;
	/// <summary>
	/// 投资标期限描述
	/// </summary>
	private String period;
	/// <summary>
	/// 是否售罄
	/// </summary>
	private boolean sellOut;

	/// <summary>
	/// 进度
	/// </summary>
	private String loanSchedule;

	/**
	 * expectedRevenue is the only double here and is parcelled with writeDouble, so it keeps full
	 * precision across a round trip.
	 */
	private double expectedRevenue;// 预期收益
	private String sign;// 签名字段

	public String getVerfyItems() {
		return verfyItems;
	}

	public void setVerfyItems(String verfyItems) {
		this.verfyItems = verfyItems;
	}

	public String getRepayment() {
		return repayment;
	}

	public void setRepayment(String repayment) {
		this.repayment = repayment;
	}

	public String getCashType() {
		return cashType;
	}

	public void setCashType(String cashType) {
		this.cashType = cashType;
	}

	public String getDebtTransferFee() {
		return debtTransferFee;
	}

	public void setDebtTransferFee(String debtTransferFee) {
		this.debtTransferFee = debtTransferFee;
	}

	public String getInvestRange() {
		return investRange;
	}

	public void setInvestRange(String investRange) {
		this.investRange = investRange;
	}

	public String getProtectionType() {
		return protectionType;
	}

	public void setProtectionType(String protectionType) {
		this.protectionType = protectionType;
	}

	public String getProfitType() {
		return profitType;
	}

	public void setProfitType(String profitType) {
		this.profitType = profitType;
	}

	public String getQuitType() {
		return quitType;
	}

	public void setQuitType(String quitType) {
		this.quitType = quitType;
	}

	public String getQuitFee() {
		return quitFee;
	}

	public void setQuitFee(String quitFee) {
		this.quitFee = quitFee;
	}

	/**
	 * These nine fields are absent from writeToParcel and the Parcel constructor, so an entity
	 * rebuilt from a parcel has them all null. Adding one to the parcel means adding it at the
	 * same position in both methods.
	 */
	private String verfyItems;// 审核细则
	private String repayment;// 还款方式
	private String cashType;// 提现是否收手续费

	private String debtTransferFee;// 债权转让手续费是否收取
	private String investRange;// 合适投资范围
	private String protectionType;// 保障模式
	private String profitType;// 收益方式
	private String quitType;// 退出方式
	private String quitFee;// 提前退出是否收取管理费

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public double getExpectedRevenue() {
		return expectedRevenue;
	}

	public void setExpectedRevenue(double expectedRevenue) {
		this.expectedRevenue = expectedRevenue;
	}

	public String getLoanSchedule() {
		return loanSchedule;
	}

	public void setLoanSchedule(String loanSchedule) {
		this.loanSchedule = loanSchedule;
	}

	public int getBuyType() {
		return buyType;
	}

	public void setBuyType(int buyType) {
		this.buyType = buyType;
	}

	public String getMinInvestAmount() {
		return minInvestAmount;
	}

	public void setMinInvestAmount(String minInvestAmount) {
		this.minInvestAmount = minInvestAmount;
	}

	public int getPieces() {
		return pieces;
	}

	public void setPieces(int pieces) {
		this.pieces = pieces;
	}

	public String getAverageInvestAmount() {
		return averageInvestAmount;
	}

	public void setAverageInvestAmount(String averageInvestAmount) {
		this.averageInvestAmount = averageInvestAmount;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. A Parcel has no field names, so
	 * reading out of order would assign bytes to the wrong fields or fail.
	 */
	public PlanBidEntity(Parcel source) {
		apr = source.readString();
		// Booleans come back from a single byte: a 1 written for true gives 1 != 0, which is true,
		// and a 0 gives false.
		dealPassword = source.readByte() != 0;
		description = source.readString();
		id = source.readInt();
		leftAmout = source.readString();
		name = source.readString();
		period = source.readString();
		sellOut = source.readByte() != 0;
		buyType = source.readInt();
		minInvestAmount = source.readString();
		pieces = source.readInt();
		averageInvestAmount = source.readString();
		loanSchedule = source.readString();
		expectedRevenue = source.readDouble();
		sign = source.readString();
	}

	/**
	 * Android uses this static CREATOR to rebuild entities from a parcel, and the field must keep
	 * the name CREATOR for the platform to find it.
	 */
	public static final Parcelable.Creator<PlanBidEntity> CREATOR = new Parcelable.Creator<PlanBidEntity>() {

		@Override
		public PlanBidEntity createFromParcel(Parcel source) {
			return new PlanBidEntity(source);
		}

		@Override
		public PlanBidEntity[] newArray(int size) {
			// Returns an array of nulls of the given size, as Parcelable.Creator expects, for
			// Android to fill.
			return new PlanBidEntity[size];
		}
	};

	public void setApr(String apr) {
		this.apr = apr;
	}

	public void setDealPassword(boolean dealPassword) {
		this.dealPassword = dealPassword;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLeftAmout(String leftAmout) {
		this.leftAmout = leftAmout;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public void setSellOut(boolean sellOut) {
		this.sellOut = sellOut;
	}

	public String getApr() {
		return apr;
	}

	public boolean isDealPassword() {
		return dealPassword;
	}

	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}

	public String getLeftAmout() {
		return leftAmout;
	}

	public String getName() {
		return name;
	}

	public String getPeriod() {
		return period;
	}

	public boolean isSellOut() {
		return sellOut;
	}

	/**
	 * Returns 0 because the entity holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(apr);
		// Each boolean goes out as a byte, 1 for true and 0 for false, matching the != 0 test on
		// read.
		dest.writeByte((byte) (dealPassword ? 1 : 0));
		dest.writeString(description);
		dest.writeInt(id);
		dest.writeString(leftAmout);
		dest.writeString(name);
		dest.writeString(period);
		dest.writeByte((byte) (sellOut ? 1 : 0));
		dest.writeInt(buyType);
		dest.writeString(minInvestAmount);
		dest.writeInt(pieces);
		dest.writeString(averageInvestAmount);
		dest.writeString(loanSchedule);
		dest.writeDouble(expectedRevenue);
		dest.writeString(sign);
	}
}
