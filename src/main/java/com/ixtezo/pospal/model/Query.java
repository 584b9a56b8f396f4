package com.ixtezo.pospal.model;

import java.util.Date;

/**
 * Trade query sent to the gateway as Gson JSON; field names are the wire names.
 * Unset fields are null and left out of the JSON.
 */
public class Query {
	private String busi_id;
	private Date beginDate;
	private Date endDate;
	private Integer pageNum;
	private Integer pageSize;
	private String operator_id;
	private Integer state;
	private String channel_type;
	private String trade_no;

	public void setBusi_id(String busi_id) {
		this.busi_id = busi_id;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setPageNum(Integer pageNum) {
		this.pageNum = pageNum;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public void setOperator_id(String operator_id) {
		this.operator_id = operator_id;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public void setChannel_type(String channel_type) {
		this.channel_type = channel_type;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}
}
