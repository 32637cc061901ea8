/*
 * Starts WeChat app payments for two flows and relays the outcome to one caller callback. appPay
 * first asks the server for a signed deposit order, while weakupWechat takes signed order JSON the
 * caller already holds. Both set the flow type, the callback and the order's out_biz_no in static
 * fields, build a PayReq from the JSON and send it through one lazily created IWXAPI. showResult
 * is then called with WeChat's response and, on success, queries the server for the deposit or
 * order state using that saved out_biz_no. Since this state is static, a second payment started
 * before showResult runs replaces the first one's callback and order number.
 */
package com.jalribex.limicampus.wxapi;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.util.DebugUtils;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.JsonUtils;

public class WeChatUtils
{
	/**
	 * Replaced by any non-empty "appid" in the order JSON before each request is built.
	 */
	public static String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Set by each entry point; showResult uses it to choose which payment state query to run.
	 */
	static TYPE type;
	
	enum TYPE
	{
		DEPOSITE,ORDER;
	}
	
	/**
	 * Created and registered on the first getApi call with the APP_ID current then; later calls
	 * return the same instance.
	 */
	private static IWXAPI api = null;
	
	public static IWXAPI getApi(Context context)
	{
		if(api == null)
		{
			api = WXAPIFactory.createWXAPI(context, APP_ID, false);
			api.registerApp(APP_ID);
		}
		return api;
	}
	
	public interface OnResult
	{
		public void onFail(String message);
		public void onSuccess(double price, String outBizNo);
	}
	private static String outBizNo = "";
	private static OnResult onResult = null;
	
	/**
	 * When the debug flag is on, the amount is forced to "0.01". A server error only shows a
	 * toast, and a reply that is not successful triggers neither toast nor callback.
	 */
	public static void appPay(final Activity activity, String money, final OnResult onResult)
	{
		type = TYPE.DEPOSITE;
		if(DebugUtils.weichatDebug)
		{
			money = "0.01";
		}
		WeChatUtils.onResult = onResult;
		DataProviderCenter.getInstance().getOrderInfoSigned(money, "2", new HttpDataCallBack()
		{
			@Override
			public void onError(int errorCode) {
				DialogUtils.showShortToast("微信支付暂时无法使用，请稍后再试");
			}
			@Override
			public void onComplete(Object content) {
				if(JsonUtils.isSuccess(content.toString()))
				{
					String orderInfo = JsonUtils.getJsonFromNode(content.toString(), "data");
					outBizNo = JsonUtils.getValue(orderInfo, "out_biz_no");
					String tmpId = JsonUtils.getValue(orderInfo, "appid");
					if(tmpId!=null && !tmpId.equals(""))
					{
						APP_ID = tmpId;
					}
					PayReq request = new PayReq();
					request.appId = APP_ID;
					request.partnerId = JsonUtils.getValue(orderInfo, "partnerid");
					request.prepayId= JsonUtils.getValue(orderInfo, "prepayid");
					request.packageValue = JsonUtils.getValue(orderInfo, "package");
					request.nonceStr= JsonUtils.getValue(orderInfo, "noncestr");
					request.timeStamp= String.valueOf(JsonUtils.getLongValue(orderInfo, "timestamp"));
					request.sign= JsonUtils.getValue(orderInfo, "sign");
					// An empty field would make the request unusable, so the caller gets onFail
					// instead of a send.
					if(!checkArgs(request))
					{
						if(onResult != null)
						{
							onResult.onFail("微信支付暂时无法使用，请稍后再试");
						}
					}
					else
					{
						getApi(activity).sendReq(request);
					}
				}
			};
		});
	}
	
