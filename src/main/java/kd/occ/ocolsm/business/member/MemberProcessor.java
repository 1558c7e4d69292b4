/*
 * Reads member data in two ways: local entity queries through QueryServiceHelper for the login
 * record and order invoices, and a remote call to the ocric app's PointRightsService for point
 * balances. Every lookup is filtered by the member id, so a caller only sees rows tied to that
 * member.
 */
package kd.occ.ocolsm.business.member;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 会员信息处理器
 */
public class MemberProcessor {
	/**
	 * 获取用户登录信息
	 */
    public DynamicObject getMiniProgramMemberLoginInfo(Long memberId){
        QFilter filter = new QFilter("member.id","=",memberId);
        String selectProperties = "openid";
        // Only the openid column is selected, so the returned row carries no other login fields.
        DynamicObject memberLoginInfo = QueryServiceHelper.queryOne("ocepfp_memberologininfo", selectProperties, filter.toArray());
		return memberLoginInfo;
    }
    
    /**
	 * 获取会员积分总数
	 */
	public BigDecimal getMemberScore(Long memberId, List<Long> pointTypeIdList) {
		// 1初始化
		BigDecimal memberScore = BigDecimal.ZERO;
		// 2.获取会员当前裕量信息
		// 2.1封装请求参数
		JSONObject jsonObject = new JSONObject();
		// pointTypeIdList is sent as given. The remote service decides which point types count
		// when the list is empty or null.
		jsonObject.put("memberId", memberId);
		jsonObject.put("pointTypeIdList", pointTypeIdList);
		// 2.2调用查询余量服务
		JSONObject resultScore = (JSONObject) DispatchServiceHelper.invokeBizService("occ", "ocric",
				"PointRightsService", "queryPointSavingByMemberId", new Object[] { jsonObject });

		// 3.按照返回码进行判定
		// 3.1返回成功
		if (resultScore.get("code").toString().equals("0")) {
			// 3.1.1获取积分列表
			JSONArray ScoreData = resultScore.getJSONArray("data");
			// 3.1.2遍历各个积分
			for (int i = 0; i < ScoreData.size(); i++) {
				// 3.1.3获取该积分剩余裕量
				JSONObject TypeScore = ScoreData.getJSONObject(i);
				// 3.1.4该积分加入积分总和
				memberScore = memberScore.add(TypeScore.getBigDecimal("availableQty"));
			}
		}
		return memberScore;
	}
	
	public DynamicObject getOrderInvoice(long invoiceId, long memberId) {
		QFilter filter = new QFilter("id","=",invoiceId);
		// Matching on memberId as well as id means an invoice id that belongs to another member
		// yields no row.
		filter.and(new QFilter("memberId","=",memberId));
		return QueryServiceHelper.queryOne("ocolmm_ordersinvoice",
				"id,billno,invoicetype,invoiceamount,invoicecontent,invoicetitle,taxpayercode,"
						+ "registeredaddress,registeredphone,bank,bankaccount,invoicestatus,"
						+ "invoicecode,invoiceno,pdflink,receivername,receivermobile,countyid,"
						+ "fulladdress,receiveraddress,cancelstatus,openinvoicetype,"
						+ "ocolmm_ordersinvoice.orderid orderid,ocolmm_ordersinvoice.orderid.number orderbillno,"
						+ "ocolmm_ordersinvoice.orderid.createtime ordercreatetime,"
						+ "ocolmm_ordersinvoice.orderid.orderstatus orderstatus"
						, filter.toArray());
	}
	
	public DynamicObjectCollection getOrderInvoices(List<Long> orderIds, long memberId) {
		// Rows are chosen by the order they belong to. Unlike getOrderInvoice, this list leaves
		// out the receiver and address columns. The aliased "orderid..." entries pull the order
		// number, creation time and status through the order reference.
		QFilter filter = new QFilter("orderid","in",orderIds);
		filter.and(new QFilter("memberId","=",memberId));
		return QueryServiceHelper.query("ocolmm_ordersinvoice",
				"id,billno,invoicetype,invoiceamount,invoicecontent,invoicetitle,taxpayercode,"
						+ "registeredaddress,registeredphone,bank,bankaccount,invoicestatus,"
						+ "invoicecode,invoiceno,pdflink,cancelstatus,openinvoicetype,"
						+ "ocolmm_ordersinvoice.orderid orderid,ocolmm_ordersinvoice.orderid.number orderbillno,"
						+ "ocolmm_ordersinvoice.orderid.createtime ordercreatetime,"
						+ "ocolmm_ordersinvoice.orderid.orderstatus orderstatus"
						, filter.toArray());
	}
}