	/**
	 * Reads the order JSON at once, with no server request; a null orderInfo reports order
	 * creation failure.
	 */
	public static void weakupWechat(final Activity activity, String orderInfo, final OnResult onResult)
	{
		type = TYPE.ORDER;
		WeChatUtils.onResult = onResult;
			if(orderInfo == null)
			{
				if(onResult != null)
				{
					onResult.onFail("创建订单失败");
				}
			}
			else
			{
				outBizNo = JsonUtils.getValue(orderInfo, "out_biz_no");
				String tmpId = JsonUtils.getValue(orderInfo, "appid");
				if(tmpId!=null && !tmpId.equals(""))
				{
					APP_ID = tmpId;
				}
				PayReq request = new PayReq();
				request.appId = APP_ID;
				request.partnerId = JsonUtils.getValue(orderInfo, "partnerid");
				request.prepayId= JsonUtils.getValue(orderInfo, "prepayid");
				request.packageValue = JsonUtils.getValue(orderInfo, "package");
				request.nonceStr= JsonUtils.getValue(orderInfo, "noncestr");
				request.timeStamp= String.valueOf(JsonUtils.getLongValue(orderInfo, "timestamp"));
				request.sign= JsonUtils.getValue(orderInfo, "sign");
				if(!checkArgs(request))
				{
					if(onResult != null)
					{
						onResult.onFail("微信支付暂时无法使用，请稍后再试");
					}
				}
				else
				{
					getApi(activity).sendReq(request);
				}
			}
	}
	
	
	
	/**
	 * True only when all seven fields are non-null and non-empty; timeStamp is never null because
	 * String.valueOf always returns text.
	 */
	private static boolean checkArgs(PayReq request)
	{
		return !(request.appId==null || request.appId.length()==0 || request.partnerId==null || request.partnerId.length()==0 || request.prepayId==null || request.prepayId.length()==0 ||
				request.nonceStr==null || request.nonceStr.length()==0 || request.timeStamp==null || request.timeStamp.length()==0 || request.packageValue==null || request.packageValue.length()==0
				|| request.sign == null || request.sign.length() == 0);
	}
	
	
	/**
	 * Codes other than 0, -1 (error) and -2 (cancelled) produce no callback.
	 */
	public static void showResult(BaseResp resp)
	{
		// On 0 the payment is checked with the server before success is reported, using the saved
		// out_biz_no and type.
		switch(resp.errCode)
		{
			case -1:
				if(onResult != null)
				{
					onResult.onFail("微信支付暂时无法使用，请稍后再试");
				}
			    break;
			case -2:
				if(onResult != null)
				{
					onResult.onFail("用户取消");
				}
			
		        break;
		    case 0:
		    	// Deposits query the deposit state with the same "2" sent when the order was
		    	// created; any other type queries the order pay state.
		    	if(type == TYPE.DEPOSITE)
		    		DataProviderCenter.getInstance().getDepositeState(outBizNo, "2", new HttpDataCallBack()
		    		{
		    			@Override
		    			public void onError(int errorCode) {
		    				if(onResult != null)
		    					onResult.onFail("");
		    			}
		    			
		    			@Override
		    			public void onComplete(Object content) 
		    			{
		    				if(!JsonUtils.isSuccess(content.toString()))
		    				{
		    					if(onResult != null)
		        					onResult.onFail("");
		    				}
		    				else
		    				{
		    					// The price comes from the response's "data" node, and the success
		    					// callback receives it with the saved out_biz_no.
		    					double price = JsonUtils.getDoubleValue(content.toString(), "data");
		    					String priceStr = price + "";
		    					if(onResult != null)
		    					{
		    						onResult.onSuccess(price, outBizNo);
		    					}
		    				}
		    			}
		    		});
		    	else
		    	{
		    		DataProviderCenter.getInstance().getOrderPayState(outBizNo, new HttpDataCallBack()
		    		{
		    			@Override
		    			public void onError(int errorCode) {
		    				if(onResult != null)
		    					onResult.onFail("");
		    			}
		    			
		    			@Override
		    			public void onComplete(Object content) 
		    			{
		    				// As in the deposit branch, a network error or a reply that is not
		    				// successful gives onFail with an empty message.
		    				if(!JsonUtils.isSuccess(content.toString()))
		    				{
		    					if(onResult != null)
		        					onResult.onFail("");
		    				}
		    				else
		    				{
		    					double price = JsonUtils.getDoubleValue(content.toString(), "data");
		    					String priceStr = price + "";
		    					if(onResult != null)
		    					{
		    						onResult.onSuccess(price, outBizNo);
		    					}
		    				}
		    			}
		    		});
		    	}
			    
		}
	}

}
